/*
 * Opens a schema CSV file in the schema editor view: run asks the view to show its file dialog and
 * load the chosen file.
 */
package tellevia.client.schemaeditor.ui.actions;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.jface.action.Action;

/**
 * File > Open: opens a schema CSV file.
 */
public class OpenAction extends SchemaEditorViewAction {

    public static Action makeAction() {
        return new OpenAction();
    }

    protected void run(SchemaEditorView view) {
        view.openFile();
    }
}
