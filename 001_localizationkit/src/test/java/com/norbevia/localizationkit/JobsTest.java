/*
 * Runs each command the way a user does, mostly through CCLMsgLocalizer.main on a fresh Fixture,
 * then checks the files and log it leaves. Commands build on each other: sync creates the
 * reference and a marked translation, clean strips the marks, generate and devgenerate write
 * targets. Delta extraction and merging move changed strings through a side file. Runs that must
 * exit 1, and the one that needs its own class path, use a child JVM.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** One test a job, run as a user runs it. */
class JobsTest extends FixtureTest
{
    @Test
    void syncCopiesTheSourceThenMarksAddedAndChangedStringsAndDropsRemovedOnes() throws Exception
    {
        CCLMsgLocalizer.main(f.args("sync"));
        assertTrue(f.read("src/LDK/Ref/base_fr_REF.xml").contains("Welcome to the café."));
        // Splitting on the mark gives one more piece than there are marks, hence the minus one.
        assertEquals(3, f.read("src/base_fr.xml").split("translate=\"new\"").length - 1);

        // The new source edits welcome, drops bye and adds hello, so the log must count one string
        // of each kind.
        f.write("src/base_en.xml", Fixture.table(Fixture.MESSAGES.replace("the café", "our café")
            .replace("<string name=\"bye\">Bye</string>", "<string name=\"hello\">Hello</string>")));
        CCLMsgLocalizer.main(f.args("sync"));

        String translation = f.read("src/base_fr.xml");
        assertTrue(translation.contains("<string name=\"welcome\" translate=\"changed\">Welcome to our café.</string>"));
        assertTrue(translation.contains("<string name=\"hello\" translate=\"new\">Hello</string>"));
        assertFalse(translation.contains("bye"));
        String log = f.read("log.txt");
        assertTrue(log.contains("1 string(s) added to"), log);
        assertTrue(log.contains("1 string(s) removed from"), log);
        assertTrue(log.contains("1 string(s) changed in"), log);
    }

    @Test
    void validateFailsWhileMarksRemainAndPassesOnceTheyAreGone() throws Exception
    {
        CCLMsgLocalizer.main(f.args("sync"));
        Fixture.Run run = Fixture.runChild(f.args("validate"));
        assertEquals(1, run.exit);
        // After sync every string is still marked new, so validate exits 1 and names notFound.
        assertTrue(run.out.contains("String notFound is marked translate=\"new\" in section ERR of component APP"), run.out);

        // Once the marks are removed by hand, the same validate passes in-process and logs
        // success.
        f.write("src/base_fr.xml", f.read("src/base_fr.xml").replace(" translate=\"new\"", ""));
        CCLMsgLocalizer.main(f.args("validate"));
        assertTrue(f.read("log.txt").contains("All message files are ready."));
    }

    @Test
    void cleanRemovesTheTranslateMarks() throws Exception
    {
        CCLMsgLocalizer.main(f.args("sync"));
        CCLMsgLocalizer.main(f.args("clean"));
        String translation = f.read("src/base_fr.xml");
        assertFalse(translation.contains("translate="));
        assertTrue(translation.contains("<string name=\"bye\">Bye</string>"));
    }

    @Test
    void generateWritesEveryTransformationIntoEveryTargetDir() throws Exception
    {
        CCLMsgLocalizer.main(f.args("sync"));
        CCLMsgLocalizer.main(f.args("clean"));
        CCLMsgLocalizer.main(f.args("generate"));

        String bmf = new String(Files.readAllBytes(dir.resolve("out/bin/base_fr.bmf")), StandardCharsets.UTF_8);
        // The BMF holds the prefixed error string with its param rewritten to {0}, followed by a
        // NUL byte.
        assertTrue(bmf.contains("APP-ERR-0001 File {0} was not found.\0"));
        assertTrue(f.exists("out/xml/base_fr.xml") && f.exists("out/xml2/base_fr.xml"));
        // The properties output escapes é as a Unicode escape.
        assertTrue(f.read("out/java/base_fr.properties").contains("welcome=Welcome to the caf\\u00e9."));
    }

    @Test
    void devgenerateGeneratesWithoutValidating() throws Exception
    {
        CCLMsgLocalizer.main(f.args("sync"));
        // The marks left by sync make validation fail, yet devgenerate still writes the BMF.
        assertFalse(f.localizer().procValidate());
        CCLMsgLocalizer.main(f.args("devgenerate"));
        assertTrue(f.exists("out/bin/base_fr.bmf"));
    }

    @Test
    void brandSpecCollectsBrandMessageFilesWithTheirFilesAndScripts() throws Exception
    {
        // other's spec loses containsBrand, so only base is collected, and its message file and
        // script are copied into out.
        f.write("src/other_ldkspec.xml", Fixture.spec("other", Fixture.TRANSFORMATIONS).replace(" containsBrand=\"true\"", ""));
        Files.copy(new File(Fixture.SCHEMAS, "CCLXmlToProperties.xslt").toPath(), dir.resolve("src/CCLXmlToProperties.xslt"));
        Files.createDirectories(dir.resolve("out"));

        CCLMsgLocalizer.main(f.args("genbrandldkspec"));
        String brand = f.read("out/brand_ldkspec.xml");
        assertTrue(brand.contains("baseName=\"base\"") && !brand.contains("baseName=\"other\""), brand);
        assertTrue(f.exists("out/base_en.xml") && f.exists("out/CCLXmlToProperties.xslt"));

        Files.delete(dir.resolve("out/brand_ldkspec.xml"));
        // The generator's own main, given the same arguments, writes the same spec.
        CCLMsgBrandLdkGenerator.main(f.args("genbrandldkspec"));
        assertTrue(f.read("out/brand_ldkspec.xml").contains("baseName=\"base\""));
    }

    @Test
    void withoutCommandOrWithAnUnknownOneTheProgramExitsOne() throws Exception
    {
        // Without a command word, usage is printed and the exit status is 1.
        Fixture.Run usage = Fixture.runChild("-DTarget_Directory=" + f.path("out"), "-l", "fr");
        assertEquals(1, usage.exit);
        assertTrue(usage.out.contains("Usage: CCLMsgLocalizer <command>"));

        Fixture.Run bogus = Fixture.runChild(f.args("bogus"));
        assertEquals(1, bogus.exit);
        assertTrue(bogus.out.contains("Unknown command <bogus> is specified."));
    }

    @Test
    void withoutOptionsTheConfigurationComesFromTheBundleOnTheClassPath() throws Exception
    {
        // Without command-line settings, configuration comes from
        // config/LocalizationConfig.properties. The child's class path is extended with that
        // folder, and the sync must create base_de.xml and log to bundle.log.
        f.write("config/LocalizationConfig.properties", "Source_Directory=" + f.path("src")
            + "\nAlternate_Schema_Directory=" + Fixture.SCHEMAS + "\nTarget_Directory=" + f.path("out")
            + "\nTarget_Locale_List=de\nLog_File=" + f.path("bundle.log") + "\n");
        Fixture.Run run = Fixture.java(System.getProperty("java.class.path") + File.pathSeparator + f.path("config"),
            CCLMsgLocalizer.class.getName(), "sync");
        assertEquals(0, run.exit, run.out);
        assertTrue(f.exists("src/base_de.xml"));
        assertTrue(f.read("bundle.log").contains("***** sync - "));
    }

    @Test
    void extractedDeltaHoldsTheMarkedStringsAndMergesBackInPlace() throws Exception
    {
        CCLMsgLocalizer.main(f.args("sync"));
        CCLMsgLocalizer.main(f.args("clean"));
        // After clean, only welcome changes, so the second sync marks just that string.
        f.write("src/base_en.xml", Fixture.table(Fixture.MESSAGES.replace("the café", "our café")));
        CCLMsgLocalizer.main(f.args("sync"));

        // The delta holds only marked strings: welcome, not bye and not the error message.
        f.localizer().procExtractDelta();
        String delta = f.read("src/base_fr_DELTA.xml");
        assertTrue(delta.contains("Welcome to our café.") && !delta.contains("Bye") && !delta.contains("notFound"), delta);

        f.write("src/base_fr_DELTA.xml", delta.replace("Welcome to our café.", "Bienvenue."));
        f.localizer().procMergeDelta();
        String translation = f.read("src/base_fr.xml");
        // Merging puts the translated text back in welcome's place, before bye, replacing the
        // English.
        assertTrue(translation.indexOf("Bienvenue.") > 0 && translation.indexOf("Bienvenue.") < translation.indexOf("Bye"), translation);
        assertFalse(translation.contains("our café"));
    }
}
