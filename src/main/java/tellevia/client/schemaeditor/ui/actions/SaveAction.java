package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * File > Save: saves the schema to its file.
 */
public class SaveAction extends SchemaEditorViewAction {

    public static Action makeAction() {
        return new SaveAction();
    }

    protected void run(SchemaEditorView view) {
        // false keeps the current file; a schema that has none still asks for one.
        view.saveFile(false);
    }
}
