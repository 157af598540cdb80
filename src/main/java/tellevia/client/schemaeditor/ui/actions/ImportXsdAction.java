package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * File > Import XSD: reads an XSD file into the schema.
 */
public class ImportXsdAction extends SchemaEditorViewAction {

    public static Action makeAction() {
        return new ImportXsdAction();
    }

    protected void run(SchemaEditorView view) {
        // With no schema open, the view starts a new empty one to import into.
        view.importXsd();
    }
}
