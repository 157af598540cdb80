package tellevia.client.schemaeditor.ui.views;

import tellevia.bus.processor.csv.MispSchema;

import org.eclipse.core.runtime.IAdaptable;

/**
 * SchemaTableViewer  Table Elements
 */

public class TableObject  implements IAdaptable{
    //Attribute of TableObject
    private Object data;
    //---------------------------------------------------
    //Constructor
    /**
     * Constructor
     * @param data
     */
    public TableObject(Object data) {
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
     * @param data The data to set.
     */
    public void setData(Object data) {
        this.data = data;
    }
    /**
     * Copy an array into a TableObject type.
     * @param srcArray
     * @return objects containing this point's children
     */
    public static Object[] toArray(Object[] srcArray) {
        Object[] dstArray = new Object[srcArray.length];
        for (int cnt=0; cnt < srcArray.length; cnt++) {
            TableObject child = new TableObject(srcArray[cnt]);
            dstArray[cnt] = child;
        }        
        return dstArray;
    }
    
    /**
     * Equality is identity of the wrapped data, not equals on it, so two wrappers of equal but
     * distinct objects differ. hashCode is not overridden to match.
     */
    public boolean equals(Object obj){
        if(obj == null)return false;
        if(!(obj instanceof TableObject)) return false;
        if(this.data == ((TableObject)obj).getData()) return true;
        return false;
    }
    
    /**
     * Null data and types not listed here are not editable.
     */
    public boolean isEditable(){
        boolean rc = false;
        if(data != null){
            if (data instanceof MispSchema.MispSchemaNamespace) {
                rc = true;
            } else if (data instanceof MispSchema.MispSchemaImport) {
                rc = true;
            }else if (data instanceof MispSchema.MispSchemaComplexType) {
                MispSchema.MispSchemaComplexType ct = (MispSchema.MispSchemaComplexType)data;
                // only internally defined complex types are editable
                rc = (ct.getKind()==MispSchema.KIND_INTERNAL);
            }else if (data instanceof MispSchema.MispSchemaAttribute) {
                rc = true;
            }else if (data instanceof MispSchema.MispSchemaElement) {
                rc = true;
            }
        }
        return rc;
    }
}
