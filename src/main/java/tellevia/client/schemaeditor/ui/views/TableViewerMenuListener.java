/*
 * Rebuilds a table viewer's context menu each time it is about to show. The actions are added in
 * array order. Each is enabled according to the code at the same position in enableTypes, the
 * current selection, and whether the selected row is editable. An "additions" separator is
 * appended last.
 */
package tellevia.client.schemaeditor.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * SchemaEditorViewers Menu Creation Listener
 */
public class TableViewerMenuListener
    implements IMenuListener {
        
    TableViewer viewer;
    TableViewer parentViewer;
    Action[] actions;
    /**
     * Parallel to actions. Null action slots still use up a position here, so codes stay aligned
     * by index, separators included.
     */
    int[] enableTypes;
    
    public TableViewerMenuListener(TableViewer parentViewer, TableViewer viewer, Action[] actions, int[] enableTypes) {
        this.parentViewer = parentViewer;
        this.viewer = viewer;
        this.actions = actions;
        this.enableTypes = enableTypes;
    }
    
    /**
     * ENABLE_TYPE_ALWAYS has no branch of its own and takes the final branch, so such actions,
     * like any unknown code, still follow the editable flag.
     */
    public static int ENABLE_TYPE_ALWAYS = 0;
    public static int ENABLE_TYPE_SELECTED = 1;
    public static int ENABLE_TYPE_PARENT_SELECTED = 2;
    public static int ENABLE_TYPE_NOT_FIRST = 3;
    public static int ENABLE_TYPE_NOT_LAST = 4;
    
    public void menuAboutToShow(IMenuManager manager) {
        //Obtain information about the selected element of the view.
        //Create a menu of valid
        ISelection selection = viewer.getSelection();
        Object item = ((IStructuredSelection)selection).getFirstElement();
        
        // Stays true when nothing is selected or the selection is not a TableObject, so in those
        // cases only the selection-based codes disable actions.
        boolean editable = true;
        if (item instanceof TableObject) {
            TableObject tableObj = (TableObject)item;
            editable = tableObj.isEditable();
        }
        
        boolean flgParentSelected = false;
        // With no parent viewer, PARENT_SELECTED actions are always disabled.
        if(parentViewer != null && parentViewer.getTable().getSelectionIndex()>=0){
            flgParentSelected = true;
        }
        int index = viewer.getTable().getSelectionIndex();
        int size = viewer.getTable().getItemCount();
        boolean flgSelected = (index>=0);

        // A null entry in actions becomes a separator. Actions with no matching entry in
        // enableTypes are always enabled.
        for(int cnt=0;cnt<actions.length;cnt++){
    		boolean enabled = true;
            if(enableTypes == null || cnt>=enableTypes.length){
                enabled = true;
            }else if(enableTypes[cnt]==ENABLE_TYPE_SELECTED){
                enabled = flgSelected && editable;
            }else if(enableTypes[cnt]==ENABLE_TYPE_PARENT_SELECTED){
                enabled = flgParentSelected && editable;
            }else if(enableTypes[cnt]==ENABLE_TYPE_NOT_FIRST){
                // Example with five rows: selecting row 0 disables NOT_FIRST actions, and
                // selecting row 4 (size-1) disables NOT_LAST ones.
                enabled = flgSelected && (index>0) && editable;
            }else if(enableTypes[cnt]==ENABLE_TYPE_NOT_LAST){
                enabled = flgSelected && (index<size-1) && editable;            
            }else{
                enabled = editable;
            }
    		Action action = actions[cnt];
            if(action == null){
                manager.add(new Separator());
            }else{
                action.setEnabled(enabled);
                manager.add(actions[cnt]);
            }
    	}
        manager.add(new Separator("additions"));
    }
}
