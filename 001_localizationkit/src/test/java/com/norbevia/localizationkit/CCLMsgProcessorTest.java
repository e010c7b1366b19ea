/*
 * Checks what generate writes for particular locales and transformation kinds. translate writes
 * the sample messages into base_<locale>.xml under src; each test then generates in-process and
 * looks for the expected files under out.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CCLMsgProcessorTest extends FixtureTest
{
    void translate(String... locales) throws Exception
    {
        for (String locale : locales)
            f.write("src/base_" + locale + ".xml", Fixture.table(Fixture.MESSAGES));
    }

    @Test
    void twinLanguagesAndEnglishPropertiesGetExtraCopiesInEveryTargetDir() throws Exception
    {
        // The locales in, iw and nb must also be written under the names id, he and no. English
        // also gets a base.properties with no locale. All of these must appear in both java and
        // java2.
        translate("in", "iw", "nb");
        f.write("src/base_ldkspec.xml", Fixture.spec("base", Fixture.TRANSFORMATIONS.replace("<targetDir dir=\"java\"/>",
            "<targetDir dir=\"java\"/><targetDir dir=\"java2\"/>")));
        assertTrue(f.localizer("-l", "en,in,iw,nb").procGenerate());

        for (String name : new String[] {"base_en", "base", "base_in", "base_id", "base_iw", "base_he", "base_nb", "base_no"})
            assertTrue(f.exists("out/java/" + name + ".properties") && f.exists("out/java2/" + name + ".properties"), name);
        // The twin names must also appear for the BMF target and for the second Copy target, not
        // only for properties.
        for (String name : new String[] {"base_id", "base_he", "base_no"})
            assertTrue(f.exists("out/bin/" + name + ".bmf") && f.exists("out/xml2/" + name + ".xml"), name);
    }

    @Test
    void propertiesTakeTheUnnormalizedLocaleAndOtherTargetsTheNormalizedOne() throws Exception
    {
        // The translation file uses the normalized zh-cn while the locale is given as zh_CN.
        // Properties output takes zh_CN, and the BMF and Copy outputs take zh-cn.
        translate("zh-cn");
        assertTrue(f.localizer("-l", "zh_CN").procGenerate());
        assertTrue(f.exists("out/java/base_zh_CN.properties"));
        assertTrue(f.exists("out/bin/base_zh-cn.bmf") && f.exists("out/xml/base_zh-cn.xml"));
    }

    @Test
    void otherScriptsWriteTextOrXmlByTargetTypeAndExtension() throws Exception
    {
        translate("fr");
        f.write("src/names.xslt", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"//string\">"
            + "<xsl:value-of select=\"@name\"/>;</xsl:for-each></xsl:template></xsl:stylesheet>");
        f.write("src/table.xslt", Fixture.COUNT_XSLT);
        // There are four xslt forms: a text script whose extension has no dot, an XML-output
        // script with a dotted extension, the bundled properties script under a new extension, and
        // a process named by its script. As the expected out/n/base_fr shows, that last file gets
        // no extension.
        f.write("src/base_ldkspec.xml", Fixture.spec("base",
            "<transformation process=\"xslt\"><xsltOptions script=\"names.xslt\" targetFileExtension=\"txt\"/><targetDir dir=\"t\"/></transformation>"
            + "<transformation process=\"xslt\"><xsltOptions script=\"table.xslt\" targetFileType=\"XML\" targetFileExtension=\".names\"/><targetDir dir=\"x\"/></transformation>"
            + "<transformation process=\"xslt\"><xsltOptions script=\"CCLXmlToProperties.xslt\" targetFileExtension=\"msg\"/><targetDir dir=\"p\"/></transformation>"
            + "<transformation process=\"names.xslt\"><targetDir dir=\"n\"/></transformation>"));
        assertTrue(f.localizer().procGenerate());

        assertEquals("notFound;welcome;bye;", f.read("out/t/base_fr.txt"));
        assertEquals("notFound;welcome;bye;", f.read("out/n/base_fr"));
        assertTrue(f.read("out/x/base_fr.names").contains("<names count=\"3\"/>"));
        assertTrue(f.read("out/p/base_fr.msg").contains("welcome=Welcome to the café."));
    }
}
