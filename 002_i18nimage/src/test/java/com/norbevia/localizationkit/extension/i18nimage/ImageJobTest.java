/*
 * Runs the whole localizer from its command-line entry on a temporary source tree and checks the
 * PNG files the image generator writes. The sources are English, French and Arabic message files
 * plus a spec naming ImageGenerator as a custom transformation. After main returns, the French and
 * Arabic images are read back and probed pixel by pixel for where text and the logo land.
 */
package com.norbevia.localizationkit.extension.i18nimage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norbevia.localizationkit.CCLMsgLocalizer;

/** The image job: a custom transformation of a spec, run by the localizer. */
class ImageJobTest
{
    /**
     * The spec files its transformation under component APP and base name base, sets the image
     * base name splash, the version.msgId.parms value 2.1 and hasJavaLogo, and sends output to the
     * images folder.
     */
    static final String SPEC = "<messageFiles><messageFile baseName=\"base\" component=\"APP\"><transformations>"
        + "<transformation process=\"custom\"><customOptions impl=\"" + ImageGenerator.class.getName() + "\""
        + " targetFileExtension=\".png\" targetFileType=\"png\"><properties>"
        + "<entry key=\"baseName\">splash</entry><entry key=\"version.msgId.parms\">2.1</entry>"
        + "<entry key=\"hasJavaLogo\">true</entry></properties></customOptions>"
        + "<targetDir dir=\"images\"/></transformation></transformations></messageFile></messageFiles>";

    @TempDir
    Path dir;

    /**
     * Only the product text varies between locales; the version string carries one parameter.
     */
    static String messages(String product)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stringTable><component name=\"APP\">"
            + "<section name=\"UI\" type=\"Strings\"><string name=\"product\">" + product + "</string>"
            + "<string name=\"version\">Version <param index=\"1\"/></string>"
            + "<string name=\"legal\">Legal</string></section></component></stringTable>";
    }

    void write(String name, String text) throws Exception
    {
        Files.createDirectories(dir.resolve(name).getParent());
        Files.writeString(dir.resolve(name), text, StandardCharsets.UTF_8);
    }

    /** Whether a pixel darker than light grey lies in the band of rows y0..y1 between columns x0 and x1. */
    static boolean inked(BufferedImage image, int x0, int x1, int y0, int y1)
    {
        // Only the low byte, the blue channel, is read as darkness, and both ranges are half open.
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if ((image.getRGB(x, y) & 0xFF) < 0x80)
                    return true;
        return false;
    }

    @Test
    void eachLocaleGetsAnImageOfItsOwnTextRightToLeftForArabic() throws Exception
    {
        write("src/base_en.xml", messages("Product"));
        write("src/base_fr.xml", messages("W"));
        write("src/base_ar.xml", messages("W"));
        write("src/base_ldkspec.xml", SPEC);
        // The schema folder resolves against the working directory, so the test has to run from
        // its own module folder; only fr and ar are requested.
        CCLMsgLocalizer.main(new String[] {"devgenerate", "-DSource_Directory=" + dir.resolve("src"),
            "-DAlternate_Schema_Directory=" + new File("../001_localizationkit/schemas").getAbsolutePath(),
            "-DTarget_Directory=" + dir.resolve("out"), "-l", "fr,ar"});

        // Each output name joins the base name splash, the locale and the .png extension under the
        // images target folder.
        BufferedImage fr = ImageIO.read(dir.resolve("out/images/splash_fr.png").toFile());
        BufferedImage ar = ImageIO.read(dir.resolve("out/images/splash_ar.png").toFile());
        assertEquals(480, fr.getWidth());
        assertEquals(300, fr.getHeight());
        // The product line: baseline at margin 12 + y 40; "W" is one glyph wide.
        assertTrue(inked(fr, 12, 50, 25, 53));
        assertFalse(inked(fr, 60, 468, 25, 53));
        // Right-to-left text ends at the right margin.
        assertTrue(inked(ar, 458, 468, 25, 53));
        assertFalse(inked(ar, 0, 390, 25, 53));
        // The Java logo (40 x 24, light grey) stands in the bottom corner on the reading side's end.
        assertEquals(0xD0D0D0, fr.getRGB(480 - 12 - 20, 300 - 12 - 10) & 0xFFFFFF);
        assertEquals(0xD0D0D0, ar.getRGB(12 + 20, 300 - 12 - 10) & 0xFFFFFF);
        assertEquals(0xFFFFFF, fr.getRGB(12 + 20, 300 - 12 - 10) & 0xFFFFFF);
    }
}
