package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * File > Close: closes the schema, asking to save changes.
 */
public class CloseAction extends SchemaEditorViewAction {

    /**
     * Each call returns a new instance, so callers never share one action.
     */
    public static Action makeAction() {
        return new CloseAction();
    }

    /**
     * Asking whether to save happens inside closeFile.
     */
    protected void run(SchemaEditorView view) {
        view.closeFile();
    }
}
