/*
 * Creates the application's menu actions for a workbench window, places them in file, edit, tool
 * and help menus, and refreshes their enabled state and undo/redo labels each time the file, edit
 * or tool menu is about to open. The workbench calls makeActions before fillMenuBar, which relies
 * on this because fillMenuBar adds the action fields makeActions sets. menuAboutToShow takes all
 * editing state from the SchemaEditorView found by its ID, so without that view the editing
 * actions are disabled.
 */
package tellevia.client.schemaeditor;

import tellevia.client.schemaeditor.ui.actions.CloseAction;
import tellevia.client.schemaeditor.ui.actions.CsvxNewAction;
import tellevia.client.schemaeditor.ui.actions.CsvxOpenAction;
import tellevia.client.schemaeditor.ui.actions.ExitAction;
import tellevia.client.schemaeditor.ui.actions.ExportXsdAction;
import tellevia.client.schemaeditor.ui.actions.ImportXsdAction;
import tellevia.client.schemaeditor.ui.actions.NewAction;
import tellevia.client.schemaeditor.ui.actions.OpenAction;
import tellevia.client.schemaeditor.ui.actions.RedoAction;
import tellevia.client.schemaeditor.ui.actions.SaveAction;
import tellevia.client.schemaeditor.ui.actions.SaveAsAction;
import tellevia.client.schemaeditor.ui.actions.UndoAction;
import tellevia.client.schemaeditor.ui.views.SchemaEditorView;
import tellevia.client.schemaeditor.ui.views.SwtUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor implements IMenuListener {
    /**
     * Exit action
     */
    private Action exitAction;
    /**
     * Help about action
     */
    private IWorkbenchAction aboutAction;
    /**
     * Open MISPスキーマファイルメニュー用のactionを宣言します。
     */
    private Action openAction;
    /**
     * close action
     */
    private Action closeAction;
    /**
     * Save action
     */
    private Action saveAction;
    /**
     * SaveAs action
     */
    private Action saveAsAction;
    /**
     * Export XSDファイルメニュー用のactionを宣言します。
     */
    private Action exportXsdAction;
    /**
     * Import XSDファイルメニュー用のactionを宣言します。
     */
    private Action importXsdAction;
    /**
     * New MISPスキーマ編集作成メニュー用のactionを宣言します。
     */
    private Action newAction;
    /**
     * Undoメニュー用のactionを宣言します。
     */
    private Action undoAction;
    /**
     * Redoメニュー用のactionを宣言します。
     */
    private Action redoAction;
    /**
     * CSVExpressionファイルNewメニュー用のactionを宣言します。
     */
    private Action csvxNewAction;
    /**
     * CSVExpressionファイルOpenメニュー用のactionを宣言します。
     */
    private Action csvxOpenAction;

    /**
     * ApplicationActionBarAdvisor's Constructor
     * @param configurer Action bar configurer
     */
    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        // The superclass keeps the configurer and uses it when actions are registered.
        super(configurer);
    }
    /**
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.application.ActionBarAdvisor#makeActions(org.eclipse.ui.IWorkbenchWindow)
     */
    protected void makeActions(final IWorkbenchWindow window) {
        //about
        aboutAction = ActionFactory.ABOUT.create(window);
        // Only the about action is registered, so the advisor disposes it with the window; the
        // others come from their classes' makeAction factories and are not registered here.
        register(aboutAction);
        //exit
        exitAction = ExitAction.makeAction();
        // Each label and tooltip is looked up in the message bundle by key; the key numbers do not
        // follow menu order.
        exitAction.setText(Messages.getString("ApplicationActionBarAdvisor.0")); //$NON-NLS-1$
        exitAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.8")); //$NON-NLS-1$
        //make new creation menu
        newAction = NewAction.makeAction();
        newAction.setText(Messages.getString("ApplicationActionBarAdvisor.1")); //$NON-NLS-1$
        newAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.9")); //$NON-NLS-1$
        //make open menu
        openAction = OpenAction.makeAction();
        openAction.setText(Messages.getString("ApplicationActionBarAdvisor.2")); //$NON-NLS-1$
        openAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.10")); //$NON-NLS-1$
        //make close menu
        closeAction = CloseAction.makeAction();
        closeAction.setText(Messages.getString("ApplicationActionBarAdvisor.3")); //$NON-NLS-1$
        closeAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.11")); //$NON-NLS-1$
        //make save menu
        saveAction = SaveAction.makeAction();
        saveAction.setText(Messages.getString("ApplicationActionBarAdvisor.4")); //$NON-NLS-1$
        saveAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.12")); //$NON-NLS-1$
        //make saveAs menu
        saveAsAction = SaveAsAction.makeAction();
        saveAsAction.setText(Messages.getString("ApplicationActionBarAdvisor.5")); //$NON-NLS-1$
        saveAsAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.13")); //$NON-NLS-1$
        //make export xsd file menu
        exportXsdAction = ExportXsdAction.makeAction();
        exportXsdAction.setText(Messages.getString("ApplicationActionBarAdvisor.6")); //$NON-NLS-1$
        exportXsdAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.14")); //$NON-NLS-1$
        //make import xsd file menu
        importXsdAction = ImportXsdAction.makeAction();
        // Import uses keys 31 and 32, added after the other file actions.
        importXsdAction.setText(Messages.getString("ApplicationActionBarAdvisor.31")); //$NON-NLS-1$
        importXsdAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.32")); //$NON-NLS-1$
        //make undo menu
        undoAction = UndoAction.makeAction();
        undoAction.setText(Messages.getString("ApplicationActionBarAdvisor.22")); //$NON-NLS-1$
        undoAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.23")); //$NON-NLS-1$
        //make redo menu
        redoAction = RedoAction.makeAction();
        redoAction.setText(Messages.getString("ApplicationActionBarAdvisor.24")); //$NON-NLS-1$
        redoAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.25")); //$NON-NLS-1$
        //make csv expression open menu
        csvxOpenAction = CsvxOpenAction.makeAction();
        // The CSV expression actions get labels here but are never enabled or disabled by
        // menuAboutToShow, so they keep whatever state makeAction left them in.
        csvxOpenAction.setText(Messages.getString("ApplicationActionBarAdvisor.17")); //$NON-NLS-1$
        csvxOpenAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.18")); //$NON-NLS-1$
        //make csv expression new menu
        csvxNewAction = CsvxNewAction.makeAction();
        csvxNewAction.setText(Messages.getString("ApplicationActionBarAdvisor.15")); //$NON-NLS-1$
        csvxNewAction.setToolTipText(Messages.getString("ApplicationActionBarAdvisor.16")); //$NON-NLS-1$
    }
    /**
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.application.ActionBarAdvisor#fillMenuBar(org.eclipse.jface.action.IMenuManager)
     */
    protected void fillMenuBar(IMenuManager menuBar) {
        // fileメニューを作成します。
        MenuManager fileMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.7"), "file"); //$NON-NLS-1$ //$NON-NLS-2$
        // The second MenuManager argument is the menu id, distinct from the translated label.
        menuBar.add(fileMenu);
        // With this listener, menuAboutToShow runs each time the file menu opens, so states are
        // computed just before display rather than kept in sync continuously.
        fileMenu.addMenuListener(this);
        fileMenu.add(newAction);
        fileMenu.add(openAction);
        fileMenu.add(closeAction);
        fileMenu.add(new Separator());
        fileMenu.add(saveAction);
        fileMenu.add(saveAsAction);
        fileMenu.add(new Separator());
        fileMenu.add(importXsdAction);
        fileMenu.add(exportXsdAction);
        fileMenu.add(new Separator());
        // Separators split the file menu into new/open/close, save, import/export and exit groups.
        fileMenu.add(exitAction);
        // editメニューを作成します。
        MenuManager editMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.19"), "edit"); //$NON-NLS-1$ //$NON-NLS-2$
        menuBar.add(editMenu);
        editMenu.addMenuListener(this);
        editMenu.add(undoAction);
        editMenu.add(redoAction);
        // toolメニューを作成します。
        MenuManager toolMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.20"), "tool"); //$NON-NLS-1$ //$NON-NLS-2$
        menuBar.add(toolMenu);
        // The tool menu also gets the listener, although menuAboutToShow changes none of the tool
        // actions.
        toolMenu.addMenuListener(this);
        toolMenu.add(csvxNewAction);
        toolMenu.add(csvxOpenAction);
         // Help メニューを作成します。
        MenuManager helpMenu = new MenuManager(Messages.getString("ApplicationActionBarAdvisor.21"), "help"); //$NON-NLS-1$ //$NON-NLS-2$
        menuBar.add(helpMenu);
        // The help menu has no listener, and the about action's state is never changed here.
        helpMenu.add(aboutAction);
    }
    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
     */
    public void menuAboutToShow(IMenuManager manager) {
        // The view is looked up on every menu opening rather than cached, so states follow
        // whichever SchemaEditorView is open; null means no editor view.
        SchemaEditorView view = (SchemaEditorView)SwtUtil.findView(SchemaEditorView.ID);
        boolean canEdit = (view != null);
        if (canEdit) {
            // Giving focus back to the editor view before the menu shows keeps it as the last
            // active part when a menu action runs.
            view.setFocus(); //last focus give to editor
        }
        //Edit menu
        newAction.setEnabled(canEdit);
        openAction.setEnabled(canEdit);
        // The && short-circuits, so isOpened and isNeedSave are called only when view is non-null;
        // close needs an open file and save needs unsaved changes.
        closeAction.setEnabled(canEdit && view.isOpened());
        saveAction.setEnabled(canEdit && view.isNeedSave());
        saveAsAction.setEnabled(canEdit);
        exportXsdAction.setEnabled(canEdit);
        importXsdAction.setEnabled(canEdit);
        // Exit does not depend on the view, so it is enabled even without an editor.
        exitAction.setEnabled(true); //always enable
        //Undo action
        if (canEdit) {
            // Undo and redo share isCanEditUndoRedo and getEditUndoRedoOpName, with false
            // selecting undo and true selecting redo; when view is null this block is skipped and
            // both keep their last enabled state and label.
            boolean canOp = view.isCanEditUndoRedo(false);
            undoAction.setEnabled(canOp);
            // The label is the base text plus " - " and the operation name when undo is possible:
            // with base label L and operation name N the text is "L - N", otherwise just L.
            undoAction.setText(
                Messages.getString("ApplicationActionBarAdvisor.27") + //$NON-NLS-1$
                ((canOp) ? " - " //$NON-NLS-1$
                		+ view.getEditUndoRedoOpName(false)
                         : "") //$NON-NLS-1$
            );
            //Redo action
            canOp = view.isCanEditUndoRedo(true);
            // Redo is refreshed the same way with the true flag and its own base label key.
            redoAction.setEnabled(canOp);
            redoAction.setText(
                Messages.getString("ApplicationActionBarAdvisor.30") + //$NON-NLS-1$
                ((canOp) ? " - " //$NON-NLS-1$
                		+ view.getEditUndoRedoOpName(true)
                         : "") //$NON-NLS-1$
            );
        }
        // Refreshes the menu being opened so the new enabled states and labels appear before it is
        // shown.
        manager.update();
    }
}
