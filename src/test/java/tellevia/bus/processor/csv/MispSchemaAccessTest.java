/*
 * Tests MispSchemaAccess by round trips and loads. A schema built in memory is written to CSV with
 * and without a version line and read back, and is written as XSD text, parsed with a Xerces DOM
 * and read back; each result must equal the original. Other tests load imports from an XSD
 * resource and from a generated .dfs file and check how imported types are named and prefixed.
 * They also check what happens after an import is deleted and when an import file is missing. The
 * bundled sample and template CSVs must validate with no message.
 */
package tellevia.bus.processor.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.xerces.parsers.DOMParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class MispSchemaAccessTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit 4 creates a new test-class instance for each test method, so this access object and
     * the temporary folder are never shared between tests.
     */
    private MispSchemaAccess access = new MispSchemaAccess();

    /** Namespaces, an import, root element/attribute, two complex types (one extending the other). */
    static MispSchema makeSchema() {
        MispSchema schema = new MispSchema();
        schema.setId("urn:test:schema");
        schema.setTargetNamespace("http://example.org/test");
        // The annotation holds the CSV separator, the quote, a CR LF break, a backslash and XML
        // special characters, so both round trips must quote and escape it correctly.
        schema.setAnnotation(",first \"line\", more\r\nsecond line \\ <&> 'x'");
        MispSchema.MispSchemaNamespace ns = schema.addNamespace();
        ns.setPrefix("gml");
        ns.setUri(Const.NS_GML_URI);
        ns = schema.addNamespace();
        ns.setPrefix("it");
        ns.setUri("http://example.org/importtypes");
        MispSchema.MispSchemaImport im = schema.addImport();
        im.setUri("http://example.org/importtypes");
        // The import location contains a comma, which is also the CSV separator used by the tests.
        im.setLocation("dir,x/import_types.xsd");
        schema.getFeatureElement().setName("TestFeature");
        schema.getFeatureElement().setType("TestFeatureType");
        MispSchema.MispSchemaElement note = schema.addRootElement();
        note.setName("note");
        note.setType("string");
        note.setIndexedFlg(true);
        MispSchema.MispSchemaAttribute lang = schema.addRootAttribute();
        lang.setName("lang");
        lang.setType("language");

        MispSchema.MispSchemaComplexType base = schema.addComplexType(null);
        base.setName("BaseType");
        MispSchema.MispSchemaAttribute attr = base.addAttribute(-1);
        attr.setName("id");
        attr.setType("string");
        attr.setIndexedFlg(true);
        attr = base.addAttribute(-1);
        attr.setName("lang");
        // This attribute is a reference with no type; its name matches the root attribute lang
        // declared above.
        attr.setFlgRef(true);
        MispSchema.MispSchemaElement em = base.addElement(-1);
        em.setName("code");
        em.setType("int");

        MispSchema.MispSchemaComplexType ft = schema.addComplexType(null);
        ft.setName("TestFeatureType");
        // TestFeatureType extends BaseType and is the type given to the feature element above.
        ft.setExtension("BaseType");
        em = ft.addElement(-1);
        em.setName("name");
        em.setType("string");
        em.setIndexedFlg(true);
        em = ft.addElement(-1);
        em.setName("tag");
        em.setType("string");
        em.setMinOccurs("0");
        em.setMaxOccurs("unbounded");
        em = ft.addElement(-1);
        em.setName("base");
        em.setType("BaseType");
        em.setMaxOccurs("3");
        em = ft.addElement(-1);
        em.setName("note");
        em.setMinOccurs("0");
        // This element is a reference with no type, naming the root element note.
        em.setFlgRef(true);
        return schema;
    }

    @Test
    public void csvSaveLoadRoundTrip() throws Exception {
        MispSchema schema = makeSchema();
        // On the first pass (cnt 0) the file is written with the version line, and the startsWith
        // check expects true; on the second pass it is written without it and the check expects
        // false.
        for (int cnt = 0; cnt < 2; cnt++) {
            boolean version = (cnt == 0);
            StringWriter sw = new StringWriter();
            access.saveSchemaToCsv(schema, sw, ',', '"', '#', version);
            assertEquals(version, sw.toString().startsWith("#version,"));
            MispSchema loaded = access.loadSchemaFromCsv(new StringReader(sw.toString()), ',', '"', '#');
            assertEquals(schema, loaded);
            // Complex type 0 is BaseType, whose attribute 1 is lang; complex type 1 is
            // TestFeatureType, whose element 3 is note. Both reference flags are checked directly.
            assertTrue(loaded.getComplexType(0).getAttribute(1).isFlgRef());
            assertTrue(loaded.getComplexType(1).getElement(3).isFlgRef());
        }
        // Input that holds only a comment line and a line not in schema form loads as null.
        assertEquals(null, access.loadSchemaFromCsv(new StringReader("#only a comment\nfoo,bar\n"), ',', '"', '#'));
    }

    @Test
    public void xsdOutputParseRoundTrip() throws Exception {
        MispSchema schema = makeSchema();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF-8");
        // The XML declaration is written by hand before outputXml, and its encoding matches the
        // writer so the parser decodes the bytes the same way.
        osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        MispSchemaAccess.outputXml(schema, osw, "");
        osw.flush();
        DOMParser parser = new DOMParser();
        parser.parse(new InputSource(new ByteArrayInputStream(bos.toByteArray())));
        MispSchema parsed = new MispSchema();
        access.parseSchema(parsed, parser.getDocument().getDocumentElement());
        assertEquals(schema, parsed);
        assertTrue(parsed.getComplexType(1).getElement(3).isFlgRef());
    }

    @Test
    public void loadImportSchema() throws Exception {
        // The resource is turned into a File so the import location can be resolved against a real
        // directory on disk.
        File xsd = new File(getClass().getResource("/tellevia/import_types.xsd").toURI());
        MispSchema schema = new MispSchema();
        // The schema's file path is placed next to import_types.xsd, so the relative location
        // below is resolved against that directory through getBaseDir.
        schema.setFilePath(new File(xsd.getParentFile(), "main.csv").getPath());
        MispSchema.MispSchemaImport im = schema.addImport();
        im.setLocation("import_types.xsd");
        // Loading the same import twice must still leave one namespace and two imported types, so
        // a repeated load adds no duplicates.
        for (int cnt = 0; cnt < 2; cnt++) {
            assertTrue(access.loadImportSchema(schema, im, schema.getBaseDir(), "UTF-8", true));
            assertEquals("", im.getLoadResult());
            assertEquals("http://example.org/importtypes", im.getUri());
            assertEquals(1, schema.getNamespaceSize());
            String prefix = schema.getNamespace(0).getPrefix();
            Object[] ext = schema.getComplexTypeArray(false, true);
            assertEquals(2, ext.length);
            // The imported ContactType is named with the namespace prefix assigned on load, and
            // its first element's type refers to the prefixed AddressType.
            MispSchema.MispSchemaComplexType ct = (MispSchema.MispSchemaComplexType) ext[1];
            assertEquals(prefix + ":ContactType", ct.getName());
            assertEquals(prefix + ":AddressType", ct.getElement(0).getType());
        }

        // a .dfs import (schema CSV)
        MispSchema types = access.loadSchemaFromXsd(xsd.getPath(), "UTF-8");
        // The .dfs file is the XSD's own types saved as a versioned CSV in the temporary folder,
        // which JUnit removes after the test.
        File dfs = tmp.newFile("types.dfs");
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(dfs), "UTF-8");
        access.saveSchemaToCsv(types, osw, ',', '"', '#', true);
        osw.close();
        MispSchema.MispSchemaImport im2 = schema.addImport();
        im2.setLocation(dfs.getPath());
        assertTrue(access.loadImportSchema(schema, im2, schema.getBaseDir(), "UTF-8", true));
        // Four types: two from the XSD import plus the same two loaded again from the .dfs import.
        assertEquals(4, schema.getComplexTypeArray(false, true).length);
        // deleting the first import renumbers the types left, so none is taken for a duplicate
        schema.delImport(0);
        Object[] left = schema.getComplexTypeArray(false, true);
        assertEquals(2, left.length);
        for (int cnt = 0; cnt < left.length; cnt++) {
            assertEquals("", ((MispSchema.MispSchemaComplexType) left[cnt]).validateName(false));
        }

        // A location that does not exist makes the load return false and leaves a non-empty
        // message in getLoadResult.
        MispSchema.MispSchemaImport missing = schema.addImport();
        missing.setLocation("no_such_file.xsd");
        assertFalse(access.loadImportSchema(schema, missing, schema.getBaseDir(), "UTF-8", true));
        assertTrue(missing.getLoadResult().length() > 0);
    }

    @Test
    public void sampleAndTemplateAreValidSchemas() throws Exception {
        File sample = new File(getClass().getResource("/tellevia/sample.csv").toURI());
        Reader reader = new InputStreamReader(new FileInputStream(sample), "UTF-8");
        MispSchema schema = access.loadSchemaFromCsv(reader, ',', '"', '#');
        reader.close();
        schema.setFilePath(sample.getPath());
        // Each import of the sample is resolved relative to the sample's directory before the
        // whole schema is validated.
        for (int cnt = 0; cnt < schema.getImportSize(); cnt++) {
            assertTrue(access.loadImportSchema(schema, schema.getImport(cnt), schema.getBaseDir(), "UTF-8", true));
        }
        assertEquals("", schema.validate(false));

        // The template comes from the classpath as a stream, so it has no file path and no imports
        // are loaded for it.
        reader = new InputStreamReader(getClass().getResourceAsStream("/template/template.csv"), "UTF-8");
        schema = access.loadSchemaFromCsv(reader, ',', '"', '#');
        reader.close();
        assertEquals("", schema.validate(false));
        assertEquals("NewFeature", schema.getFeatureElement().getName());
    }
}
