package tellevia.client.schemaeditor.ui.views;

import tellevia.bus.processor.csv.MispSchema;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

/**
 * SchemaTreeViewer  Tree Elements
 */
public class TreeObject  implements IAdaptable{
    
    //Attribute of TreeObject
    private TreeObject parent=null;
    private Object data;
    private boolean editable = true;
    
    //---------------------------------------------------
    //Constructor
    /**
     * Constructor
     * @param data
     */
    public TreeObject(Object data) {
        this.parent = null;
        this.data = data;
    }
    /**
     * Constructor
     * @param parent
     * @param data
     */
    public TreeObject(TreeObject parent, Object data) {
        this.parent = parent;
        this.data = data;
    }
    /**
     * Construct a Name. "NULL" is output, when this point's data is null.
     * @return String srymbol name
     */
    public String getName() {
        if(data == null) {
            return "NULL";
        }
        return data.toString();
    }
    /**
     * Set the parent point's
     * @param parent
     */
    public void setParent(TreeObject parent) {
        this.parent = parent;
    }
    /**
     * Obtain the parent point
     * @return TreeObject parent point
     */
    public TreeObject getParent() {
        return parent;
    }
    /**
     * Confirms the existence of a parent point.
     * @return boolean Is there a parent point
     */
    public boolean hasParent(){
        if(parent!=null)
            return true;
        else
            return false;
    }
    /**
     * Construct a Name. "NULL" is output, when this point's data is null.
     * @return String srymbol name
     */
    public String toString() {
        return getName();
    }
    
    public Object getAdapter(Class key) {
        return null;
    }
    /**
     * @return Returns the data.
     */
    public Object getData() {
        return data;
    }
    /**
     * Attributes and elements are editable only inside an internally defined complex type.
     * @return Returns whether this point is editable.
     */
    public boolean isEditable() {
        boolean rc = editable;
        if (data instanceof MispSchema.MispSchemaAttribute) {
            MispSchema.MispSchemaAttribute attr = (MispSchema.MispSchemaAttribute)data;
            MispSchema.MispSchemaComplexType ct = attr.getParentCt();
            rc = editable && ct!=null && ct.getKind()==MispSchema.KIND_INTERNAL;
        }else if (data instanceof MispSchema.MispSchemaElement) {
            MispSchema.MispSchemaElement em = (MispSchema.MispSchemaElement)data;
            MispSchema.MispSchemaComplexType ct = em.getParentCt();
            rc = editable && ct!=null && ct.getKind()==MispSchema.KIND_INTERNAL;
        }
        return rc;
    }
    /**
     * @param editable The editable flag to set.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    /**
     * @param data The data to set.
     */
    public void setData(Object data) {
        this.data = data;
    }
    /**
     * Copy an array into a TreeObject type.
     * @param parent
     * @param srcArray
     * @return objects containing this point's children
     */
    public Object[] toArray(TreeObject parent, Object[] srcArray) {
        Object[] dstArray = new Object[srcArray.length];
        for (int cnt=0; cnt < srcArray.length; cnt++) {
            TreeObject child = new TreeObject(parent, srcArray[cnt]);
            child.parent = this;
            child.editable = parent.editable;
            dstArray[cnt] = child;
        }        
        return dstArray;
    }
    /**
     * Copy an array into a TreeObject type.
     * @param parent
     * @param srcListArray
     * @return objects containing this point's children
     */
    public Object[] toGroupedArray(TreeObject parent, Object[] srcListArray,boolean[] editableArray) {
        int length = 0;
        for (int cnti=0; cnti < srcListArray.length; cnti++) {
            length+=((List)srcListArray[cnti]).size();
        }
        Object[] dstArray = new Object[length];
        int index = 0;
        
        for (int cnti=0; cnti < srcListArray.length; cnti++) {
            List srcList = (List)srcListArray[cnti];
            boolean editable = parent.editable && editableArray[cnti];
            for (int cntj=0; cntj < srcList.size(); cntj++) {
                TreeObject child = new TreeObject(parent, srcList.get(cntj));
                child.parent = this;
                child.editable = editable;
                dstArray[index++]= child;
            }
        }        
        return dstArray;
    }
    
}
