package tellevia.client.schemaeditor;

import tellevia.client.schemaeditor.ui.views.SchemaEditorView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The only perspective: the schema editor view alone, without the editor area.
 */
public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		// The layout is fixed, and the standalone view, shown without a title, takes 95 percent of
		// the space.
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
		layout.addStandaloneView(SchemaEditorView.ID, false, IPageLayout.LEFT, 0.95f, layout.getEditorArea());
	}
}
