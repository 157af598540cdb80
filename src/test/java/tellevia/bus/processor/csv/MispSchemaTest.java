/*
 * Tests MispSchema validation of root elements and occurrence values, and checks that
 * nonPositiveInteger counts as a built-in type both in the code and in the editor's settings file.
 * Both tests start from MispSchemaAccessTest.makeSchema.
 */
package tellevia.bus.processor.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

public class MispSchemaTest {

    /**
     * Each message from validate ends in MispSchema.LF, so the expected text for several errors is
     * built by joining msg results.
     */
    private static String msg(String key) {
        return MispSchemaMessages.getString(key) + MispSchema.LF;
    }

    @Test
    public void elementChecks() {
        MispSchema schema = MispSchemaAccessTest.makeSchema();
        // a root element besides the feature element has no parent type
        MispSchema.MispSchemaElement note = schema.getRootElement(1);
        assertEquals("", note.validate(false));
        // Giving a second root element the feature element's name yields MispSchema.12.
        note.setName(schema.getFeatureElement().getName());
        assertEquals(msg("MispSchema.12"), note.validate(false));

        MispSchema.MispSchemaElement em = schema.getComplexType(1).getElement(0);
        em.setMinOccurs("");
        em.setMaxOccurs("");
        // Empty minOccurs and empty maxOccurs each add one MispSchema.6 line.
        assertEquals(msg("MispSchema.6") + msg("MispSchema.6"), em.validate(false));
    }

    @Test
    public void nonPositiveIntegerIsBuiltIn() throws Exception {
        MispSchema schema = MispSchemaAccessTest.makeSchema();
        MispSchema.MispSchemaElement em = schema.getComplexType(1).getElement(0);
        em.setType("nonPositiveInteger");
        schema.getComplexType(0).getAttribute(0).setType("nonPositiveInteger");
        assertEquals("", em.validate(false) + schema.getComplexType(0).getAttribute(0).validate(false));
        // the lists of the settings file the program reads at start
        Properties props = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/schemaeditor.properties")) {
            props.load(in);
        }
        for (String key : new String[] {"schemaeditor.element.builtindatatype", "schemaeditor.attribute.builtindatatype"}) {
            // Wrapping the list in commas matches whole entries only, including the first and
            // last: ",a,nonPositiveInteger," contains ",nonPositiveInteger," but
            // ",nonPositiveIntegerX," does not.
            assertTrue(key, ("," + props.getProperty(key) + ",").contains(",nonPositiveInteger,"));
        }
    }
}
