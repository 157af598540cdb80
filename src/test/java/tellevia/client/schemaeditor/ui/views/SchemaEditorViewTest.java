/*
 * Drives SchemaEditorView through open, edit, save, undo, close, XSD export and XSD import on
 * copies of test resources. Each test makes its own views and files in a TemporaryFolder, which
 * copySample fills first. Several tests compare the schema of one view with another's to check
 * that a round trip keeps it. Undo state and the need-to-save flag are checked after each command.
 */
package tellevia.client.schemaeditor.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import tellevia.bus.processor.csv.MispSchema;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File and Edit commands of the view, without a display: the dialogs are left out by calling
 * the methods that take the file.
 */
public class SchemaEditorViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File sample;

    @Before
    public void copySample() throws Exception {
        for (String name : new String[] {"sample.csv", "import_types.xsd"}) {
            InputStream in = getClass().getResourceAsStream("/tellevia/" + name);
            Files.copy(in, new File(tmp.getRoot(), name).toPath());
            in.close();
        }
        sample = new File(tmp.getRoot(), "sample.csv");
    }

    @Test
    public void openEditSaveAndReopen() throws Exception {
        SchemaEditorView view = new SchemaEditorView();
        assertTrue(view.openFile(sample.getPath()));
        MispSchema schema = view.getCurrSchema();
        assertEquals("", schema.validate(false));
        assertEquals(2, schema.getComplexTypeArray(false, true).length);
        // A freshly opened file has nothing to save.
        assertFalse(view.isNeedSave());

        view.getOperation().opSchema(schema, SchemaEditorViewOperation.OP_SCHEMA_ID, "changed");
        assertTrue(view.isNeedSave());
        assertTrue(view.isCanEditUndoRedo(false));
        // The file is saved into a new subfolder, and reopening it from there must give an equal
        // schema.
        File saved = new File(tmp.newFolder("other"), "saved.csv");
        assertTrue(view.saveFile(saved.getPath()));
        assertFalse(view.isNeedSave());

        SchemaEditorView other = new SchemaEditorView();
        assertTrue(other.openFile(saved.getPath()));
        assertEquals(view.getCurrSchema(), other.getCurrSchema());
        assertEquals("", other.getCurrSchema().validate(false));

        // Undo restores the ID "sample", which differs from what was just saved, so the view needs
        // saving again.
        view.editUndoRedo(false);
        assertEquals("sample", view.getCurrSchema().getId());
        assertTrue(view.isNeedSave());
        // Closing also drops the history, so nothing is left to redo.
        view.closeFile();
        assertFalse(view.isOpened());
        assertFalse(view.isCanEditUndoRedo(true));
    }

    @Test
    public void openRefusesAFileThatIsNoSchema() throws Exception {
        SchemaEditorView view = new SchemaEditorView();
        File xsd = new File(tmp.getRoot(), "import_types.xsd");
        // openFile does not accept an XSD as a schema file, so it returns false and leaves the
        // view closed.
        assertFalse(view.openFile(xsd.getPath()));
        assertFalse(view.isOpened());
    }

    @Test
    public void exportedXsdImportsBackAsOneStep() throws Exception {
        SchemaEditorView view = new SchemaEditorView();
        view.openFile(sample.getPath());
        File xsd = new File(tmp.getRoot(), "exported.xsd");
        assertTrue(view.exportXsd(xsd.getPath()));

        SchemaEditorView other = new SchemaEditorView();
        // Import works on a new view that has no file opened.
        assertTrue(other.importXsd(xsd.getPath()));
        MispSchema imported = other.getCurrSchema();
        assertEquals("sample", imported.getId());
        assertEquals(view.getCurrSchema().getComplexTypeSize(), imported.getComplexTypeSize());
        // the import's location, relative to the XSD, is kept as an absolute path
        assertEquals(new File(tmp.getRoot(), "import_types.xsd").getPath(), imported.getImport(0).getLocation());
        assertEquals("", imported.validate(false));
        // The whole import is one history step, so a single undo returns to the empty ID the view
        // had before it.
        assertEquals("Import XSD", other.getEditUndoRedoOpName(false));
        other.editUndoRedo(false);
        assertEquals("", other.getCurrSchema().getId());
    }

    @Test
    public void importXsdReadsTheDeclaredEncoding() throws Exception {
        File xsd = new File(tmp.getRoot(), "sjis.xsd");
        // The declaration and the bytes both use Shift_JIS, so the non-ASCII annotation comes back
        // unchanged only if import decodes by the declared encoding.
        Files.write(xsd.toPath(), ("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\n"
            + "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" id=\"sjis\">"
            + "<xsd:annotation><xsd:documentation>\u5730\u7269\u30b9\u30ad\u30fc\u30de</xsd:documentation></xsd:annotation>"
            + "</xsd:schema>").getBytes("Shift_JIS"));
        SchemaEditorView view = new SchemaEditorView();
        assertTrue(view.importXsd(xsd.getPath()));
        assertEquals("\u5730\u7269\u30b9\u30ad\u30fc\u30de", view.getCurrSchema().getAnnotation());
    }
}
