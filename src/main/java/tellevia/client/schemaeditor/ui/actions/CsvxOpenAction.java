package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * Tool > CSV expression Open: opens a CSV expression file.
 */
public class CsvxOpenAction extends SchemaEditorViewAction {

    public static Action makeAction() {
        return new CsvxOpenAction();
    }

    protected void run(SchemaEditorView view) {
        // true opens an existing definition file instead of starting from the current schema.
        view.openCsvxEditor(true);
    }
}
