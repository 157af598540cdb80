/*
 * Holds two comma-separated lists of built-in type names, one for elements and one for attributes,
 * in static fields that every caller shares. The membership tests wrap both the list and the name
 * in commas, so only whole entries match. Each list also has an array form split from the string.
 * A setter rebuilds that array at once, and the array getter builds it on first use.
 */
package tellevia.bus.processor.csv;

public class MispSchemaBuiltIn {
    /*********************************/
    /* build-inデータ型の初期値 */
    /*********************************/
    public static final String dftBuiltinElementType = "anySimpleType,anyURI,base64Binary,boolean,byte,date,dateTime,decimal,double,duration,ENTITIES,ENTITY,float,gDay,geometryPropertyType,gMonth,gMonthDay,gYear,gYearMonth,hexBinary,ID,IDREF,IDREFS,int,integer,language,long,Name,NCName,negativeInteger,NMTOKEN,NMTOKENS,nonNegativeInteger,nonPositiveInteger,normalizedString,NOTATION,positiveInteger,QName,short,string,timedate,TimePositionType,token,unsignedByte,unsignedInt,unsignedLong,unsignedShort";
    /**
     * Matches the element list except that it leaves out geometryPropertyType and
     * TimePositionType.
     */
    public static final String dftBuiltinAttributeType = "anySimpleType,anyURI,base64Binary,boolean,byte,date,dateTime,decimal,double,duration,ENTITIES,ENTITY,float,gDay,gMonth,gMonthDay,gYear,gYearMonth,hexBinary,ID,IDREF,IDREFS,int,integer,language,long,Name,NCName,negativeInteger,NMTOKEN,NMTOKENS,nonNegativeInteger,nonPositiveInteger,normalizedString,NOTATION,positiveInteger,QName,short,string,timedate,token,unsignedByte,unsignedInt,unsignedLong,unsignedShort";

    private static String builtinElementType = dftBuiltinElementType;

    private static String builtinAttributeType = dftBuiltinAttributeType;
    
    static public boolean isBuiltinElementType(String typeName){
    	// Wrapping in commas makes "int" match ",int," but not the text inside ",integer,".
    	// Matching is case-sensitive. A name that itself holds a comma can match two neighbouring
    	// entries: "int,integer" is found.
    	if(("," + builtinElementType + ",").indexOf("," + typeName + ",") >= 0){
    		return true;
    	}else{
    		return false;
    	}
    }

    static public boolean isBuiltinAttributeType(String typeName){
    	if(("," + builtinAttributeType + ",").indexOf("," + typeName + ",") >= 0){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * Null until the first call to getBuiltinElementTypes or setBuiltinElementType.
     */
    static private String[] builtinElementTypes = null;
   
    public static String getBuiltinElementType() {
        return builtinElementType;
    }

    public static void setBuiltinElementType(String builtinElementDataType) {
        builtinElementType = builtinElementDataType;
        // Rebuilding here keeps the cached array in step with the new string.
        makeBuiltinElementTypes();
    }

    public static String[] getBuiltinElementTypes() {
        if(builtinElementTypes == null){
            makeBuiltinElementTypes();
        }
        // Returns the cached array itself, so every caller shares the same array object.
        return builtinElementTypes;
    }

    private static void makeBuiltinElementTypes(){
        // split drops trailing empty entries, so "a,b," yields two names.
        builtinElementTypes = builtinElementType.split(",");
        if(builtinElementTypes == null){
            builtinElementTypes = new String[0];
        }
    }

    private static String[] builtinAttributeTypes = null;
   
    public static String getBuiltinAttributeType() {
        return builtinAttributeType;
    }

    public static void setBuiltinAttributeType(String builtinAttributeDataType) {
        builtinAttributeType = builtinAttributeDataType;
        // Rebuilding here keeps the cached attribute array in step with the new string.
        makeBuiltinAttributeTypes();
    }

    public static String[] getBuiltinAttributeTypes() {
        if(builtinAttributeTypes == null){
            makeBuiltinAttributeTypes();
        }
        return builtinAttributeTypes;
    }

    private static void makeBuiltinAttributeTypes(){
        builtinAttributeTypes = builtinAttributeType.split(",");
        if(builtinAttributeTypes == null){
            builtinAttributeTypes = new String[0];
        }
    }

}
