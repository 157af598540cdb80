/*
 * Holds the schema editor's view settings: charset and encoding names for CSV, XSD and CX output,
 * default attribute and element types, and two boolean switches. The only way to get an instance
 * is the static loadProp. It starts from the field initialisers and overrides each value present
 * in a properties file found through the plugin. As a side effect it passes the built-in element
 * and attribute type lists to MispSchemaBuiltIn. Callers then only read the values through the
 * getters, since nothing in this class changes them after loading.
 */
package tellevia.client.schemaeditor.ui.views;

import tellevia.bus.processor.csv.MispSchemaBuiltIn;
import tellevia.client.schemaeditor.SchemaEditorPlugin;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Path;

public class SchemaEditorViewProp {
    private static Log log = LogFactory.getLog(SchemaEditorViewProp.class);
    
    /**
     * Property keys read by loadProp. Each maps to one field below, except the two built-in type
     * keys, whose values are passed to MispSchemaBuiltIn instead of being stored here.
     */
    private static final String PROPS_BUILTIN_ELEMENT_DATATYPE = "schemaeditor.element.builtindatatype";
    private static final String PROPS_BUILTIN_ATTRIBUTE_DATATYPE = "schemaeditor.attribute.builtindatatype";
    private static final String PROPS_CSV_CHARSET = "schemaeditor.csv.charset";
    private static final String PROPS_XSD_CHARSET = "schemaeditor.xsd.charset";
    private static final String PROPS_XSD_ENCODING = "schemaeditor.xsd.encoding";
    private static final String PROPS_CX_CHARSET = "schemaeditor.cx.charset";
    private static final String PROPS_CX_ENCODING = "schemaeditor.cx.encoding";
    private static final String PROPS_DFT_ATTR_TYPE = "schemaeditor.attribute.defaulttype";
    private static final String PROPS_DFT_ELEMENT_TYPE = "schemaeditor.element.defaulttype";
    private static final String PROPS_ADDNEW_BEFORE = "schemaeditor.addnew.before";
    private static final String PROPS_CSV_OUTPUTVERSION = "schemaeditor.csv.outputversion";

    /**
     * The field initialisers are the defaults. loadProp passes each one to getProperty, so a key
     * missing from the file keeps its default, while a key present with an empty value replaces it
     * with the empty string.
     */
    private String csvCharSet = "Windows-31J";
    private String xsdCharSet = "UTF-8";
    private String xsdEncoding = "UTF-8";

    private String cxCharSet = "UTF-8";
    private String cxEncoding = "UTF-8";
    
    private String dftAttrType = "string";
    private String dftElementType = "string";
    private boolean addNewBefore = true;
    private boolean csvOutputVersion = true;
    
    /**
     * Constructor(for Only loadProp!)
     */
    private SchemaEditorViewProp(){
    }
    
    /**
     * load Propaty file
     * @param fileName
     * @return SchemaEditorViewProp
     */
    public static SchemaEditorViewProp loadProp(String fileName){
        // Built before the try so that a failure anywhere below still returns an instance,
        // carrying whatever fields were assigned before the exception. A failure while finding or
        // loading the file leaves every default in place.
        SchemaEditorViewProp prop = new SchemaEditorViewProp();
        try{
        	URL url = SchemaEditorPlugin.getDefault().find(new Path(fileName));
            Properties props = new Properties();
            try (InputStream fis = url.openStream()) {
                props.load(fis); // read property
            }
            // The element default list also contains geometryPropertyType and TimePositionType,
            // which the attribute default below lacks. A value from the file replaces the whole
            // comma-separated list.
            String builtinElementDataType = props.getProperty(PROPS_BUILTIN_ELEMENT_DATATYPE,
            		 "anySimpleType,anyURI,base64Binary,boolean,byte,date,dateTime,decimal,"+
                     "double,duration,ENTITIES,ENTITY,float,gDay,geometryPropertyType,"+
                     "gMonth,gMonthDay,gYear,gYearMonth,hexBinary,ID,IDREF,IDREFS,int,"+
                     "integer,language,long,Name,NCName,negativeInteger,NMTOKEN,"+
                     "NMTOKENS,nonNegativeInteger,nonPositiveInteger,normalizedString,NOTATION,"+
                     "positiveInteger,QName,short,string,timedate,TimePositionType,token,"+
                     "unsignedByte,unsignedInt,unsignedLong,unsignedShort");
            String builtinAttributeDataType = props.getProperty(PROPS_BUILTIN_ATTRIBUTE_DATATYPE,
       		 				"anySimpleType,anyURI,base64Binary,boolean,byte,date,dateTime,decimal,"+
       		 				"double,duration,ENTITIES,ENTITY,float,gDay,"+
       		 				"gMonth,gMonthDay,gYear,gYearMonth,hexBinary,ID,IDREF,IDREFS,int,"+
       		 				"integer,language,long,Name,NCName,negativeInteger,NMTOKEN,"+
       		 				"NMTOKENS,nonNegativeInteger,nonPositiveInteger,normalizedString,NOTATION,"+
       		 				"positiveInteger,QName,short,string,timedate,token,"+
       		 				"unsignedByte,unsignedInt,unsignedLong,unsignedShort");
            prop.csvCharSet = props.getProperty(PROPS_CSV_CHARSET,prop.csvCharSet);
            prop.xsdCharSet = props.getProperty(PROPS_XSD_CHARSET,prop.xsdCharSet);
            prop.xsdEncoding = props.getProperty(PROPS_XSD_ENCODING,prop.xsdEncoding);
            prop.cxCharSet = props.getProperty(PROPS_CX_CHARSET,prop.cxCharSet);
            prop.cxEncoding = props.getProperty(PROPS_CX_ENCODING,prop.cxEncoding);
            prop.dftAttrType = props.getProperty(PROPS_DFT_ATTR_TYPE,prop.dftAttrType);
            prop.dftElementType = props.getProperty(PROPS_DFT_ELEMENT_TYPE,prop.dftElementType);
            // Only a case-insensitive "true" enables the flag: "TRUE" gives true, while "yes", "1"
            // or an empty value give false, and a missing key gives true.
            prop.addNewBefore = props.getProperty(PROPS_ADDNEW_BEFORE,"true").toLowerCase().equals("true"); 
            prop.csvOutputVersion = props.getProperty(PROPS_CSV_OUTPUTVERSION,"true").toLowerCase().equals("true"); 
            
            //Set the Data Types("string,int,long,....")
            MispSchemaBuiltIn.setBuiltinElementType(builtinElementDataType);
            // Reached only after every field assignment succeeded, so after a read failure neither
            // built-in type list is passed to MispSchemaBuiltIn.
            MispSchemaBuiltIn.setBuiltinAttributeType(builtinAttributeDataType);

        }catch(Exception e){
            // Catches any exception from the plugin lookup, the stream or the parsing. The log
            // line carries the file name only, and the caller still receives an instance.
            log.error("Fail to open property file:" + fileName);
        }
        return prop;
    }

    /**
     * @return Returns the csvCharSet.
     */
    public String getCsvCharSet() {
        return csvCharSet;
    }
    /**
     * @return Returns the dftAttrType.
     */
    public String getDftAttrType() {
        return dftAttrType;
    }
    /**
     * @return Returns the dftElementType.
     */
    public String getDftElementType() {
        return dftElementType;
    }
    /**
     * @return Returns the xsdCharSet.
     */
    public String getXsdCharSet() {
        return xsdCharSet;
    }
    /**
     * @return Returns the cxCharSet.
     */
    public String getCxCharSet() {
        return cxCharSet;
    }
    /**
     * @return Returns the cxEncoding.
     */
    public String getCxEncoding() {
        return cxEncoding;
    }
    /**
     * @return Returns the xsdEncoding.
     */
    public String getXsdEncoding() {
        return xsdEncoding;
    }
    
    public boolean isAddNewBefore() {
        return addNewBefore;
    }
    
    public boolean isCsvOutputVersion() {
        return csvOutputVersion;
    }

}
