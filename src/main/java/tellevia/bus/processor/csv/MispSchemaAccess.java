/*
 * Converts MISP schema models to and from two forms: a line-based CSV text and an XML Schema
 * document, and loads the files an import or include points to. CSV reading runs line by line
 * through MispSchemaUtil.getColumns and decodeCsv into a MispSchema, and csvLine writes the
 * escaping that decodeCsv undoes. XSD reading goes from parseXsdFile through parseSchema to
 * parseComplexType, parseElement and parseAttribute, and outputXml writes the same model back as
 * XML. loadImportSchema reads an import's file in either form and copies its complex types into
 * the importing schema, tagged with the import so a later reload replaces them. The class keeps no
 * instance state, so a single object can serve any number of calls.
 */
package tellevia.bus.processor.csv;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * <pre>
 * Reads and writes MISP schemas: the schema CSV file (.csv/.dfs) and XSD.
 *
 * CSV format, one record a line split by MispSchemaUtil.getColumns. Values are quoted; inside
 * them a backslash is escaped as two, CR/LF as backslash-r/backslash-n, and the quote char (and a
 * separator as first char) as backslash-uXXXX (hex code).
 *   #version,1.0                     comment line (any line starting with the comment char)
 *   id,"id"
 *   targetNamespace,"uri"
 *   annotation,"text"
 *   namespace,"prefix","uri"
 *   import,"uri","location","includeFlg"
 *   rootElement,"name","type","minOccurs","maxOccurs","indexedFlg","refFlg"   (first = feature)
 *   rootAttribute,"name","type","indexedFlg","refFlg"
 *   complexType,"name","extension"
 *   attribute,"name","type","indexedFlg","refFlg"           (of the last complexType)
 *   element,"name","type","minOccurs","maxOccurs","indexedFlg","refFlg" (of the last complexType)
 * </pre>
 */
public class MispSchemaAccess {
    // for logging
    private static Log log = LogFactory.getLog(MispSchemaAccess.class);

    /**
     * Written only after the comment char on the version line; the reader skips that line as a
     * comment, so this value is never checked on load.
     */
    private static final String CSV_VERSION = "1.0";

    private static final String REC_VERSION = "version";
    /**
     * Record names in column 0; loadSchemaFromCsv compares them after trimming, so case and
     * spelling must match exactly.
     */
    private static final String REC_ID = "id";
    private static final String REC_TNS = "targetNamespace";
    private static final String REC_ANNOTATION = "annotation";
    private static final String REC_NAMESPACE = "namespace";
    private static final String REC_IMPORT = "import";
    private static final String REC_ROOT_ELEMENT = "rootElement";
    private static final String REC_ROOT_ATTRIBUTE = "rootAttribute";
    private static final String REC_COMPLEX_TYPE = "complexType";
    private static final String REC_ATTRIBUTE = "attribute";
    private static final String REC_ELEMENT = "element";

    /** Attribute (in the misp namespace) that carries the indexed flag in XSD. */
    private static final String XSD_ATTR_INDEXED = "indexed";

    /**
     * No fields to set up; every method works only on its arguments.
     */
    public MispSchemaAccess() {}

    /**
     * Reads a schema CSV. Imports are only listed; load them with loadImportSchema.
     * Returns null when no schema record is found.
     */
    public MispSchema loadSchemaFromCsv(Reader reader, char separator, char quote, char comment)
            throws IOException {
        MispSchema schema = new MispSchema();
        MispSchema.MispSchemaComplexType ct = null;
        boolean found = false;
        boolean firstRootElement = true;
        BufferedReader br = new BufferedReader(reader);
        String line;
        int lineNo = 0;
        while ((line = br.readLine()) != null) {
            lineNo++;
            // Only the first line can carry a byte order mark, which InputStreamReader passes
            // through as a character; left in place, it would make the first record name unknown.
            if ((lineNo == 1) && line.startsWith("\uFEFF")) {
                line = line.substring(1); // byte order mark
            }
            // Blank lines and any line whose first char is the comment char are skipped, which is
            // how the "#version,1.0" line written by saveSchemaToCsv is ignored on read.
            if ((line.length() == 0) || (line.charAt(0) == comment)) {
                continue;
            }
            String[] cols = MispSchemaUtil.getColumns(line, separator, quote);
            // A line that yields no columns is skipped rather than counted as an unknown record.
            if ((cols == null) || (cols.length == 0)) {
                continue;
            }
            // Escapes are undone in every column, including the record name, before any value is
            // used.
            for (int cnt = 0; cnt < cols.length; cnt++) {
                cols[cnt] = decodeCsv(cols[cnt]);
            }
            // Only the record name is trimmed; values keep surrounding spaces, apart from the flag
            // columns, which isTrue trims.
            String rec = cols[0].trim();
            if (rec.equals(REC_ID)) {
                schema.setId(col(cols, 1, ""));
            } else if (rec.equals(REC_TNS)) {
                schema.setTargetNamespace(col(cols, 1, ""));
            } else if (rec.equals(REC_ANNOTATION)) {
                schema.setAnnotation(col(cols, 1, ""));
            } else if (rec.equals(REC_NAMESPACE)) {
                MispSchema.MispSchemaNamespace ns = schema.addNamespace();
                ns.setPrefix(col(cols, 1, ""));
                ns.setUri(col(cols, 2, ""));
            } else if (rec.equals(REC_IMPORT)) {
                MispSchema.MispSchemaImport im = schema.addImport();
                im.setUri(col(cols, 1, ""));
                im.setLocation(col(cols, 2, ""));
                im.setIncludeFlg(isTrue(col(cols, 3, "")));
            } else if (rec.equals(REC_ROOT_ELEMENT)) {
                // The first rootElement record fills the schema's feature element and the later
                // ones are appended, matching the order saveSchemaToCsv writes them, so a round
                // trip keeps the feature first.
                MispSchema.MispSchemaElement em = firstRootElement
                        ? schema.getFeatureElement() : schema.addRootElement();
                firstRootElement = false;
                setElement(em, cols);
            } else if (rec.equals(REC_ROOT_ATTRIBUTE)) {
                setAttribute(schema.addRootAttribute(), cols);
            } else if (rec.equals(REC_COMPLEX_TYPE)) {
                // Each complexType record becomes the target of the attribute and element records
                // that follow it until the next complexType.
                ct = schema.addComplexType(null);
                ct.setName(col(cols, 1, ""));
                ct.setExtension(col(cols, 2, ""));
            } else if (rec.equals(REC_ATTRIBUTE) && (ct != null)) {
                setAttribute(ct.addAttribute(-1), cols);
            } else if (rec.equals(REC_ELEMENT) && (ct != null)) {
                setElement(ct.addElement(-1), cols);
            } else {
                log.warn("loadSchemaFromCsv: unknown record at line " + lineNo + ":" + rec);
                // Skips "found = true", so a file holding only unknown records still counts as
                // having no schema.
                continue;
            }
            found = true;
        }
        // For example, a file with only comment lines or blank lines reaches here with found still
        // false.
        if (!found) {
            log.error("loadSchemaFromCsv: no schema record found");
            return null;
        }
        return schema;
    }

    /**
     * Writes the schema CSV. Complex types brought by imports are not written.
     */
    public void saveSchemaToCsv(MispSchema schema, Writer writer, char separator, char quote,
            char comment, boolean outputVersion) throws IOException {
        // Lines are collected in full before anything is written, so a getter throwing midway
        // leaves the writer untouched.
        List lines = new ArrayList();
        if (outputVersion) {
            // With separator ',' and comment '#' this gives "#version,1.0", unquoted.
            lines.add(comment + REC_VERSION + separator + CSV_VERSION);
        }
        // csvLine runs each value through String.valueOf, so a null id is written as the text
        // null.
        lines.add(csvLine(separator, quote, REC_ID, new Object[] {schema.getId()}));
        lines.add(csvLine(separator, quote, REC_TNS, new Object[] {schema.getTargetNamespace()}));
        lines.add(csvLine(separator, quote, REC_ANNOTATION, new Object[] {schema.getAnnotation()}));
        for (int cnt = 0; cnt < schema.getNamespaceSize(); cnt++) {
            MispSchema.MispSchemaNamespace ns = schema.getNamespace(cnt);
            lines.add(csvLine(separator, quote, REC_NAMESPACE, new Object[] {ns.getPrefix(), ns.getUri()}));
        }
        for (int cnt = 0; cnt < schema.getImportSize(); cnt++) {
            MispSchema.MispSchemaImport im = schema.getImport(cnt);
            lines.add(csvLine(separator, quote, REC_IMPORT,
                    new Object[] {im.getUri(), im.getLocation(), Boolean.valueOf(im.isIncludeFlg())}));
        }
        for (int cnt = 0; cnt < schema.getRootElementSize(); cnt++) {
            // Raw fields are passed through elementValues so a reference element keeps its own
            // stored name and type.
            lines.add(csvLine(separator, quote, REC_ROOT_ELEMENT, elementValues(schema.getRootElement(cnt))));
        }
        for (int cnt = 0; cnt < schema.getRootAttributeSize(); cnt++) {
            lines.add(csvLine(separator, quote, REC_ROOT_ATTRIBUTE, attributeValues(schema.getRootAttribute(cnt))));
        }
        Object[] cts = schema.getComplexTypeArray(true, false);
        for (int cnt = 0; cnt < cts.length; cnt++) {
            MispSchema.MispSchemaComplexType ct = (MispSchema.MispSchemaComplexType) cts[cnt];
            lines.add(csvLine(separator, quote, REC_COMPLEX_TYPE, new Object[] {ct.getName(), ct.getExtension()}));
            for (int cntj = 0; cntj < ct.getAttributeSize(); cntj++) {
                lines.add(csvLine(separator, quote, REC_ATTRIBUTE, attributeValues(ct.getAttribute(cntj))));
            }
            for (int cntj = 0; cntj < ct.getElementSize(); cntj++) {
                lines.add(csvLine(separator, quote, REC_ELEMENT, elementValues(ct.getElement(cntj))));
            }
        }
        // readLine on load accepts CR, LF or CRLF, so the platform separator reads back on any
        // system.
        String nl = System.getProperty("line.separator");
        for (int cnt = 0; cnt < lines.size(); cnt++) {
            writer.write(lines.get(cnt) + nl);
        }
        // Flushed but not closed; the caller owns the writer.
        writer.flush();
    }

    // raw fields are written (not the getters), so references keep their own values
    private static Object[] elementValues(MispSchema.MispSchemaElement em) {
        // Flags go out as Boolean.toString, "true" or "false", which isTrue reads back.
        return new Object[] {em.name, em.type, em.minOccurs, em.maxOccurs,
                Boolean.valueOf(em.indexedFlg), Boolean.valueOf(em.flgRef)};
    }
    private static Object[] attributeValues(MispSchema.MispSchemaAttribute attr) {
        return new Object[] {attr.name, attr.type, Boolean.valueOf(attr.indexedFlg), Boolean.valueOf(attr.flgRef)};
    }
    private static void setElement(MispSchema.MispSchemaElement em, String[] cols) {
        em.setName(col(cols, 1, ""));
        em.setType(col(cols, 2, ""));
        // A short line without occurs columns gets "1" for both, the same value outputXml treats
        // as the default.
        em.setMinOccurs(col(cols, 3, "1"));
        em.setMaxOccurs(col(cols, 4, "1"));
        em.setIndexedFlg(isTrue(col(cols, 5, "")));
        em.setFlgRef(isTrue(col(cols, 6, "")));
    }
    private static void setAttribute(MispSchema.MispSchemaAttribute attr, String[] cols) {
        attr.setName(col(cols, 1, ""));
        attr.setType(col(cols, 2, ""));
        attr.setIndexedFlg(isTrue(col(cols, 3, "")));
        attr.setFlgRef(isTrue(col(cols, 4, "")));
    }
    private static String col(String[] cols, int index, String dft) {
        // An index past the end returns the default, so records with fewer columns than expected
        // still load.
        return (index < cols.length) ? cols[index] : dft;
    }
    private static boolean isTrue(String val) {
        // Any value other than "true" in some case, including the empty default, is false.
        return val.trim().equalsIgnoreCase("true");
    }

    /**
     * One CSV line: the record name, then the values quoted and escaped.
     */
    private static String csvLine(char separator, char quote, String rec, Object[] vals) {
        // Example with ',' and '"': rec "namespace" and values {"p", "u"} give namespace,"p","u".
        StringBuffer buf = new StringBuffer(rec);
        for (int cnt = 0; cnt < vals.length; cnt++) {
            String val = String.valueOf(vals[cnt]);
            buf.append(separator).append(quote);
            for (int cntj = 0; cntj < val.length(); cntj++) {
                char ch = val.charAt(cntj);
                // Backslash is doubled first so decodeCsv can tell a literal backslash from the
                // start of an escape.
                if (ch == '\\') {
                    buf.append("\\\\");
                } else if (ch == '\n') {
                    buf.append("\\n");
                } else if (ch == '\r') {
                    buf.append("\\r");
                } else if ((ch == quote) || ((cntj == 0) && (ch == separator))) {
                    // MispSchemaUtil.getColumns ends a quoted column at any quote+separator pair
                    buf.append(String.format("\\u%04X", Integer.valueOf(ch)));
                } else {
                    buf.append(ch);
                }
            }
            buf.append(quote);
        }
        return buf.toString();
    }

    private static String decodeCsv(String val) {
        // Values with no backslash are returned as they are without copying.
        if (val.indexOf('\\') < 0) {
            return val;
        }
        StringBuffer buf = new StringBuffer();
        for (int cnt = 0; cnt < val.length(); cnt++) {
            char ch = val.charAt(cnt);
            // A backslash as the last char has nothing after it and is kept literally.
            if ((ch == '\\') && (cnt + 1 < val.length())) {
                // Pre-increment moves cnt onto the escape letter, so that letter is consumed here
                // and the loop's own increment moves past it.
                char next = val.charAt(++cnt);
                if (next == 'n') {
                    buf.append('\n');
                } else if (next == 'r') {
                    buf.append('\r');
                } else if ((next == 'u') && (cnt + 4 < val.length())) {
                    buf.append((char) Integer.parseInt(val.substring(cnt + 1, cnt + 5), 16));
                    // cnt now rests on the last hex digit; the loop increment steps past it.
                    cnt += 4;
                } else {
                    // Covers the doubled backslash, which yields one backslash, and any other
                    // escaped char, which is kept without the backslash.
                    buf.append(next);
                }
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Writes one xsd:schema element (no XML declaration), each line prefixed with indent.
     * Indexed flags go out as misp:indexed="true".
     */
    public static void outputXml(MispSchema schema, OutputStreamWriter osw, String indent)
            throws IOException {
        // in1 indents top-level declarations and in2 their contents and the schema element's
        // continuation lines.
        String in1 = indent + "  ";
        String in2 = in1 + "  ";
        // prefix of the misp namespace; declared on each flagged element when the schema lacks it
        String mispDecl = "";
        String misp = Const.NS_MISP_PRE;
        MispSchema.MispSchemaNamespace mispNs = schema.findNamespaceByUri(Const.NS_MISP_URI);
        // A prefix the schema already binds to the misp URI is reused, unless it is empty or the
        // reserved XSD prefix.
        if ((mispNs != null) && (mispNs.getPrefix().length() > 0)
                && (!mispNs.getPrefix().equals(Const.NS_XSD_PRE))) {
            misp = mispNs.getPrefix();
        } else {
            // Otherwise Const.NS_MISP_PRE is tried, then that prefix followed by 0, 1, 2 and so
            // on, until one is not used by the schema's namespaces.
            for (int cnt = 0; schema.existsNamespacePrefix(misp); cnt++) {
                misp = Const.NS_MISP_PRE + cnt;
            }
            // The declaration is added to the indexed attribute itself, because the schema element
            // only declares the schema's own namespaces.
            mispDecl = " xmlns:" + misp + "=\"" + Const.NS_MISP_URI + "\"";
        }
        // Built once and appended to every indexed element and attribute.
        String indexed = " " + misp + ":" + XSD_ATTR_INDEXED + "=\"true\"" + mispDecl;

        osw.write(indent + "<xsd:schema xmlns:xsd=\"" + Const.NS_XSD_URI + "\"");
        if (schema.getTargetNamespace().length() > 0) {
            // Binding the default namespace to the target namespace lets unprefixed type names
            // refer to this schema's own types.
            osw.write(" xmlns=\"" + attr(schema.getTargetNamespace()) + "\"");
        }
        for (int cnt = 0; cnt < schema.getNamespaceSize(); cnt++) {
            MispSchema.MispSchemaNamespace ns = schema.getNamespace(cnt);
            // Empty prefixes and the reserved XSD prefix are skipped; the xsd namespace is already
            // declared above.
            if ((ns.getPrefix().length() > 0) && (!ns.getPrefix().equals(Const.NS_XSD_PRE))) {
                osw.write("\n" + in2 + "xmlns:" + ns.getPrefix() + "=\"" + attr(ns.getUri()) + "\"");
            }
        }
        // elementFormDefault is always qualified, so local elements belong to the target
        // namespace.
        osw.write("\n" + in2 + "id=\"" + attr(schema.getId()) + "\" targetNamespace=\""
                + attr(schema.getTargetNamespace()) + "\" elementFormDefault=\"qualified\">\n");
        if (schema.getAnnotation().length() > 0) {
            // Element text needs no escape for LF, but CR is written as a character reference so
            // an XML parser does not turn it into LF.
            osw.write(in1 + "<xsd:annotation><xsd:documentation>"
                    + MispSchemaCxAccess.escapeXmlString(schema.getAnnotation()).replaceAll("\r", "&#13;")
                    + "</xsd:documentation></xsd:annotation>\n");
        }
        for (int cnt = 0; cnt < schema.getImportSize(); cnt++) {
            MispSchema.MispSchemaImport im = schema.getImport(cnt);
            // An include carries no namespace attribute; its uri is taken from the target
            // namespace when parseSchema reads it back.
            if (im.isIncludeFlg()) {
                osw.write(in1 + "<xsd:include schemaLocation=\"" + attr(im.getLocation()) + "\"/>\n");
            } else {
                osw.write(in1 + "<xsd:import namespace=\"" + attr(im.getUri())
                        + "\" schemaLocation=\"" + attr(im.getLocation()) + "\"/>\n");
            }
        }
        for (int cnt = 0; cnt < schema.getRootElementSize(); cnt++) {
            MispSchema.MispSchemaElement em = schema.getRootElement(cnt);
            // Root elements are written with name and type only; occurs and reference flags are
            // not written at this level.
            osw.write(in1 + "<xsd:element name=\"" + attr(em.name) + "\" type=\""
                    + attr(xsdElementType(em)) + "\"" + (em.indexedFlg ? indexed : "") + "/>\n");
        }
        for (int cnt = 0; cnt < schema.getRootAttributeSize(); cnt++) {
            osw.write(in1 + xsdAttribute(schema.getRootAttribute(cnt), indexed) + "\n");
        }
        Object[] cts = schema.getComplexTypeArray(true, false);
        for (int cnt = 0; cnt < cts.length; cnt++) {
            MispSchema.MispSchemaComplexType ct = (MispSchema.MispSchemaComplexType) cts[cnt];
            // Content sits one level deeper, at in2 plus four spaces, when it is wrapped in
            // complexContent/extension.
            String in = in2;
            osw.write(in1 + "<xsd:complexType name=\"" + attr(ct.getName()) + "\">\n");
            if (ct.getExtension().length() > 0) {
                osw.write(in2 + "<xsd:complexContent>\n");
                osw.write(in2 + "  <xsd:extension base=\""
                        + attr(xsdType(ct.getExtension(), true)) + "\">\n");
                in = in2 + "    ";
            }
            // An empty sequence is not written when the type has no elements.
            if (ct.getElementSize() > 0) {
                osw.write(in + "<xsd:sequence>\n");
                for (int cntj = 0; cntj < ct.getElementSize(); cntj++) {
                    MispSchema.MispSchemaElement em = ct.getElement(cntj);
                    // A reference element gets ref only, with no type.
                    String name = em.flgRef ? "ref=\"" + attr(em.name) + "\""
                            : "name=\"" + attr(em.name) + "\" type=\"" + attr(xsdElementType(em)) + "\"";
                    // The default "1" is left out; for example min "0" and max "unbounded" give
                    // minOccurs="0" maxOccurs="unbounded".
                    String occurs = (em.minOccurs.equals("1") ? "" : " minOccurs=\"" + attr(em.minOccurs) + "\"")
                            + (em.maxOccurs.equals("1") ? "" : " maxOccurs=\"" + attr(em.maxOccurs) + "\"");
                    osw.write(in + "  <xsd:element " + name + occurs + (em.indexedFlg ? indexed : "") + "/>\n");
                }
                osw.write(in + "</xsd:sequence>\n");
            }
            // Attributes follow the sequence, the order XML Schema requires inside a complex type
            // or extension.
            for (int cntj = 0; cntj < ct.getAttributeSize(); cntj++) {
                osw.write(in + xsdAttribute(ct.getAttribute(cntj), indexed) + "\n");
            }
            // The wrappers are closed in the reverse order of opening, at the same indents.
            if (ct.getExtension().length() > 0) {
                osw.write(in2 + "  </xsd:extension>\n");
                osw.write(in2 + "</xsd:complexContent>\n");
            }
            osw.write(in1 + "</xsd:complexType>\n");
        }
        osw.write(indent + "</xsd:schema>\n");
    }

    private static String xsdAttribute(MispSchema.MispSchemaAttribute at, String indexed) {
        // As with elements, a reference attribute carries only ref.
        String name = at.flgRef ? "ref=\"" + attr(at.name) + "\""
                : "name=\"" + attr(at.name) + "\" type=\"" + attr(xsdType(at.type, false)) + "\"";
        return "<xsd:attribute " + name + (at.indexedFlg ? indexed : "") + "/>";
    }
    private static String xsdElementType(MispSchema.MispSchemaElement em) {
        return xsdType(em.getXsdType(), true);
    }
    private static String xsdType(String type, boolean element) {
        // Elements and attributes are checked against separate built-in lists in
        // MispSchemaBuiltIn.
        boolean builtin = element ? MispSchemaBuiltIn.isBuiltinElementType(type)
                : MispSchemaBuiltIn.isBuiltinAttributeType(type);
        // Example: a type listed as built-in, such as "string", gets Const.NS_XSD_PRE and a colon
        // in front; any other type name goes out unchanged.
        return builtin ? Const.NS_XSD_PRE + ":" + type : type;
    }
    private static String attr(String val) {
        // CR, LF and tab become character references because XML attribute normalization would
        // turn them into spaces on the next parse.
        return MispSchemaCxAccess.escapeXmlString(val).replaceAll("\r", "&#13;")
                .replaceAll("\n", "&#10;").replaceAll("\t", "&#9;");
    }

    /**
     * Reads an xsd:schema element (namespace-aware DOM) into the given new schema.
     * An include's uri is the schema's targetNamespace.
     */
    public void parseSchema(MispSchema schema, Element xsdSchema) {
        // DOM getAttribute returns an empty string for an absent attribute, so id and
        // targetNamespace are never null here.
        schema.setId(xsdSchema.getAttribute("id"));
        schema.setTargetNamespace(xsdSchema.getAttribute("targetNamespace"));
        NamedNodeMap attrs = xsdSchema.getAttributes();
        for (int cnt = 0; cnt < attrs.getLength(); cnt++) {
            Attr at = (Attr) attrs.item(cnt);
            // Only prefixed declarations (xmlns:p) match; the default xmlns attribute has no
            // prefix and is skipped, as are empty URIs and the XML Schema URI.
            if (Const.NS_XMLNS_PRE.equals(at.getPrefix()) && (at.getValue().length() > 0)
                    && (!at.getValue().equals(Const.NS_XSD_URI))) {
                MispSchema.MispSchemaNamespace ns = schema.addNamespace();
                ns.setPrefix(at.getLocalName());
                ns.setUri(at.getValue());
            }
        }
        boolean firstRootElement = true;
        List children = xsdChildren(xsdSchema, null);
        for (int cnt = 0; cnt < children.size(); cnt++) {
            Element el = (Element) children.get(cnt);
            String name = el.getLocalName();
            // Only the first documentation element is kept, and only while no annotation has been
            // set yet, so later annotation blocks are ignored.
            if (name.equals("annotation")) {
                List docs = xsdChildren(el, "documentation");
                if ((docs.size() > 0) && (schema.getAnnotation().length() == 0)) {
                    schema.setAnnotation(((Element) docs.get(0)).getTextContent());
                }
            } else if (name.equals("import") || name.equals("include")) {
                MispSchema.MispSchemaImport im = schema.addImport();
                im.setIncludeFlg(name.equals("include"));
                // targetNamespace was set above, before the children are walked, so an include can
                // copy it.
                im.setUri(im.isIncludeFlg() ? schema.getTargetNamespace() : el.getAttribute("namespace"));
                im.setLocation(el.getAttribute("schemaLocation"));
            } else if (name.equals("element")) {
                // As in the CSV reader, the first top-level element becomes the feature element.
                MispSchema.MispSchemaElement em = firstRootElement
                        ? schema.getFeatureElement() : schema.addRootElement();
                firstRootElement = false;
                parseElement(em, el);
            } else if (name.equals("attribute")) {
                parseAttribute(schema.addRootAttribute(), el);
            } else if (name.equals("complexType")) {
                // Any other top-level child is skipped.
                parseComplexType(schema.addComplexType(null), el);
            }
        }
    }

    private void parseComplexType(MispSchema.MispSchemaComplexType ct, Element el) {
        ct.setName(el.getAttribute("name"));
        // Without a complexContent or simpleContent extension, attributes and compositors are read
        // straight from the complexType element.
        Element content = el;
        List contents = xsdChildren(el, "complexContent");
        // complexContent comes first in the list, so it wins when both are present; xsdChildren
        // returns a new list, which makes addAll here possible.
        contents.addAll(xsdChildren(el, "simpleContent"));
        if (contents.size() > 0) {
            // Only an extension is followed; under a restriction, content stays the complexType
            // itself and the restriction's children are not read.
            List exts = xsdChildren((Element) contents.get(0), "extension");
            if (exts.size() > 0) {
                content = (Element) exts.get(0);
                // The base name loses its prefix when that prefix is bound to XML Schema, the same
                // rule as for element types.
                ct.setExtension(typeName(content, content.getAttribute("base")));
            }
        }
        List children = xsdChildren(content, null);
        for (int cnt = 0; cnt < children.size(); cnt++) {
            Element child = (Element) children.get(cnt);
            String name = child.getLocalName();
            if (name.equals("attribute")) {
                parseAttribute(ct.addAttribute(-1), child);
            } else if (name.equals("sequence") || name.equals("all") || name.equals("choice")) {
                List ems = xsdChildren(child, "element");
                for (int cntj = 0; cntj < ems.size(); cntj++) {
                    parseElement(ct.addElement(-1), (Element) ems.get(cntj));
                }
            }
        }
    }

    private void parseElement(MispSchema.MispSchemaElement em, Element el) {
        // A reference stores the referenced name as its name and is marked through setFlgRef
        // below.
        boolean ref = el.hasAttribute("ref");
        em.setName(ref ? el.getAttribute("ref") : el.getAttribute("name"));
        em.setType(typeName(el, el.getAttribute("type")));
        // When minOccurs or maxOccurs is absent the element's existing value is left in place.
        if (el.hasAttribute("minOccurs")) {
            em.setMinOccurs(el.getAttribute("minOccurs"));
        }
        if (el.hasAttribute("maxOccurs")) {
            em.setMaxOccurs(el.getAttribute("maxOccurs"));
        }
        em.setIndexedFlg(isIndexed(el));
        em.setFlgRef(ref);
    }

    private void parseAttribute(MispSchema.MispSchemaAttribute attr, Element el) {
        boolean ref = el.hasAttribute("ref");
        attr.setName(ref ? el.getAttribute("ref") : el.getAttribute("name"));
        attr.setType(typeName(el, el.getAttribute("type")));
        attr.setIndexedFlg(isIndexed(el));
        attr.setFlgRef(ref);
    }

    private static boolean isIndexed(Element el) {
        // Matched by namespace URI, not prefix, so whatever prefix outputXml picked reads back; an
        // absent attribute gives "" and thus false.
        return isTrue(el.getAttributeNS(Const.NS_MISP_URI, XSD_ATTR_INDEXED));
    }

    /** A type in the XMLSchema namespace loses its prefix (built-in types are bare in the model). */
    private static String typeName(Element el, String type) {
        String prefix = MispSchema.getPrefix(type);
        // The prefix is resolved in scope at this element; for example "xsd:string" with xsd bound
        // to XML Schema gives "string", while "tns:Foo" stays as is.
        if ((prefix.length() > 0) && Const.NS_XSD_URI.equals(el.lookupNamespaceURI(prefix))) {
            return MispSchema.getLocalName(type);
        }
        return type;
    }

    /** Child elements in the XMLSchema namespace, all (localName null) or of one local name. */
    private static List xsdChildren(Element parent, String localName) {
        List list = new ArrayList();
        // Only direct children are scanned, keeping element nodes in the XML Schema namespace;
        // text, comments and foreign elements are dropped.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ((node.getNodeType() == Node.ELEMENT_NODE)
                    && Const.NS_XSD_URI.equals(node.getNamespaceURI())
                    && ((localName == null) || localName.equals(node.getLocalName()))) {
                list.add(node);
            }
        }
        return list;
    }

    /**
     * Loads an .xsd file into a new schema (File > Import XSD), its imports loaded too. The file
     * is read in the encoding it declares; charset is for the schema's CSV imports.
     * Returns null on failure.
     */
    public MispSchema loadSchemaFromXsd(String fileName, String charset) {
        try {
            Element root = parseXsdFile(fileName);
            // The root must be a schema element in the XML Schema namespace; anything else is
            // reported and gives null.
            if (!(Const.NS_XSD_URI.equals(root.getNamespaceURI())
                    && "schema".equals(root.getLocalName()))) {
                log.error("loadSchemaFromXsd: not an XML schema:" + fileName);
                return null;
            }
            MispSchema schema = new MispSchema();
            schema.setFilePath(fileName);
            schema.setDfsCharSet(charset);
            parseSchema(schema, root);
            for (int cnt = 0; cnt < schema.getImportSize(); cnt++) {
                // Each import is loaded with references resolved; a failed import only leaves its
                // message in the import's load result and does not fail this load.
                loadImportSchema(schema, schema.getImport(cnt), schema.getBaseDir(), charset, true);
            }
            return schema;
        } catch (FileNotFoundException e) {
            log.warn("loadSchemaFromXsd: file not found:" + fileName);
            return null;
        } catch (Exception e) {
            log.error("loadSchemaFromXsd fail:" + fileName, e);
            return null;
        }
    }

    /**
     * Parses an XSD file in the encoding it declares. External entities are never fetched.
     */
    private Element parseXsdFile(String fileName) throws Exception {
        InputStream is = new FileInputStream(fileName);
        try {
            DOMParser parser = new DOMParser();
            // Every external entity, DTD included, resolves to an empty stream, so nothing outside
            // the file is read.
            parser.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new ByteArrayInputStream(new byte[0]));
                }
            });
            // The parser gets bytes rather than a Reader, so it detects the encoding from the XML
            // declaration.
            parser.parse(new InputSource(is));
            return parser.getDocument().getDocumentElement();
        } finally {
            // The stream is closed even when parsing throws.
            is.close();
        }
    }

    /**
     * Loads the file of an import (.dfs/.csv = schema CSV, otherwise XSD) and puts its complex
     * types into schema in place of those this import brought before.
     * @param withoutRef true: references in the imported types are resolved and copied as plain
     *                   attributes/elements (copyToWithoutRef); false: copied as they are (copyTo)
     * @return false (and a message in im.getLoadResult()) when the file can't be loaded
     */
    public boolean loadImportSchema(MispSchema schema, MispSchema.MispSchemaImport im,
            String baseDir, String charset, boolean withoutRef) {
        String path = im.getLocation();
        if ((baseDir != null) && (!path.startsWith("http://")) && (!MispSchema.isAbsolutePath(path))) {
            path = MispSchema.makeFullPath(baseDir, path);
        }
        if ((path.length() == 0) || (!new File(path).isFile())) {
            im.setLoadResult(MispSchemaMessages.getString("MispSchemaAccess.0") + " " + path + MispSchema.LF);
            log.warn("loadImportSchema: file not found:" + path);
            return false;
        }
        MispSchema imSchema = null;
        try {
            String lower = path.toLowerCase();
            // The extension check ignores case, so ".DFS" counts as a schema CSV too.
            if (lower.endsWith(".dfs") || lower.endsWith(".csv")) {
                InputStream is = new FileInputStream(path);
                try {
                    // An empty or null charset falls back to the platform default encoding.
                    Reader reader = ((charset != null) && (charset.length() > 0))
                            ? new InputStreamReader(is, charset) : new InputStreamReader(is);
                    // Imported CSV files are always read with comma, double quote and hash,
                    // whatever format the caller uses.
                    imSchema = loadSchemaFromCsv(reader, ',', '"', '#');
                } finally {
                    is.close();
                }
            } else {
                Element root = parseXsdFile(path);
                // A root that is not an XML Schema schema element leaves imSchema null, reported
                // just below.
                if (Const.NS_XSD_URI.equals(root.getNamespaceURI())
                        && "schema".equals(root.getLocalName())) {
                    imSchema = new MispSchema();
                    imSchema.setFilePath(path);
                    parseSchema(imSchema, root);
                }
            }
        } catch (Exception e) {
            // Any read or parse failure is logged and ends in the same null check as a non-schema
            // file.
            log.error("loadImportSchema fail:" + path, e);
        }
        if (imSchema == null) {
            im.setLoadResult(MispSchemaMessages.getString("MispSchemaAccess.1") + " " + path + MispSchema.LF);
            return false;
        }
        // An import with no uri takes the imported file's target namespace.
        if (im.getUri().length() == 0) {
            im.setUri(imSchema.getTargetNamespace());
        }
        String prefix = "";
        if (im.getUri().length() > 0) {
            MispSchema.MispSchemaNamespace ns = schema.findNamespaceByUri(im.getUri());
            if (ns == null) {
                // When the importing schema has no prefix for this URI, one is added.
                ns = schema.addNamespaceAutoPrefix(im.getUri());
            }
            prefix = ns.getPrefix();
        }
        // reload: drop the types this import brought before
        for (int cnt = schema.getComplexTypeSize(); cnt-- > 0;) {
            // Compared by identity, so only types added for this very import object are removed.
            if (schema.getComplexType(cnt).getIm() == im) {
                schema.delComplexType(cnt);
            }
        }
        Object[] cts = imSchema.getComplexTypeArray(true, false);
        for (int cnt = 0; cnt < cts.length; cnt++) {
            MispSchema.MispSchemaComplexType src = (MispSchema.MispSchemaComplexType) cts[cnt];
            // Passing im marks the copy as owned by this import, which the removal loop above
            // relies on when the same import is loaded again.
            MispSchema.MispSchemaComplexType ct = schema.addComplexType(im);
            if (withoutRef) {
                src.copyToWithoutRef(ct);
            } else {
                src.copyTo(ct);
            }
            ct.setFilePath(path);
            if (prefix.length() > 0) {
                // Only when the import has a namespace prefix; imports without a uri keep the
                // copied types as they are.
                ct.setPrefixAll(prefix);
            }
        }
        // Success clears any message from an earlier failed load.
        im.setLoadResult("");
        return true;
    }
}
