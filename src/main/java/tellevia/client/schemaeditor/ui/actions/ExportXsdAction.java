package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * File > Export XSD: writes the schema as an XSD file.
 */
public class ExportXsdAction extends SchemaEditorViewAction {

    public static Action makeAction() {
        return new ExportXsdAction();
    }

    protected void run(SchemaEditorView view) {
        // The view asks for the file itself and does nothing when no schema is open.
        view.exportXsd();
    }
}
