/*
 * Undo hands editUndoRedo(false) to the schema editor view, which restores a schema from the
 * operation history and shows it again.
 */
package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * Edit > Undo: undoes the last operation.
 */
public class UndoAction extends SchemaEditorViewAction {

    public static Action makeAction() {
        return new UndoAction();
    }

    protected void run(SchemaEditorView view) {
        view.editUndoRedo(false);
    }
}
