/*
 * Tests CCLMsgSyncTrans, which updates a translation from a new source and the previous reference.
 * setUp writes NEW as the source, OLD as the reference and TRANSLATED as the translation, and
 * points the log at sync.log. sync then passes the translation file as both input and output.
 * tearDown resets the log writer to null after each test.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CCLMsgSyncTransTest extends FixtureTest
{
    /**
     * OLD has keep and edit in section S, plus a GONE section with two strings. NEW gives keep
     * errorCode 2, rewrites edit and drops GONE.
     */
    static final String OLD = Fixture.table("<component name=\"C\"><section name=\"S\" type=\"Strings\">"
        + "<string name=\"keep\" errorCode=\"1\">Keep</string><string name=\"edit\">Old</string>"
        + "</section><section name=\"GONE\" type=\"Strings\"><string name=\"g1\">G1</string>"
        + "<string name=\"g2\">G2</string></section></component>");
    static final String NEW = Fixture.table("<component name=\"C\"><section name=\"S\" type=\"Strings\">"
        + "<string name=\"keep\" errorCode=\"2\">Keep</string><string name=\"edit\">New</string>"
        + "</section></component>");
    /**
     * keep is translated as Garder and marked translate=new; edit is translated as Vieux.
     */
    static final String TRANSLATED = OLD.replace(">Keep<", " translate=\"new\">Garder<").replace(">Old<", ">Vieux<");

    @BeforeEach
    void setUp() throws Exception
    {
        f.write("in.xml", NEW);
        f.write("ref.xml", OLD);
        f.write("trans.xml", TRANSLATED);
        new CCLMsgBase().createLogWriter(f.path("sync.log"));
    }

    @AfterEach
    void tearDown()
    {
        new CCLMsgBase().createLogWriter(null);
    }

    void sync(boolean forReview)
    {
        CCLMsgSyncTrans sync = new CCLMsgSyncTrans(null);
        sync.setForReview(forReview);
        sync.processSyncTran(f.path("in.xml"), f.path("ref.xml"), f.path("trans.xml"), f.path("trans.xml"));
    }

    @Test
    void unchangedStringsKeepTranslationAndMarkAndTakeTheNewAttributes() throws Exception
    {
        sync(false);
        String translation = f.read("trans.xml");
        // keep's English is unchanged, so it keeps its French and its mark but takes errorCode 2.
        // edit's English changed, so it gets the new text marked changed.
        assertTrue(translation.contains("<string name=\"keep\" errorCode=\"2\" translate=\"new\">Garder</string>"), translation);
        assertTrue(translation.contains("<string name=\"edit\" translate=\"changed\">New</string>"), translation);
        assertTrue(!translation.contains("GONE"), translation);
        assertTrue(f.read("sync.log").contains("2 string(s) removed from"));
        // Outside review mode, the reference becomes a copy of the new source.
        assertEquals(NEW, f.read("ref.xml"));
    }

    @Test
    void aSectionRemovedFromOneComponentGoesEvenWhereAnotherComponentKeepsItsName() throws Exception
    {
        String other = "<component name=\"D\"><section name=\"GONE\" type=\"Strings\"><string name=\"d\">D</string></section></component>";
        // Component D also has a section named GONE, and it must survive while C's goes; the log
        // still counts only g1 and g2 as removed.
        f.write("in.xml", NEW.replace("</stringTable>", other + "</stringTable>"));
        f.write("ref.xml", OLD.replace("</stringTable>", other + "</stringTable>"));
        f.write("trans.xml", TRANSLATED.replace("</stringTable>", other + "</stringTable>"));
        sync(false);
        String translation = f.read("trans.xml");
        assertTrue(!translation.contains("g1") && translation.contains("<string name=\"d\">D</string>"), translation);
        assertTrue(f.read("sync.log").contains("2 string(s) removed from"));
    }

    @Test
    void reviewModeHandsTheReferenceTheTranslationAsItWas() throws Exception
    {
        sync(true);
        // In review mode, the reference becomes the translation as it was before the sync.
        assertEquals(TRANSLATED, f.read("ref.xml"));
        assertTrue(f.read("trans.xml").contains("translate=\"changed\">New<"));
    }

    @Test
    void aTranslationWithoutItsReferenceAborts() throws Exception
    {
        f.write("src/base_fr.xml", Fixture.table(Fixture.MESSAGES));
        Fixture.Run run = Fixture.runChild(f.args("sync"));
        assertEquals(1, run.exit, run.out);
        assertTrue(run.out.contains("base_fr_REF.xml not found."), run.out);
    }
}
