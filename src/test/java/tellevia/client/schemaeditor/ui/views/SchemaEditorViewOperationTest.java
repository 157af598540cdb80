/*
 * Tests SchemaEditorViewOperation, which applies each editing command to a MispSchema, names it
 * and keeps an undo and redo history. Each test takes a fresh schema from newSchema, which also
 * resets the history. It then issues op calls and checks the schema, the returned op code, and the
 * names of the steps that could be undone or redone. The boolean passed to isCanEditUndoRedo,
 * getEditUndoRedoOpName and editUndoRedo selects redo when true and undo when false.
 */
package tellevia.client.schemaeditor.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import tellevia.bus.processor.csv.MispSchema;
import tellevia.client.schemaeditor.Messages;

import org.junit.Test;

public class SchemaEditorViewOperationTest {

    /**
     * JUnit builds a new test instance for each method, so each test gets its own view and
     * history.
     */
    private SchemaEditorViewOperation operation = new SchemaEditorView().getOperation();

    /** Without the bundle the template cannot be found, so New gives the built-in default schema. */
    private MispSchema newSchema() {
        MispSchema schema = operation.makeNewSchemaFromTemplate("template/template.csv");
        // After reset the test expects no step to undo, as checked at the start of
        // undoRedoFollowsTheHistory.
        operation.reset(schema);
        return schema;
    }

    @Test
    public void newSchemaFallsBackToTheDefault() {
        MispSchema schema = newSchema();
        assertEquals(Messages.getString("DefaultMispSchema.0"), schema.getId());
        assertEquals("NewFeatureType", schema.getFeatureElement().getType());
        assertEquals("NewFeatureType", schema.getComplexType(0).getName());
    }

    @Test
    public void undoRedoFollowsTheHistory() {
        MispSchema schema = newSchema();
        int namespaces = schema.getNamespaceSize();
        assertFalse(operation.isCanEditUndoRedo(false));
        // Setting the ID to its current value returns OP_NONE and leaves the history empty.
        assertEquals(SchemaEditorViewOperation.OP_NONE, operation.opSchema(schema, SchemaEditorViewOperation.OP_SCHEMA_ID, schema.getId()));
        assertFalse(operation.isCanEditUndoRedo(false));

        assertEquals(SchemaEditorViewOperation.OP_NS_ADD, operation.opNamespace(schema, null, SchemaEditorViewOperation.OP_NS_ADD, null));
        operation.opSchema(schema, SchemaEditorViewOperation.OP_SCHEMA_ANNOTATION, "about");
        assertEquals("Change annotation", operation.getEditUndoRedoOpName(false));

        // Undo returns the schema as it was before the step, and the test continues on the
        // returned object; undoing the annotation restores "" and makes that step the one to redo.
        MispSchema undone = operation.editUndoRedo(false);
        assertEquals("", undone.getAnnotation());
        assertEquals("Change annotation", operation.getEditUndoRedoOpName(true));
        // The second undo removes the added namespace, which leaves nothing to undo.
        undone = operation.editUndoRedo(false);
        assertEquals(namespaces, undone.getNamespaceSize());
        assertFalse(operation.isCanEditUndoRedo(false));

        MispSchema redone = operation.editUndoRedo(true);
        assertEquals(namespaces + 1, redone.getNamespaceSize());
        assertEquals("Add namespace", operation.getEditUndoRedoOpName(false));
        // a new operation after an undo drops the steps that could be redone
        operation.opComplexType(redone, null, SchemaEditorViewOperation.OP_CT_ADD, null);
        assertFalse(operation.isCanEditUndoRedo(true));
        assertEquals("Add complex type", operation.getEditUndoRedoOpName(false));
    }

    @Test
    public void everyOperationHasAName() {
        // Loops over every code from OP_SCHEMA_ID to OP_SCHEMA_IMPORT_XSD, so the test relies on
        // the op codes being consecutive integers; an empty name or one starting with "!" fails.
        for (int op = SchemaEditorViewOperation.OP_SCHEMA_ID; op <= SchemaEditorViewOperation.OP_SCHEMA_IMPORT_XSD; op++) {
            String name = SchemaEditorViewOperation.getOpName(op);
            assertTrue("op " + op, name.length() > 0 && !name.startsWith("!"));
        }
    }

    @Test
    public void addedItemsGetFreeNamesAndDefaultTypes() {
        MispSchema schema = newSchema();
        MispSchema.MispSchemaComplexType ct = schema.getComplexType(0);
        // NewFeatureType is already taken, so added types get the next free numbered names.
        operation.opComplexType(schema, null, SchemaEditorViewOperation.OP_CT_ADD, null);
        operation.opComplexType(schema, null, SchemaEditorViewOperation.OP_CT_ADD, null);
        assertEquals("NewFeatureType1", schema.getComplexType(1).getName());
        assertEquals("NewFeatureType2", schema.getComplexType(2).getName());

        // -1 appends and 0 inserts at the front: attribute1 is added first, then attribute2 goes
        // before it, and both get the default type string.
        operation.opComplexType(schema, ct, SchemaEditorViewOperation.OP_CT_ATTR_ADD, Integer.valueOf(-1));
        operation.opComplexType(schema, ct, SchemaEditorViewOperation.OP_CT_ATTR_ADD, Integer.valueOf(0));
        assertEquals("attribute2", ct.getAttribute(0).getName());
        assertEquals("attribute1", ct.getAttribute(1).getName());
        assertEquals("string", ct.getAttribute(0).getType());

        operation.opComplexType(schema, ct, SchemaEditorViewOperation.OP_CT_ET_ADD, Integer.valueOf(-1));
        MispSchema.MispSchemaElement em = ct.getElement(ct.getElementSize() - 1);
        // OP_EM_NEW_CT creates a complex type with the next free name, NewFeatureType3, places it
        // last and sets it as the element's type.
        operation.opElement(schema, em, SchemaEditorViewOperation.OP_EM_NEW_CT, null);
        assertEquals("NewFeatureType3", em.getType());
        assertEquals(schema.getComplexTypeSize() - 1, em.findComplexType().getIndex());
    }

    @Test
    public void renamesUpdateTheReferences() {
        MispSchema schema = newSchema();
        MispSchema.MispSchemaComplexType ct = schema.getComplexType(0);
        // Renaming the feature type also rewrites the feature element's type reference.
        operation.opComplexType(schema, ct, SchemaEditorViewOperation.OP_CT_NAME, "RenamedType");
        assertEquals("RenamedType", schema.getFeatureElement().getType());

        MispSchema.MispSchemaNamespace ns = schema.getNamespace(0);
        operation.opComplexType(schema, ct, SchemaEditorViewOperation.OP_CT_ATTR_ADD, Integer.valueOf(-1));
        MispSchema.MispSchemaAttribute attr = ct.getAttribute(0);
        // The attribute's type uses the first namespace's prefix, so renaming that prefix to
        // "renamed" turns the type into renamed:Other.
        operation.opAttribute(schema, attr, SchemaEditorViewOperation.OP_ATTR_TYPE, ns.getPrefix() + ":Other");
        operation.opNamespace(schema, ns, SchemaEditorViewOperation.OP_NS_PREFIX, "renamed");
        assertEquals("renamed:Other", attr.getType());
    }
}
