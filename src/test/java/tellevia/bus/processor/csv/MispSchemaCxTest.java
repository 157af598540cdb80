/*
 * Tests the column definition that maps CSV columns to XPaths of a feature schema, and the files
 * made from it. Each test builds the same small schema with makeSchema and adds columns through
 * addColumn. It then checks each column's validate result, saves and reloads the definition
 * through MispSchemaCxAccess, or writes the three XSLT stylesheets and parses them back. A
 * validate result of "" means no error, so several results can be joined and compared with "" at
 * once. Files go to a TemporaryFolder, which JUnit creates before each test and deletes after it.
 */
package tellevia.bus.processor.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MispSchemaCxTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Feature type: @id, name, tag (maxOccurs 3), sub (SubType with x). */
    private static MispSchema makeSchema() {
        MispSchema schema = new MispSchema();
        schema.setId("cx");
        schema.setTargetNamespace("http://example.org/cx");
        MispSchema.MispSchemaNamespace ns = schema.addNamespace();
        ns.setPrefix(Const.NS_MISP_PRE);
        ns.setUri(Const.NS_MISP_URI);
        schema.getFeatureElement().setName("F");
        schema.getFeatureElement().setType("FType");
        MispSchema.MispSchemaComplexType ft = schema.addComplexType(null);
        ft.setName("FType");
        MispSchema.MispSchemaAttribute attr = ft.addAttribute(-1);
        attr.setName("id");
        attr.setType("string");
        // Each row is name, type and maxOccurs; "tag", with maxOccurs 3, is the only repeatable
        // member, so xpathValidation expects it to need an index such as tag[2], while "name" may
        // not take one.
        String[][] ems = {{"name", "string", "1"}, {"tag", "string", "3"}, {"sub", "SubType", "1"}};
        for (int cnt = 0; cnt < ems.length; cnt++) {
            MispSchema.MispSchemaElement em = ft.addElement(-1);
            em.setName(ems[cnt][0]);
            em.setType(ems[cnt][1]);
            em.setMaxOccurs(ems[cnt][2]);
        }
        // SubType is a complex type, so a column may point at sub/x but not at sub itself, which
        // xpathValidation expects to fail with key MispSchemaCx.3.
        MispSchema.MispSchemaComplexType sub = schema.addComplexType(null);
        sub.setName("SubType");
        MispSchema.MispSchemaElement em = sub.addElement(-1);
        em.setName("x");
        em.setType("string");
        em.setIndexedFlg(true);
        return schema;
    }

    /**
     * Columns added with -1 keep the order of the calls, so getCxColumn(0) is the first one added;
     * the column is returned so a test can validate it in one expression.
     */
    private static MispSchemaCx.MispSchemaCxColumn addColumn(MispSchemaCx cx, String name, String xpath) {
        MispSchemaCx.MispSchemaCxColumn col = cx.addCxColumn(-1);
        col.setName(name);
        col.setXpath(xpath);
        return col;
    }

    @Test
    public void saveAndLoadDefinition() throws Exception {
        MispSchemaCx cx = new MispSchemaCx(makeSchema());
        // The name holds &, double and single quotes and angle brackets, so the round trip passes
        // only if saving escapes them in the XML and loading turns them back.
        addColumn(cx, "R&D \"x\" <'c1'>", "name");
        addColumn(cx, "c2", "sub/x");
        assertEquals("", cx.getCxColumn(0).validate(false) + cx.getCxColumn(1).validate(false));
        File file = tmp.newFile("def.xml");
        MispSchemaCxAccess cxAccess = new MispSchemaCxAccess();
        assertTrue(cxAccess.saveSchemaCxToXml(cx, file.getPath(), "UTF-8"));
        MispSchemaCx loaded = cxAccess.loadSchemaCxFromXml(file.getPath(), "UTF-8");
        assertEquals(2, loaded.getCxColumnSize());
        for (int cnt = 0; cnt < 2; cnt++) {
            assertEquals(cx.getCxColumn(cnt).getName(), loaded.getCxColumn(cnt).getName());
            assertEquals(cx.getCxColumn(cnt).getXpath(), loaded.getCxColumn(cnt).getXpath());
        }
        // The definition file carries its schema as well: the reloaded schema must compare equal
        // to the one built by makeSchema.
        assertEquals(cx.getSchema(), loaded.getSchema());
    }

    @Test
    public void xpathValidation() {
        MispSchemaCx cx = new MispSchemaCx(makeSchema());
        // @id names the attribute, and tag[2] lies within tag's maxOccurs of 3, so both are valid.
        assertEquals("", addColumn(cx, "a", "@id").validate(false));
        assertEquals("", addColumn(cx, "b", "tag[2]").validate(false));
        // An unknown member, an index on name whose maxOccurs is 1, and a bare tag that repeats
        // each give their own message key.
        assertEquals(MispSchemaMessages.getString("MispSchemaCx.15"), addColumn(cx, "c", "unknown").validate(false));
        assertEquals(MispSchemaMessages.getString("MispSchemaCx.14"), addColumn(cx, "d", "name[1]").validate(false));
        assertEquals(MispSchemaMessages.getString("MispSchemaCx.13"), addColumn(cx, "e", "tag").validate(false));
        assertEquals(MispSchemaMessages.getString("MispSchemaCx.3"), addColumn(cx, "f", "sub").validate(false));
        // The XPath "name" passed in saveAndLoadDefinition; here it fails only because a column
        // named "a" already exists in this definition.
        assertEquals(MispSchemaMessages.getString("MispSchemaCx.4"), addColumn(cx, "a", "name").validate(false));
        // a member of the base type is unknown but valid once the feature type has an extension
        cx.getSchema().findComplexTypeByName("FType").setExtension("gml:AbstractFeatureType");
        // Validation now accepts a prefixed name it cannot find in FType and records XPATH_UNKNOWN
        // as its type instead of reporting an error.
        MispSchemaCx.MispSchemaCxColumn base = addColumn(cx, "g", "gml:name");
        assertEquals("", base.validate(false));
        assertEquals(MispSchemaCx.MispSchemaCxColumn.XPATH_UNKNOWN, base.getXpathType());
    }

    @Test
    public void xsltFilesAreWrittenAndReported() throws Exception {
        MispSchemaCx cx = new MispSchemaCx(makeSchema());
        addColumn(cx, "c1", "@id");
        addColumn(cx, "c2", "sub/x");
        MispSchemaCxAccess cxAccess = new MispSchemaCxAccess();
        // Only paths are made here; the create methods write the files themselves.
        File csv2xml = new File(tmp.getRoot(), "csv2xml.xsl");
        File deleteNull = new File(tmp.getRoot(), "deletenull.xsl");
        File xml2csv = new File(tmp.getRoot(), "xml2csv.xsl");
        assertTrue(cxAccess.createXsltCsv2Xml(cx, csv2xml.getPath(), "UTF-8", "UTF-8"));
        assertTrue(cxAccess.createXsltDeleteNullTag(cx, deleteNull.getPath(), "UTF-8", "UTF-8"));
        assertTrue(cxAccess.createXsltXml2Csv(cx, xml2csv.getPath(), "UTF-8", "UTF-8"));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Each output must be well-formed XML whose root has the local name stylesheet; the
        // factory is namespace-aware, so getLocalName returns the name rather than null.
        for (File file : new File[] {csv2xml, deleteNull, xml2csv}) {
            Document doc = factory.newDocumentBuilder().parse(file);
            assertEquals("stylesheet", doc.getDocumentElement().getLocalName());
        }
        // the sorted stylesheet keeps the column's attribute and element templates
        String text = new String(java.nio.file.Files.readAllBytes(csv2xml.toPath()), "UTF-8");
        // name="id" comes from the @id column, and column[@name='c2'] comes from the sub/x column.
        assertTrue(text.contains("name=\"id\"") && text.contains("column[@name='c2']"));
        // No file with the .tmp suffix may remain beside the output after a successful write.
        assertFalse(new File(csv2xml.getPath() + ".tmp").exists());

        // The folder "missing" does not exist, so writing must fail, and the methods report it by
        // returning false rather than throwing.
        File missingDir = new File(tmp.getRoot(), "missing/out.xsl");
        assertFalse(cxAccess.createXsltCsv2Xml(cx, missingDir.getPath(), "UTF-8", "UTF-8"));
        assertFalse(cxAccess.createXsltXml2Csv(cx, missingDir.getPath(), "UTF-8", "UTF-8"));
    }
}
