/*
 * Reads and writes a column-mapping configuration as XML and generates three XSLT stylesheets from
 * the same MispSchemaCx. Saving builds the document by string concatenation: an embedded schema
 * written by MispSchemaAccess.outputXml, then a list of column xpath/name pairs. Loading parses it
 * with a DOM parser and fills a new MispSchemaCx through schemaAccess.parseSchema and
 * parserCxColumn. The generated stylesheets turn csvx rows into a misp:Transaction insert, drop
 * empty elements from such an insert, and turn a misp:GetFeatureResponse back into csvx rows.
 * Failures return false or null, and the message is kept in hasError/errorMsg, logged, and read
 * back through getLastError.
 */
package tellevia.bus.processor.csv;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MispSchemaCxAccess {

    private static Log log = LogFactory.getLog(MispSchemaCxAccess.class);

    public static final String DFT_FILE_EXT = "xml";

    /**
     * Plain local names are used with getElementsByTagNameNS when loading. The _FULL forms carry a
     * fixed "cx" prefix and are used only when writing, where the root element declares the
     * namespace.
     */
    private static final String EL_CONFIG = "Config";
    private static final String EL_CONFIG_FULL = "cx:Config";
    private static final String EL_XML = "xml";
    private static final String EL_XML_FULL = "cx:xml";
    private static final String EL_CSV = "csv";
    private static final String EL_CSV_FULL = "cx:csv";
    private static final String EL_COLUMN_LIST = "columnList";
    private static final String EL_COLUMN_LIST_FULL = "cx:columnList";
    private static final String EL_COLUMN = "column";
    private static final String EL_COLUMN_FULL = "cx:column";
    /**
     * Column attributes are unqualified, so loading reads them with getAttribute by these plain
     * names.
     */
    private static final String EL_COLUMN_ATTR_NAME = "name";
    private static final String EL_COLUMN_ATTR_XPATH = "xpath";

    /**
     * Per-instance parser for the embedded xsd schema on load; saving uses the static
     * MispSchemaAccess.outputXml instead.
     */
    MispSchemaAccess schemaAccess = new MispSchemaAccess();

    /**
     * Passes the output charset again as the declared XML encoding, so the declaration names the
     * charset the bytes are actually written in.
     */
    public boolean saveSchemaCxToXml(MispSchemaCx cx, String fileName,
                                     String outputCharSet) {
        return saveSchemaCxToXml(cx, fileName, outputCharSet, outputCharSet);
    }

    /**
     * try-with-resources closes the file even when the inner writer was not closed. A failure such
     * as a missing directory or a bad charset is recorded and turned into false.
     */
    public boolean saveSchemaCxToXml(MispSchemaCx cx, String fileName,
                                     String outputCharSet, String xmlEncoding) {
        try (FileOutputStream os = new FileOutputStream(fileName)) {
            return saveSchemaCxToXml(cx, os, outputCharSet, xmlEncoding);
        } catch (Exception e) {
            setLastError(e.getMessage());
            return false;
        }
    }

    public boolean saveSchemaCxToXml(MispSchemaCx cx, OutputStream os,
                                     String outputCharSet) {
        return saveSchemaCxToXml(cx, os, outputCharSet, outputCharSet);
    }

    /**
     * A null or empty charset falls back to the writer's platform default. An unknown charset name
     * throws UnsupportedEncodingException, which is caught here and returned as false.
     */
    public boolean saveSchemaCxToXml(MispSchemaCx cx, OutputStream os,
                                     String outputCharSet, String xmlEncoding) {
        OutputStreamWriter osw;
        try {
            if (outputCharSet != null && outputCharSet.length() > 0) {
                osw = new OutputStreamWriter(os, outputCharSet);
            } else {
                osw = new OutputStreamWriter(os);
            }
            return saveSchemaCxToXml(cx, osw, xmlEncoding);
        } catch (Exception e) {
            setLastError(e.getMessage());
            return false;
        }
    }

    /**
     * The declared encoding comes from getEncoding, which reports the writer's historical charset
     * name; that name can differ in spelling from the canonical one.
     */
    public boolean saveSchemaCxToXml(MispSchemaCx cx, OutputStreamWriter osw) {
        return saveSchemaCxToXml(cx, osw, osw.getEncoding());
    }

    /**
     * Writes the config, then the xml section with the schema, then the csv section with the
     * column list; loadSchemaCxFromXml looks for the same nesting. On success the writer, and with
     * it the wrapped stream, is closed, so the caller cannot write further.
     */
    public boolean saveSchemaCxToXml(MispSchemaCx cx, OutputStreamWriter osw,
                                     String xmlEncoding) {
        try {
            osw.write("<?xml version=\"1.0\" encoding=\"" + xmlEncoding
                    + "\"?>" + "\n");
            osw.write("<" + EL_CONFIG_FULL + "\n");
            // The namespace URI written here is the same one loadSchemaCxFromXml compares against,
            // which lets a saved file be read back.
            osw.write("  " + Const.NS_XMLNS_PRE + ":"
                    + Const.NS_CX_PRE + "=\""
                    + "http://csvxml.example/Standard/2005/CsvXml" + "\">" + "\n");

            osw.write("  <" + EL_XML_FULL + ">" + "\n");
            // The schema is indented four spaces. On load it is found as the first xsd schema
            // element anywhere inside the first cx:xml element.
            MispSchemaAccess.outputXml(cx.getSchema(), osw, "    ");
            osw.write("  </" + EL_XML_FULL + ">" + "\n");

            osw.write("  <" + EL_CSV_FULL);
            // The csv element records the feature element name and fixed separator settings: comma
            // between cells, a backslash-n sequence as the record separator, double quote for
            // quoting and "#" for comments. Loading reads only the columnList inside this element,
            // not these attributes.
            osw.write("  " + "element=\""
                    + cx.getSchema().getFeatureElement().getName() + "\"" + " "
                    + "cs=\",\" rs=\"\\n\" quoteChar='\"' commentPrefix=\"#\""
                    + ">" + "\n");

            osw.write("    <" + EL_COLUMN_LIST_FULL + ">" + "\n");
            // Columns are written in list order, and parserCxColumn reads them back in document
            // order.
            for (int cnt = 0; cnt < cx.getCxColumnSize(); cnt++) {
                MispSchemaCx.MispSchemaCxColumn cxColumn = cx.getCxColumn(cnt);
                osw.write("      <" + EL_COLUMN_FULL);
                // Xpath and name are escaped because they can contain quotes; for example the
                // xpath a[@k='1'] is written as a[@k=&apos;1&apos;].
                osw.write(" " + EL_COLUMN_ATTR_XPATH + "=\""
                        + escapeXmlString(cxColumn.getXpath()) + "\"");
                osw.write(" " + EL_COLUMN_ATTR_NAME + "=\""
                        + escapeXmlString(cxColumn.getName()) + "\"");

                osw.write("/>\n");

            }

            osw.write("    </" + EL_COLUMN_LIST_FULL + ">" + "\n");

            osw.write("  </" + EL_CSV_FULL + ">" + "\n");

            osw.write("</" + EL_CONFIG_FULL + ">" + "\n");

            // Flushing before close pushes buffered characters out. Closing the writer also closes
            // the underlying stream. If a write throws, the writer is left open.
            osw.flush();
            osw.close();
        } catch (Exception e) {
            e.printStackTrace();
            setLastError(e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Error state of the most recent failure; setLastError overwrites the message each time and
     * never clears the flag.
     */
    private boolean hasError = false;
    private int errorLine = -1;
    private String errorMsg = "";


    /**
     * Example: after setLastError("boom") and with errorLine still -1, this returns "Error:boom".
     * With no recorded error it returns an empty string.
     */
    protected String getLastError() {
        if (hasError) {
            if (errorLine > 0) {
                return "Error at line " + errorLine + ":" + errorMsg;
            }
            return "Error:" + errorMsg;
        } else {
            return "";
        }
    }
    /**
     * An exception without a message passes null here, which formats as "Error:null".
     */
    protected void setLastError(String msg) {
        hasError = true;
        errorMsg = msg;
        log.error(getLastError());
    }

    /**
     * The ampersand is replaced first; doing it later would turn the entities just added into
     * "&amp;lt;" and so on.
     */
    public static String escapeXmlString(String src) {
        // replaceAll treats these as regular expressions, but none of the five characters is
        // special and the replacements contain no $ or backslash, so each acts as a plain replace.
        // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        src = src.replaceAll("&", "&amp;");
        src = src.replaceAll("<", "&lt;");
        src = src.replaceAll(">", "&gt;");
        src = src.replaceAll("\"", "&quot;");
        src = src.replaceAll("'", "&apos;");
        return src;
    }

    /**
     * Returns null on any failure, including a missing file, a parse error or a cast error. If the
     * root is not the expected Config element, it still returns the object, holding only the path
     * and charset with no columns.
     */
    public MispSchemaCx loadSchemaCxFromXml(String fileName, String dfsCharset) {
        MispSchemaCx cx = new MispSchemaCx();

        try {
            FileInputStream fis =
                    new FileInputStream(fileName);

            // The namespace checks below depend on the parser recording namespace URIs and local
            // names for each element.
            DOMParser parser = new DOMParser();

            // Answer the properties DTD locally; never fetch any other external entity
            parser.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId,
                                                 String systemId) throws SAXException, IOException {

                    if (Const.DTD_URI.equals(systemId)) {
                        return new InputSource(new ByteArrayInputStream(
                                "<?xml version='1.0' encoding='UTF-8'?>"
                                        .getBytes()));
                    }
                    // Any other system id resolves to an empty stream, so the entity contributes
                    // no content instead of being read from its location.
                    return new InputSource(new ByteArrayInputStream(new byte[0]));
                }
            });

            // Set before parsing, so the returned object carries the path and charset whatever the
            // document contains.
            cx.getSchema().setFilePath(fileName);
            cx.getSchema().setDfsCharSet(dfsCharset);
            parser.parse(new InputSource(fis));
            Document doc = parser.getDocument();

            Element root = doc.getDocumentElement();
            // The namespace test comes first, so a root without a namespace is rejected before its
            // local name is compared.
            if ("http://csvxml.example/Standard/2005/CsvXml".equals(root.getNamespaceURI())
                    && root.getLocalName().equals(EL_CONFIG)) {

                NodeList nodeList;
                // getElementsByTagNameNS searches all descendants, not only direct children. Only
                // the first match is used at each level.
                nodeList = root.getElementsByTagNameNS("http://csvxml.example/Standard/2005/CsvXml", EL_XML);
                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);
                    nodeList = element.getElementsByTagNameNS(
                            Const.NS_XSD_URI, "schema");
                    if (nodeList.getLength() > 0) {
                        schemaAccess.parseSchema(cx.getSchema(),
                                (Element) nodeList.item(0));
                    }
                }

                // nodeList is reused: first for the csv element, then for the first columnList
                // inside it.
                nodeList = root.getElementsByTagNameNS(
                        "http://csvxml.example/Standard/2005/CsvXml", EL_CSV);
                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);

                    nodeList = element.getElementsByTagNameNS(
                            "http://csvxml.example/Standard/2005/CsvXml", EL_COLUMN_LIST);
                    if (nodeList.getLength() > 0) {
                        parserCxColumn(cx, (Element) nodeList.item(0));
                    }
                }

            }

        } catch (Exception e) {
            log.error("loadSchemaCxFromXml fail" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return cx;
    }

    /**
     * Each column element found at any depth below the list becomes one column. An absent name or
     * xpath attribute becomes an empty string, because DOM getAttribute returns "" when the
     * attribute is missing.
     */
    private void parserCxColumn(MispSchemaCx cx, Element root) {
        NodeList nodeList;
        nodeList = root.getElementsByTagNameNS("http://csvxml.example/Standard/2005/CsvXml",
                EL_COLUMN);
        for (int cnt = 0; cnt < nodeList.getLength(); cnt++) {
            Element em = (Element) nodeList.item(cnt);
            MispSchemaCx.MispSchemaCxColumn column = cx.addCxColumn(-1);
            column.setName(em.getAttribute(EL_COLUMN_ATTR_NAME));
            column.setXpath(em.getAttribute(EL_COLUMN_ATTR_XPATH));
        }
    }

    /**
     * Writes in two passes: the raw stylesheet goes to fileName plus ".tmp" (for example
     * out.xsl.tmp), then SortXmlTag rewrites it into fileName and the temporary file is deleted.
     * Because rc comes last in the && expression, the sort runs even when the first pass failed,
     * and the result is true only when both passes succeed.
     */
    public boolean createXsltCsv2Xml(MispSchemaCx cx, String fileName,
                                     String outputCharSet, String xmlEncoding) {
        try {

            String tmpFile = fileName + ".tmp";
            FileOutputStream os = new FileOutputStream(tmpFile);
            OutputStreamWriter osw;
            if (outputCharSet != null && outputCharSet.length() > 0) {
                osw = new OutputStreamWriter(os, outputCharSet);
            } else {
                osw = new OutputStreamWriter(os);
            }
            boolean rc = createXsltCsv2Xml(cx, osw, xmlEncoding);
            // The inner method already closes the stream through its writer on success; closing a
            // FileOutputStream again has no effect.
            os.close();

            // Sort the generated tags of the templates into the final file
            FileInputStream is = new FileInputStream(tmpFile);
            os = new FileOutputStream(fileName);
            SortXmlTag sorter = new SortXmlTag(Const.NS_XSL_URI,
                    "template", "_");
            rc = sorter.transform(is, os) && rc;
            is.close();
            os.close();

            File tmp = new File(tmpFile);
            tmp.delete();
            return rc;

        } catch (Exception e) {
            setLastError(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true when the stylesheet was written.
     */
    private boolean createXsltCsv2Xml(MispSchemaCx cx, OutputStreamWriter osw,
                                      String xmlEncoding) {
        // Stays false unless every write below completes.
        boolean rc = false;
        try {
            MispSchema schema = cx.getSchema();

            osw.write("<?xml version=\"1.0\" encoding=\"" + xmlEncoding
                    + "\"?>" + "\n");
            // Copies every schema namespace declaration. The misp prefix is added only when no
            // declaration already pairs NS_MISP_PRE with NS_MISP_URI, because the templates below
            // use misp.
            osw.write("<xsl:stylesheet version=\"2.0\"");
            osw.write(" xmlns:xsl=\"" + Const.NS_XSL_URI + "\"");
            osw.write(" xmlns:csvx=\"" + "http://www.vendor.example/tellevia/csvx" + "\"");
            boolean hasMisp = false;
            for (int cnt = 0; cnt < schema.getNamespaceSize(); cnt++) {
                MispSchema.MispSchemaNamespace ns = schema.getNamespace(cnt);
                osw.write(" xmlns:"+ ns.getPrefix() +"=\""+ ns.getUri() +"\"");
                if (ns.getPrefix().equals(Const.NS_MISP_PRE) &&
                        ns.getUri().equals(Const.NS_MISP_URI)) {
                    hasMisp = true;
                }
            }
            if(!hasMisp) {
                osw.write(" xmlns:misp=\"" + Const.NS_MISP_URI + "\"");
            }

            osw.write(">\n");

            osw.write("<xsl:output method=\"xml\" version=\"1.0\" encoding=\""
                    + xmlEncoding + "\" indent=\"yes\"/>" + "\n");

            // The root template wraps every row in one Transaction/Insert. It binds __tns__ to the
            // schema's target namespace for the rows inside.
            osw.write("<xsl:template match=\"/\">\n");
            osw.write("<misp:Transaction xmlns:misp=\"" + Const.NS_MISP_URI + "\"" +
                    " xmlns:__tns__=\"" + schema.getTargetNamespace() + "\">" + "\n");
            osw.write("<misp:Insert>\n");
            osw.write("<xsl:apply-templates select=\"csvx:data\"/>\n");
            osw.write("</misp:Insert>\n");
            osw.write("</misp:Transaction>\n");
            osw.write("</xsl:template>\n");

            osw.write("<xsl:template match=\"csvx:data\">\n");
            osw.write("<xsl:apply-templates select=\"csvx:row\"/>\n");
            osw.write("</xsl:template>\n");

            // Each csvx:row becomes one feature element in the target namespace, filled by the
            // column fragments written below.
            osw.write("<xsl:template match=\"csvx:row\">\n");
            osw.write("<" + schema.getFeatureElement().getName() + " "
                    + Const.NS_XMLNS_PRE + "=\"" + schema.getTargetNamespace() + "\">");

            // Columns of unknown xpath type are written before all others
            List extCxColumnList = new ArrayList();
            List normalCxColumnList = new ArrayList();
            // Within each group the configured order is kept. For example, columns A (unknown), B
            // and C (unknown) are written as A, C, B.
            for (int cnt = 0; cnt < cx.getCxColumnSize(); cnt++) {
                MispSchemaCx.MispSchemaCxColumn col = cx.getCxColumn(cnt);
                if (col.getXpathType() == MispSchemaCx.MispSchemaCxColumn.XPATH_UNKNOWN) {
                    extCxColumnList.add(col);
                } else {
                    normalCxColumnList.add(col);
                }

            }

            // Each column is written as a complete nested fragment of its own, so parent tags are
            // opened and closed again for every column.
            outputCxColumnList(cx, osw, extCxColumnList);
            outputCxColumnList(cx, osw, normalCxColumnList);

            osw.write("</" + schema.getFeatureElement().getName() + ">");
            osw.write("</xsl:template>\n");
            osw.write("</xsl:stylesheet>");
            osw.flush();
            osw.close();
            rc = true;
        } catch (Exception e) {
            e.printStackTrace();
            setLastError(e.getMessage());
        }

        return rc;
    }

    /**
     * parserXpath splits a column's xpath into parent tag definitions plus a final name, index and
     * attribute flag. Each tag name gets "_" plus its index, and for index n the empty siblings _1
     * to _(n-1) are written first. Example: parent "addr" at index 3 gives
     * <addr_1/><addr_2/><addr_3>, closed later by </addr_3>. Index 0 gives only <addr_0>.
     */
    private void outputCxColumnList(MispSchemaCx cx, OutputStreamWriter osw,
                                    List cxColumnList) {
        try {
            for (int currOutputIndex = 0; currOutputIndex < cxColumnList.size(); currOutputIndex++) {
                MispSchemaCx.MispSchemaCxColumn col = (MispSchemaCx.MispSchemaCxColumn) cxColumnList.get(currOutputIndex);
                MispSchemaCx.MispSchemaCxColumn.XpathDetail def = col.parserXpath();
                // The value is selected by matching the column's name against the row's
                // csvx:column name attribute.
                String columnName = "csvx:column[@name='" + col.getName() + "']";

                // Open the parent tags, padding missing siblings up to the index
                for (int cnti = 0; cnti < def.getTagDefList().size(); cnti++) {
                    MispSchemaCx.MispSchemaCxColumn.XmlTagDef tagDef = (MispSchemaCx.MispSchemaCxColumn.XmlTagDef) def.getTagDefList()
                            .get(cnti);
                    if (tagDef.getIndex() > 0) {
                        for (int cntj = 1; cntj < tagDef.getIndex(); cntj++) {
                            osw.write("<" + tagDef.getName() + "_" + cntj + "/>");

                        }
                    }
                    osw.write("<" + tagDef.getName() + "_" + tagDef.getIndex() + ">");
                }

                // XSLT adds attributes only to an element that has no child content yet. This
                // works because the xsl:attribute comes right after the parent tags are opened;
                // the innermost of them receives the attribute.
                if (def.isBlAttr()) {
                    osw.write("<xsl:attribute name=\"" + def.getName() + "\">" + "\n");
                    osw.write("<xsl:value-of select=\"" + columnName + "\"/>" + "\n");
                    osw.write("</xsl:attribute>\n");
                } else {
                    if (def.getIndex() > 0) {
                        for (int cntj = 1; cntj < def.getIndex(); cntj++) {
                            osw.write("<" + def.getName() + "_" + cntj + "/>");
                        }
                    }

                    // The dfsType attribute holds the type of the schema element the xpath
                    // resolved to. It is empty when the reference is missing or is not an element.
                    Object ref = col.getXpathRef();
                    String dfsType = "";
                    if (ref != null && ref instanceof MispSchema.MispSchemaElement) {
                        dfsType = ((MispSchema.MispSchemaElement) ref).getType();
                    }
                    osw.write("<" + def.getName() + "_" + def.getIndex() + " "
                            + "misp:dfsType" + "=\"" + dfsType + "\">");
                    osw.write("<xsl:value-of select=\"" + columnName + "\"/>" + "\n");
                    osw.write("</" + def.getName() + "_" + def.getIndex() + ">");
                }
                // The post-decrement starts at size-1 and stops after 0, so the tags are closed
                // innermost first, mirroring the opening loop.
                for (int cnti = def.getTagDefList().size(); cnti-- > 0;) {
                    MispSchemaCx.MispSchemaCxColumn.XmlTagDef tagDef = (MispSchemaCx.MispSchemaCxColumn.XmlTagDef) def.getTagDefList()
                            .get(cnti);
                    osw.write("</" + tagDef.getName() + "_" + tagDef.getIndex() + ">");
                }
                // A CRLF ends each column fragment in the temporary file that SortXmlTag later
                // reads.
                osw.write("\r\n");
            }
        } catch (Exception e) {
            // Wrapping the error lets an IOException reach createXsltCsv2Xml's catch, where it is
            // recorded and the method returns false.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public boolean createXsltDeleteNullTag(MispSchemaCx cx, String fileName,
                                           String outputCharSet, String xmlEncoding) {
        try (FileOutputStream os = new FileOutputStream(fileName)) {
            OutputStreamWriter osw;
            if (outputCharSet != null && outputCharSet.length() > 0) {
                osw = new OutputStreamWriter(os, outputCharSet);
            } else {
                osw = new OutputStreamWriter(os);
            }
            return createXsltDeleteNullTag(cx, osw, xmlEncoding);
        } catch (Exception e) {
            setLastError(e.getMessage());
        }
        return false;
    }

    /**
     * Returns true when the stylesheet was written; failures are also kept for getLastError.
     */
    public boolean createXsltDeleteNullTag(MispSchemaCx cx,
                                           OutputStreamWriter osw, String xmlEncoding) {
        boolean rc = false;
        try {
            MispSchema schema = cx.getSchema();

            osw.write("<?xml version=\"1.0\" encoding=\"" + xmlEncoding
                    + "\"?>" + "\n");
            osw.write("<xsl:stylesheet version=\"1.0\"");
            osw.write(" xmlns:xsl=\"" + Const.NS_XSL_URI + "\"");
            osw.write(" xmlns:__tns__=\"" + schema.getTargetNamespace() + "\"");
            boolean hasMisp = false;
            for (int cnt = 0; cnt < schema.getNamespaceSize(); cnt++) {
                MispSchema.MispSchemaNamespace ns = schema.getNamespace(cnt);
                osw.write(" xmlns:"+ ns.getPrefix() +"=\""+ ns.getUri() +"\"");
                if (ns.getPrefix().equals(Const.NS_MISP_PRE) &&
                        ns.getUri().equals(Const.NS_MISP_URI)) {
                    hasMisp = true;
                }
            }
            if(!hasMisp) {
                osw.write(" xmlns:misp=\"" + Const.NS_MISP_URI + "\"");
            }


            osw.write(">\n");

            osw.write("<xsl:output method=\"xml\" version=\"1.0\" encoding=\""
                    + xmlEncoding + "\" indent=\"yes\"/>" + "\n");


            List ctXpathList = MispSchemaUtil.getDeleteNullXpathList(
                    schema, Const.NS_TNS_PRE);
            for (int cnt = 0; cnt < ctXpathList.size(); cnt++) {
                List ctCheckList = null;
                MispSchemaUtil.MispSchemaXpath xpath = (MispSchemaUtil.MispSchemaXpath) ctXpathList
                        .get(cnt);
                MispSchema.MispSchemaElement em = (MispSchema.MispSchemaElement) xpath
                        .getRef();

                // Complex types test their children, all others test the element itself
                switch (schema.getElementTypeGrp(em.getType())) {
                    case MispSchema.GRP_COMPLEX_INTERNAL:
                    case MispSchema.GRP_COMPLEX_EXTERNAL: {
                        MispSchema.MispSchemaComplexType childEt = schema
                                .findComplexTypeByName(em.getType());
                        if (childEt != null) {
                            ctCheckList = MispSchemaUtil.getXPathList(
                                    childEt, Const.NS_TNS_PRE);
                        }
                        break;
                    }
                    default: {
                        ctCheckList = new ArrayList();
                        ctCheckList.add(null);
                        break;
                    }
                }
                if (ctCheckList != null) {
                    // The match pattern is anchored at the feature element under
                    // /misp:Transaction/misp:Insert, with the xpath relative to that element.
                    osw.write("<xsl:template match=\"/misp:Transaction/misp:Insert/__tns__:"
                            + schema.getFeatureElement().getName() + "/" + xpath.getXpath() + "\">"
                            + "\n");
                    osw.write("<xsl:if test=\"");
                    for (int cntj = 0; cntj < ctCheckList.size(); cntj++) {
                        Object child = ctCheckList.get(cntj);
                        String name;
                        if (child instanceof MispSchemaUtil.MispSchemaXpath) {
                            name = ((MispSchemaUtil.MispSchemaXpath) child).getXpath();
                        } else {
                            name = ".";
                        }
                        if (cntj > 0) {
                            osw.write(" or ");
                        }
                        // Example: a simple element gives (string-length(.) > 0), and a complex
                        // type with children a and b gives (string-length(a) > 0) or
                        // (string-length(b) > 0). A raw ">" is legal inside an XML attribute
                        // value.
                        osw.write("(string-length(" + name + ") > 0)");
                    }
                    osw.write("\">\n");

                    String tagName;
                    // A name with a non-empty prefix is written through getName unchanged;
                    // otherwise the name is qualified with __tns__. apply-templates then passes
                    // the attributes and children through the identity template.
                    if ((em.getNamePrefix()).length() > 0) {
                        tagName = em.getName();
                    } else {
                        tagName = "__tns__:" + em.getName();
                    }

                    osw.write("<" + tagName + "><"
                            + Const.NS_XSL_PRE + ":"
                            + "apply-templates select=\"@*|node()\"/></"
                            + tagName + ">" + "\n");

                    osw.write("</xsl:if>\n");
                    osw.write("</xsl:template>\n");
                }


            }
            // By XSLT default priorities, @* and node() rank -0.5 while the multi-step patterns
            // above rank 0.5, so the specific templates win and this one copies everything else.
            osw.write("<xsl:template match=\"@*|node()\">\n");
            osw.write("<xsl:copy>\n");
            osw.write("<xsl:apply-templates select=\"@*|node()\"/>\n");
            osw.write("</xsl:copy>\n");
            osw.write("</xsl:template>\n");
            osw.write("</xsl:stylesheet>");
            osw.flush();
            osw.close();
            rc = true;
        } catch (Exception e) {
            e.printStackTrace();
            setLastError(e.getMessage());
        }

        return rc;
    }

    public boolean createXsltXml2Csv(MispSchemaCx cx, String fileName,
                                     String outputCharSet, String xmlEncoding) {
        try (FileOutputStream os = new FileOutputStream(fileName)) {
            OutputStreamWriter osw;
            if (outputCharSet != null && outputCharSet.length() > 0) {
                osw = new OutputStreamWriter(os, outputCharSet);
            } else {
                osw = new OutputStreamWriter(os);
            }
            return createXsltXml2Csv(cx, osw, xmlEncoding);
        } catch (Exception e) {
            setLastError(e.getMessage());
        }
        return false;
    }

    /**
     * Builds a chain: GetFeatureResponse applies FeatureCollection, which yields csvx:data; each
     * gml:featureMember yields a csvx:row; the feature element yields one csvx:column per
     * configured column. The gml prefix is added the same way as misp because the featureMember
     * template uses it.
     */
    private boolean createXsltXml2Csv(MispSchemaCx cx, OutputStreamWriter osw, String xmlEncoding) {
        boolean rc = false;
        try {
            MispSchema schema = cx.getSchema();

            osw.write("<?xml version=\"1.0\" encoding=\"" + xmlEncoding
                    + "\"?>" + "\n");
            osw.write("<xsl:stylesheet version=\"2.0\"");
            osw.write(" xmlns:xsl=\"" + Const.NS_XSL_URI + "\"");
            osw.write(" xmlns:" + Const.NS_CSVX_PRE
                    + "=\"" + "http://www.vendor.example/tellevia/csvx" + "\"");
            osw.write(" xmlns:__tns__=\""
                    + schema.getTargetNamespace() + "\"");
            boolean hasMisp = false;
            boolean hasGml = false;
            for (int cnt = 0; cnt < schema.getNamespaceSize(); cnt++) {
                MispSchema.MispSchemaNamespace ns = schema.getNamespace(cnt);
                osw.write(" xmlns:"+ ns.getPrefix() +"=\""+ ns.getUri() +"\"");
                if (ns.getPrefix().equals(Const.NS_MISP_PRE) &&
                        ns.getUri().equals(Const.NS_MISP_URI)) {
                    hasMisp = true;
                }
                if (ns.getPrefix().equals(Const.NS_GML_PRE) &&
                        ns.getUri().equals(Const.NS_GML_URI)) {
                    hasGml = true;
                }
            }
            if(!hasMisp) {
                osw.write(" xmlns:misp=\"" + Const.NS_MISP_URI + "\"");
            }
            if(!hasGml) {
                osw.write(" xmlns:gml=\"" + Const.NS_GML_URI + "\"");
            }

            osw.write(">\n");


            osw.write("<xsl:template match=\"misp:GetFeatureResponse\">\n");
            osw.write("<xsl:apply-templates select=\"misp:FeatureCollection\"/>\n");
            osw.write("</xsl:template>\n");

            // This empty template outputs nothing for any misp:ElapsedTime reached through the
            // built-in recursive templates.
            osw.write("<xsl:template match=\"misp:ElapsedTime\"/>\n");

            osw.write("<xsl:template match=\"misp:FeatureCollection\">\n");
            osw.write("<csvx:data>\n");
            osw.write("<xsl:apply-templates select=\"gml:featureMember\"/>\n");
            osw.write("</csvx:data>\n");
            osw.write("</xsl:template>\n");

            osw.write("<xsl:template match=\"gml:featureMember\">\n");
            osw.write("<xsl:variable name=\"rowcount\">\n");
            // With no attributes, xsl:number counts preceding same-name siblings plus one, so the
            // third featureMember gets a rowcount of 3. That value is inserted by the {$rowcount}
            // value template.
            osw.write("<xsl:number/>\n");
            osw.write("</xsl:variable>\n");

            osw
                    .write("<csvx:row count=\"{$rowcount}\">\n");
            osw.write("<xsl:apply-templates select=\"__tns__:" +
                    schema.getFeatureElement().getName() + "\"/>" + "\n");
            osw.write("</csvx:row>\n");
            osw.write("</xsl:template>\n");

            osw.write("<xsl:template match=\"__tns__:" +
                    schema.getFeatureElement().getName() + "\">" + "\n");

            for (int cnt = 0; cnt < cx.getCxColumnSize(); cnt++) {
                MispSchemaCx.MispSchemaCxColumn col = cx.getCxColumn(cnt);
                // pos is 1-based in configuration order, so the first column gets pos="1". Its
                // value comes from the column's full xpath under the tns prefix.
                osw.write("<csvx:column pos=\"" + (cnt + 1) + "\" name=\""
                        + col.getName() + "\">" + "\n");
                osw.write("<xsl:value-of select=\""
                        + col.getFullXpath(Const.NS_TNS_PRE) + "\"/>" + "\n");
                osw.write("</csvx:column>\n");
            }

            osw.write("</xsl:template>\n");
            osw.write("</xsl:stylesheet>\n");
            osw.flush();
            osw.close();
            rc = true;
        } catch (Exception e) {
            e.printStackTrace();
            setLastError(e.getMessage());
        }

        return rc;
    }
}
