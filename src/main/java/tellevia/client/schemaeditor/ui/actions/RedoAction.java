/*
 * Redo hands editUndoRedo(true) to the schema editor view, which takes a schema back from the
 * operation history and shows it again.
 */
package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * Edit > Redo: redoes the last undone operation.
 */
public class RedoAction extends SchemaEditorViewAction {

    public static Action makeAction() {
        return new RedoAction();
    }

    protected void run(SchemaEditorView view) {
        view.editUndoRedo(true);
    }
}
