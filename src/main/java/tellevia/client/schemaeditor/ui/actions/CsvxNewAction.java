package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * Tool > CSV expression New: a CSV expression for the current schema.
 */
public class CsvxNewAction extends SchemaEditorViewAction {

    /**
     * Each call returns a new instance, so callers never share one action.
     */
    public static Action makeAction() {
        return new CsvxNewAction();
    }

    protected void run(SchemaEditorView view) {
        view.openCsvxEditor(false);
    }
}
