package com.norbevia.localizationkit.extension.i18nimage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LabelTest
{
    @TempDir
    Path dir;

    /** Top and bottom row of the dark pixels of the label text drawn alone. */
    int[] rowsOf(String text) throws Exception
    {
        // The label is product at size 40, placed at y 100, in DejaVu Sans, and is written for
        // locale en.
        Properties props = new Properties();
        props.setProperty("font", "DejaVu Sans");
        props.setProperty("product.size", "40");
        props.setProperty("product.y", "100");
        Label label = new Label(new LabelTemplate("product", props, LabelTemplate.Style.PLAIN, Color.BLACK));
        label.setText(text);
        RootImage root = new RootImage("png", "images/splash.png", 0);
        root.add(label);
        root.save("en", dir.resolve("label.png").toString());
        BufferedImage image = ImageIO.read(dir.resolve("label.png").toFile());
        // If no pixel is dark, top stays Integer.MAX_VALUE and bottom stays -1.
        int top = Integer.MAX_VALUE, bottom = -1;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xFF) < 0x80)
                {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
        return new int[] {top, bottom};
    }

    @Test
    void registeredAndCopyrightSignsAreRaisedAndSmaller() throws Exception
    {
        int[] letter = rowsOf("O");
        for (String sign : new String[] {"\u00ae", "\u00a9"})
        {
            int[] rows = rowsOf(sign);
            // A sign's bottom row must end more than 8 rows above the bottom of O, and its height
            // must stay under 80 percent of the height of O.
            assertTrue(rows[1] < letter[1] - 8, sign + " sits on the baseline");
            assertTrue(rows[1] - rows[0] < (letter[1] - letter[0]) * 0.8, sign + " is full size");
        }
    }
}
