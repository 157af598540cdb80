package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * File > New: a new schema from the template.
 */
public class NewAction extends SchemaEditorViewAction {

    public static Action makeAction() {
        return new NewAction();
    }

    protected void run(SchemaEditorView view) {
        // The view first closes the current schema, asking to save changes.
        view.newFile();
    }
}
