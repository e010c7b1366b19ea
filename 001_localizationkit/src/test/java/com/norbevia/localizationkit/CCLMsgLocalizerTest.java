/*
 * Runs CCLMsgLocalizer over a Fixture project to which setUp adds a French translation,
 * base_fr.xml. Generation runs in-process through procGenerate. Sync and validate runs that fail
 * end the program, so they run in a child JVM whose exit status and output are checked.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CCLMsgLocalizerTest extends FixtureTest
{
    @BeforeEach
    void setUp() throws Exception
    {
        f.write("src/base_fr.xml", Fixture.table(Fixture.MESSAGES));
    }

    @Test
    void generateFiltersTargetDirsPurgesListsAndPacksWithRelativeEntryNames() throws Exception
    {
        // The debug target dir has type Debug, which the default generate filter rejects, so
        // out/debug must not be created.
        f.write("src/base_ldkspec.xml", Fixture.spec("base", "<transformation process=\"BMF\"><targetDir dir=\"bin\"/>"
            + "<targetDir dir=\"debug\" type=\"Debug\"/></transformation>" + Fixture.TRANSFORMATIONS));
        f.write("out/stale.txt", "old");
        // The target is given relative to the working folder, yet pack entries must still come out
        // relative to the target, as in bin/base_fr.bmf.
        String relativeTarget = Paths.get("").toAbsolutePath().relativize(dir.resolve("out")).toString();

        assertTrue(f.localizer("-DTarget_Directory=" + relativeTarget, "-DPurge_Target_Directory=YES",
            "-DBDD_Packaging_File=" + f.path("bdd.txt"), "-DPackage_File=" + f.path("pack.zip")).procGenerate());

        assertFalse(f.exists("out/stale.txt") || f.exists("out/debug"));
        // The BDD packaging list must name the generated file by its real absolute path.
        assertTrue(f.read("bdd.txt").contains(dir.resolve("out/bin/base_fr.bmf").toRealPath().toString()));
        List<String> entries = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(f.path("pack.zip")))
        {
            for (ZipEntry entry : Collections.list(zip.entries()))
                entries.add(entry.getName());
        }
        Collections.sort(entries);
        // Sorted, the pack holds exactly one entry per transformation and target dir; the purged
        // stale.txt is absent.
        assertEquals("[bin/base_fr.bmf, java/base_fr.properties, xml/base_fr.xml, xml2/base_fr.xml]", entries.toString());
    }

    @Test
    void specsNamingOneMessageFileShareTheirTransformations() throws Exception
    {
        // A second spec naming the same baseName adds a bin2 target, so the BMF is written to both
        // folders.
        f.write("src/more_ldkspec.xml", Fixture.spec("base", "<transformation process=\"BMF\"><targetDir dir=\"bin2\"/></transformation>"));
        assertTrue(f.localizer().procGenerate());
        assertTrue(f.exists("out/bin/base_fr.bmf") && f.exists("out/bin2/base_fr.bmf"));
    }

    @Test
    void invalidSpecsAndMessageFilesAreReportedAndTheCommandExitsOne() throws Exception
    {
        // The custom transformation has no targetFileType, and sync must reject the spec and exit
        // 1 with a message naming it.
        f.write("src/base_ldkspec.xml", Fixture.spec("base", "<transformation process=\"custom\"><customOptions impl=\"X\" "
            + "targetFileExtension=\".x\"><properties/></customOptions><targetDir dir=\"x\"/></transformation>"));
        Fixture.Run run = Fixture.runChild(f.args("sync"));
        assertEquals(1, run.exit);
        assertTrue(run.out.contains("base_ldkspec.xml is not valid.") && run.out.contains("targetFileType"), run.out);

        f.write("src/base_ldkspec.xml", Fixture.spec("base", Fixture.TRANSFORMATIONS));
        // With the French file deleted, base_en.xml gets an element the schema rejects, so the
        // message file is what sync reports invalid.
        Files.delete(dir.resolve("src/base_fr.xml"));
        f.write("src/base_en.xml", Fixture.table(Fixture.MESSAGES.replace("</section></component>", "</section><bogus/></component>")));
        run = Fixture.runChild(f.args("sync"));
        assertEquals(1, run.exit);
        assertTrue(run.out.contains("base_en.xml is not valid."), run.out);
    }

    @Test
    void validateExitsOneWhenTheTranslationLacksAReferenceString() throws Exception
    {
        f.write("src/LDK/Ref/base_fr_REF.xml", Fixture.table(Fixture.MESSAGES));
        // The translation lacks bye while the reference keeps it, so validate must exit 1 naming
        // the missing string.
        f.write("src/base_fr.xml", Fixture.table(Fixture.MESSAGES.replace("<string name=\"bye\">Bye</string>", "")));
        Fixture.Run run = Fixture.runChild(f.args("validate"));
        assertEquals(1, run.exit);
        assertTrue(run.out.contains("Error: string 'bye' not found in section 'UI' of component 'APP'"), run.out);
    }
}
