/*
 * Tests CCLMsgFile, which validates a message file against the CCLMessageFile schema and turns it
 * into a list of CCLMsgString items. Parsing cases call ParseCCLMsg and getLocalization directly.
 * Cases that abort instead write a one-component base_en.xml into a fresh Fixture per case and run
 * devgenerate in a child JVM.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CCLMsgFileTest extends FixtureTest
{
    static final String SCHEMA = Fixture.SCHEMAS + "/CCLMessageFile.xsd";

    @Test
    void paramsBecomeMessageFormatCodesByTypeAndIndex() throws Exception
    {
        f.write("params.xml", Fixture.table("<component name=\"C\"><section name=\"S\" type=\"Strings\">"
            + "<string name=\"a\">At <param index=\"2\" type=\"shortTime\"/> on <param index=\"1\" type=\"longDate\"/>"
            + " <param index=\"3\"/> has <param index=\"4\" type=\"integer\"/> file's</string>"
            + "<string name=\"b\">it's plain</string></section></component>"));
        List items = new CCLMsgFile(SCHEMA).ParseCCLMsg(f.path("params.xml"));
        // Each param index drops by one, and the types shortTime, longDate and integer become
        // time,short, date,long and number,integer; an untyped param keeps just the index. The
        // apostrophe is doubled in a, but not in b, which has no params.
        assertEquals("At {1,time,short} on {0,date,long} {2} has {3,number,integer} file''s", ((CCLMsgString)items.get(0)).getMsgString());
        assertEquals("it's plain", ((CCLMsgString)items.get(1)).getMsgString());
    }

    @Test
    void aFileThatFailsValidationGivesNoListAndNoLocalization() throws Exception
    {
        f.write("bad.xml", Fixture.table("<component name=\"C\"><bogus/></component>"));
        assertNull(new CCLMsgFile(SCHEMA).ParseCCLMsg(f.path("bad.xml")));
        assertNull(new CCLMsgFile(SCHEMA).getLocalization(f.path("bad.xml")));
        // A valid file gives its localization value, here Product Locale for the default
        // base_en.xml.
        assertEquals("Product Locale", new CCLMsgFile(SCHEMA).getLocalization(f.path("src/base_en.xml")));
    }

    @Test
    void badParamsNamesAndMissingErrorCodesAbortTheGeneration() throws Exception
    {
        // Each pair is a bad component body and a fragment of its expected error. The cases cover
        // an index past 10, a non-numeric or missing index, an unknown type, a Messages string
        // without errorCode, an unnamed string, and two equal names whose hash codes collide.
        String[][] cases = {
            {"<section name=\"S\"><string name=\"a\" errorCode=\"1\">x <param index=\"11\"/></string></section>", "it must lie between 1 and 10"},
            {"<section name=\"S\"><string name=\"a\" errorCode=\"1\">x <param index=\"one\"/></string></section>", "is not an integer"},
            {"<section name=\"S\"><string name=\"a\" errorCode=\"1\">x <param/></string></section>", "has no index"},
            {"<section name=\"S\"><string name=\"a\" errorCode=\"1\">x <param index=\"1\" type=\"String\"/></string></section>", "Unknown param type"},
            {"<section name=\"S\" type=\"Messages\"><string name=\"a\">x</string></section>", "has no errorCode"},
            {"<section name=\"S\" type=\"Strings\"><string>x</string></section>", "has no name or id"},
            {"<section name=\"S\" type=\"Strings\"><string name=\"a\">x</string><string name=\"a\">y</string></section>", "Duplicate hash code for the string C/S/a in"},
        };
        for (int i = 0; i < cases.length; i++)
        {
            Fixture caseFixture = new Fixture(dir.resolve("case" + i));
            caseFixture.write("src/base_en.xml", Fixture.table("<component name=\"C\">" + cases[i][0] + "</component>"));
            Fixture.Run run = Fixture.runChild(caseFixture.args("devgenerate", "-l", "en"));
            assertEquals(1, run.exit, run.out);
            assertTrue(run.out.contains(cases[i][1]), run.out);
        }
    }
}
