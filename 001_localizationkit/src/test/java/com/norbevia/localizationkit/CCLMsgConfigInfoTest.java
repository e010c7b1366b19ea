/*
 * Tests how CCLMsgConfigInfo turns a command line into Properties and how the configuration built
 * from them answers filter questions. Static processCommandLine fills a Properties object and a
 * list of leftover words; config wraps those properties in a CCLPropertyBundle to build the
 * configuration. Option errors end the program, so those cases run main in a child JVM and check
 * only its exit status.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class CCLMsgConfigInfoTest extends FixtureTest
{
    /**
     * Source, target and locale fr are always supplied first, so each filter case adds only the
     * setting it examines.
     */
    static CCLMsgConfigInfo config(String... options)
    {
        Properties props = new Properties();
        List<String> args = new ArrayList<String>(Arrays.asList("-DSource_Directory=src", "-DTarget_Directory=out", "-l", "fr"));
        args.addAll(Arrays.asList(options));
        CCLMsgConfigInfo.processCommandLine(args.toArray(new String[0]), new ArrayList(), props);
        return new CCLMsgConfigInfo(new CCLPropertyBundle(props));
    }

    @Test
    void commandLineGivesPropertiesLocalesSpecsAndDefaults()
    {
        Properties props = new Properties();
        List files = new ArrayList();
        String specs = dir.resolve("specs").toString();
        // -Da=b=c splits at the first equals sign only, and a bare -D takes the next word as a
        // name with an empty value. Spaced and glued -l both add a locale, and so do spaced and
        // glued -s. The folder of the -s spec paths becomes the source folder, and their file
        // names are listed. The plain word sync goes to the files list.
        CCLMsgConfigInfo.processCommandLine(new String[] {"-Da=b=c", "-D", "flag", "-l", "fr", "-lde",
            "-s", specs + "/x_ldkspec.xml", "-s" + specs + "/y_ldkspec.xml", "sync"}, files, props);

        assertEquals("b=c", props.getProperty("a"));
        assertEquals("", props.getProperty("flag"));
        assertEquals("fr,de", props.getProperty("Target_Locale_List"));
        assertEquals(specs, props.getProperty("Source_Directory"));
        assertEquals("x_ldkspec.xml,y_ldkspec.xml", props.getProperty("Specification_List"));
        // The reference folder is derived as LDK/Ref under the source folder, joined with the
        // platform separator.
        assertEquals(specs + File.separator + "LDK/Ref", props.getProperty("Reference_Directory"));
        assertEquals(specs, props.getProperty("Synchronization_Directory"));
        assertEquals("NO", props.getProperty("Purge_Target_Directory"));
        assertEquals(Arrays.asList("sync"), files);
    }

    @Test
    void optionErrorsExitWithStatusOne() throws Exception
    {
        // Each case must exit 1: -D with nothing after it, an empty locale, two specs in different
        // folders, an unknown option, and a locale script that does not exist.
        String[][] cases = {
            {"-D"},
            {"-l", ""},
            {"-s", "a/x_ldkspec.xml", "-s", "b/y_ldkspec.xml"},
            {"-x"},
            {"-L", dir.resolve("missing.sh").toString()},
        };
        for (String[] args : cases)
            assertEquals(1, Fixture.runChild(args).exit, String.join(" ", args));
    }

    @Test
    void aLocaleScriptGivesTheProductLocalesOfTheRun() throws Exception
    {
        // The script prints fr for -c and otherwise ja and a tab-indented ko; the expected value
        // ja ko shows the lines are trimmed and joined with a space.
        f.write("locales.sh", "if [ \"$1\" = -c ]; then echo fr; else printf 'ja\\n\\tko\\n'; fi\n");
        f.write("src/base_ja.xml", Fixture.table(Fixture.MESSAGES));
        f.write("src/base_ko.xml", Fixture.table(Fixture.MESSAGES));
        Properties props = new Properties();
        CCLMsgConfigInfo.processCommandLine(new String[] {"-L", f.path("locales.sh")}, new ArrayList(), props);
        assertEquals("fr", props.getProperty("Content Locale"));
        assertEquals("ja ko", props.getProperty("Product Locale"));

        assertTrue(f.localizer("-L", f.path("locales.sh")).procGenerate());
        assertTrue(f.exists("out/bin/base_ja.bmf") && f.exists("out/bin/base_ko.bmf"));
    }

    @Test
    void localesAreNormalizedOneWayAndBackTheOther()
    {
        // Normalizing lower-cases, trims, turns the underscore into a hyphen and drops empty
        // entries; unnormalizing upper-cases the part after the hyphen and leaves a bare language
        // unchanged.
        assertEquals(Arrays.asList("fr-fr", "de"), CCLMsgConfigInfo.parseTargetLocale("fr_FR,, DE", ","));
        assertEquals("zh-cn", CCLMsgConfigInfo.normalizeLocale("zh_CN"));
        assertEquals("zh_CN", CCLMsgConfigInfo.unNormalizeLocale("zh-cn"));
        assertEquals("fr", CCLMsgConfigInfo.unNormalizeLocale("fr"));
    }

    @Test
    void generateAndLocalizationFiltersFollowTheirSettings()
    {
        CCLMsgConfigInfo release = config();
        // By default only null or release builds pass, and product locale files localize while
        // Brand ones do not; All and None widen these, and matching ignores case.
        assertTrue(release.allowGenerate(null) && release.allowGenerate("release"));
        assertFalse(release.allowGenerate("Debug"));
        assertTrue(config("-DGenerate=All").allowGenerate("Debug"));
        assertFalse(config("-DGenerate=Debug").allowGenerate(null));

        assertTrue(release.allowLocalization("product locale"));
        assertFalse(release.allowLocalization("Brand"));
        assertTrue(config("-DLocalization_Filter=None").allowLocalization("Brand"));
        assertTrue(config("-DLocalization_Filter=Brand").allowLocalization("brand"));
    }
}
