package tellevia.client.schemaeditor;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;
import tellevia.client.schemaeditor.ui.views.SwtUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This workbench window advisor will control the appearance of
 * workbench windows. The coolbar, perspective bar, menu bar, status
 * line, and tray are examples of the behaviors that can be controlled
 * by the window advisor.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
    /** Commons Logging Instance */
    private static Log log = LogFactory.getLog(ApplicationWorkbenchWindowAdvisor.class);
    /** Current Advisor Instance */
    private static ApplicationWorkbenchWindowAdvisor currAdvisor = null; 

    /**
     * Constructor
     * @param configurer
     */
    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
        // The most recently constructed advisor is kept statically so that static callers can set
        // the title. Until one exists, setWorkbenchWindowTitle does nothing.
        currAdvisor = this;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#createActionBarAdvisor(org.eclipse.ui.application.IActionBarConfigurer)
     */
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }
    
    /**
     * This callback is made just before the window appears.
     * 
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#preWindowOpen()
     */
    public void preWindowOpen() {
        log.info("workbench opened"); //$NON-NLS-1$
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize(new Point(800, 600));
        configurer.setShowCoolBar(false);
        configurer.setShowStatusLine(false);
        // An empty name sets only the base title, without the separator message.
        setWorkbenchWindowTitle(""); //$NON-NLS-1$
    }

    /**
     * This callback is made when the window closes.
     * (Non-Javadoc）
     * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#preWindowShellClose()
     */
    public boolean preWindowShellClose() {
        // The open file is closed before the shell goes. Returning true means the close is never
        // vetoed.
        onExit("workbench is closed"); //$NON-NLS-1$
        return true;
    }
    /**
     * Set window title.
     * @param schemaName Schema Name
     */
    public static void setWorkbenchWindowTitle(String schemaName) {
        if (ApplicationWorkbenchWindowAdvisor.currAdvisor != null) {
            // The separator message is prefixed only to a non-empty name.
            if (schemaName != null && schemaName.length() > 0) {
                schemaName = Messages.getString("ApplicationWorkbenchWindowAdvisor.3") + schemaName; //$NON-NLS-1$
            }
            ApplicationWorkbenchWindowAdvisor.currAdvisor.getWindowConfigurer().setTitle(
                Messages.getString("ApplicationWorkbenchWindowAdvisor.4") + schemaName); //$NON-NLS-1$
        }
    }
    /**
     * All callbacks for closing the window
     * @param reason Exit reason
     */
    public static void onExit(String reason) {
        log.info("Exit because " + reason); //$NON-NLS-1$
        SchemaEditorView view = (SchemaEditorView)SwtUtil.findView(SchemaEditorView.ID);
        // With no editor view there is no file to close.
        if (view != null) view.closeFile();
    }
}
