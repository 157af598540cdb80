/*
 * Sets a tree's tooltip to the validation message of the attribute or element under the pointer.
 * When that message is empty or the item holds other data, it uses the view's toolTipNoneTblText
 * instead. The previously hovered item is kept, so the tooltip changes only when the pointer moves
 * to another item.
 */
package tellevia.client.schemaeditor.ui.views;

import tellevia.bus.processor.csv.MispSchema;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeMouseMoveListener
    implements MouseMoveListener {
    TreeItem prevItem;
    SchemaEditorView view = null;
    TreeViewer viewer = null;
//=============================================================================
    public TreeMouseMoveListener(SchemaEditorView view, TreeViewer viewer) {
        this.view = view;
        this.viewer = viewer;
    }
//=============================================================================
    public void mouseMove(MouseEvent e) {
        if (e.widget == null || !(e.widget instanceof Tree))
            return;
        Tree tree = (Tree)e.widget;
        TreeItem item = tree.getItem(new Point(e.x,e.y));
        if (item != null) {
            Object obj = item.getData();
            if (obj instanceof TreeObject) {
                TreeObject treeObj = (TreeObject)obj;
                Object data = treeObj.getData();
                
                String validate = "";
                if (data instanceof MispSchema.MispSchemaAttribute) {
                    MispSchema.MispSchemaAttribute attr = (MispSchema.MispSchemaAttribute)data;
                    // validate is called with true on every move over an attribute or element,
                    // even when the tooltip is not reset.
                    validate = attr.validate(true);
                }
                if (data instanceof MispSchema.MispSchemaElement) {
                    MispSchema.MispSchemaElement em = (MispSchema.MispSchemaElement)data;
                    validate = em.validate(true);
                }
                if(prevItem!=item){
                	tree.setToolTipText(validate.length()>0?validate:view.toolTipNoneTblText);
                }
            }
        }
        // Updated even when no item or no TreeObject is under the pointer, so returning to an item
        // after leaving it sets its tooltip again.
        prevItem = item;    
    }
//=============================================================================
}
