package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;
import tellevia.client.schemaeditor.ui.views.SwtUtil;

import org.eclipse.jface.action.Action;

/**
 * Base of the menu actions: each finds the schema editor view and hands the command to it.
 * Without the view the action does nothing.
 */
public abstract class SchemaEditorViewAction extends Action {

    public void run() {
        // With no schema editor view open this is null, and the command is dropped without a
        // message.
        SchemaEditorView view = (SchemaEditorView)SwtUtil.findView(SchemaEditorView.ID);
        if (view != null) {
            run(view);
        }
    }

    /**
     * @param view the schema editor view
     */
    protected abstract void run(SchemaEditorView view);
}
