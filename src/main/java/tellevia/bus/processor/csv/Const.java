/*
 * Shared string constants: namespace prefix and URI pairs, SAX feature and property identifiers, a
 * properties DTD identifier, qualified type names built from those prefixes, and two internal
 * separators.
 */
package tellevia.bus.processor.csv;

public class Const {
    public static final String NS_GML_PRE = "gml";
    public static final String NS_GML_URI = "http://www.opengis.net/gml";
    public static final String NS_XSD_PRE = "xsd";
    public static final String NS_XSD_URI = "http://www.w3.org/2001/XMLSchema";
    public static final String NS_MISP_PRE = "misp";
    public static final String NS_MISP_URI = "http://www.infosharp.org/misp";
    public static final String NS_CSVX_URI = "http://www.csvx-maker.example/tellevia/csvx";
    public static final String NS_CSVX_PRE = "csvx";
    public static final String NS_XLINK_PRE = "xlink";
    public static final String NS_XLINK_URI = "http://www.w3.org/1999/xlink";
    /**
     * Unlike the pairs around it, this prefix has no URI constant beside it.
     */
    public static final String NS_XMLNS_PRE = "xmlns";

    public static final String NS_WFS_PRE = "WFS";
    public static final String NS_WFS_URI = "http://www.opengis.net/wfs";
    public static final String NS_XSL_PRE = "xsl";
    public static final String NS_XSL_URI = "http://www.w3.org/1999/XSL/Transform";
    public static final String NS_CX_PRE = "cx";
    public static final String NS_CX_URI = "http://staff.standards.example/Standard/2005/CsvXml";
    public static final String NS_SOAP_PRE = "SOAP-ENV";
    public static final String NS_SOAP_URI = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * This prefix also stands alone, with no matching URI constant.
     */
    public static final String NS_TNS_PRE = "__tns__";
    
    /**
     * These are the standard SAX identifiers for turning on namespace handling, reporting
     * namespace prefixes as attributes, and registering a lexical handler.
     */
    public static final String SAX_NS_URI = "http://xml.org/sax/features/namespaces";
    public static final String SAX_PRE_URI = "http://xml.org/sax/features/namespace-prefixes";
    public static final String SAX_HANDLER_URI = "http://xml.org/sax/properties/lexical-handler";
    public static final String DTD_URI = "http://java.sun.com/dtd/properties.dtd";
    
    /**
     * Each qualified name joins a prefix and a local name with a colon, so this one is
     * "misp:attachedFileType".
     */
    public static final String DFS_TYPE_ATTATCHEDFILE = NS_MISP_PRE + ":attachedFileType";
    public static final String DFS_TYPE_GEOMETRYPROPERTYTYPE = NS_GML_PRE + ":GeometryPropertyType";
    public static final String DFS_TYPE_TIMEPOSITIONTYPE = NS_GML_PRE + ":TimePositionType";

    /**
     * Evaluates to "xsd:string".
     */
    public static final String XSD_TYPE_ATTATCHEDFILE = NS_XSD_PRE + ":string";
    
    /**
     * This separator and INTERNAL_NAMESPACE_SEP are single angle-bracket characters.
     */
    public static final String INTERNAL_TAG_SEP = ">";
    
    public static final String INTERNAL_NAMESPACE_SEP = "<";
}
