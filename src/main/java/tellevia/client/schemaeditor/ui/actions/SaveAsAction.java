package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * File > Save As: saves the schema to a new file.
 */
public class SaveAsAction extends SchemaEditorViewAction {

    public static Action makeAction() {
        return new SaveAsAction();
    }

    protected void run(SchemaEditorView view) {
        // true always asks for a file, even when the schema already has one.
        view.saveFile(true);
    }
}
