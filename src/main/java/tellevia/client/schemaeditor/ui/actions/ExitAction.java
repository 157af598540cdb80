package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ApplicationWorkbenchWindowAdvisor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * File > Exit: closes the open file (asking to save changes), then the workbench.
 */
public class ExitAction extends Action {

    public static Action makeAction() {
        return new ExitAction();
    }

    public void run() {
        // Runs first, while the workbench and the schema editor view still exist, so the open file
        // can be closed.
        ApplicationWorkbenchWindowAdvisor.onExit("exit is selected"); //$NON-NLS-1$
        PlatformUI.getWorkbench().close();
    }
}
