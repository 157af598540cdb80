package tellevia.client.schemaeditor.ui.views;

import tellevia.client.schemaeditor.SchemaEditorPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Small SWT and workbench helpers shared by the views, dialogs and actions.
 */
public class SwtUtil {

    /**
     * Finds a view of the active page.
     * @param id view id
     * @return the view, or null when the workbench, its window or the view is missing
     */
    public static IViewPart findView(String id) {
        // PlatformUI.getWorkbench throws IllegalStateException before the workbench is started, so
        // check first and return null instead.
        if (!PlatformUI.isWorkbenchRunning()) {
            return null;
        }
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // getActiveWorkbenchWindow returns null off the UI thread or when no window is active, so
        // fall back to the first open window.
        if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
            window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        }
        IWorkbenchPage page = (window == null) ? null : window.getActivePage();
        return (page == null) ? null : page.findView(id);
    }

    /**
     * Loads an image shipped in this bundle.
     * @param path path inside the bundle, e.g. "icons/element.gif"
     * @return the image, or null when it cannot be found
     */
    public static Image loadImg(String path) {
        ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(SchemaEditorPlugin.PLUGIN_ID, path);
        // Each call creates a new SWT Image that the caller owns and must dispose.
        return (desc == null) ? null : desc.createImage();
    }

    /**
     * @param colNum number of columns
     * @return a grid layout of colNum columns of unequal width
     */
    public static GridLayout makeGridLayout(int colNum) {
        return new GridLayout(colNum, false);
    }

    /**
     * Layout data that fills the cell and grows horizontally with the parent.
     * @param width width hint
     * @param height height hint
     * @param colSpan number of columns spanned
     */
    public static GridData makeHorVarGridData(int width, int height, int colSpan) {
        // FILL_BOTH makes the control fill its cell both ways; the hints below only set its
        // preferred size.
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = width;
        data.heightHint = height;
        data.horizontalSpan = colSpan;
        return data;
    }
}
