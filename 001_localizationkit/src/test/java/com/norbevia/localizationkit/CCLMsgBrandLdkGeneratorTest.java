/*
 * Checks the brand spec generator both ways: when source and target are the same folder, execute
 * returns true, writes brand_ldkspec.xml naming base and leaves base_en.xml unchanged; when the
 * source folder does not exist, it returns false.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CCLMsgBrandLdkGeneratorTest extends FixtureTest
{
    @Test
    void aTargetEqualToTheSourceKeepsItsFilesAndAMissingSourceFails() throws Exception
    {
        String source = f.read("src/base_en.xml");
        assertTrue(new CCLMsgBrandLdkGenerator().execute(f.path("src"), f.path("src"), "en"));
        assertTrue(f.read("src/brand_ldkspec.xml").contains("baseName=\"base\""));
        assertEquals(source, f.read("src/base_en.xml"));

        assertFalse(new CCLMsgBrandLdkGenerator().execute(f.path("missing"), f.path("src"), "en"));
    }
}
