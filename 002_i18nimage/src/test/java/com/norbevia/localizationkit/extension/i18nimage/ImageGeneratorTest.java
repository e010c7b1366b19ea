/*
 * Checks how ImageGenerator layers its settings, through an anonymous subclass that hands back
 * template and master properties directly instead of loading them.
 */
package com.norbevia.localizationkit.extension.i18nimage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class ImageGeneratorTest
{
    static Properties props(String... keyValues)
    {
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2)
            props.setProperty(keyValues[i], keyValues[i + 1]);
        return props;
    }

    @Test
    void settingsMergeDefaultThenTemplateThenCustomThenMaster() throws Exception
    {
        ImageGenerator generator = new ImageGenerator()
        {
            protected Properties getTemplateProperties(String template)
            {
                // Only the template named wide, chosen by the custom key template, yields
                // settings; any other name yields none.
                return "wide".equals(template) ? props("margin", "20", "legal.y", "150", "version.y", "70") : null;
            }

            protected Properties getMasterProperties()
            {
                return props("version.y", "90");
            }
        };
        generator.init(props("template", "wide", "legal.y", "160", "version.y", "60"));
        // Traced: type comes from the defaults, margin only from the template, legal.y 150 gives
        // way to the custom 160, and version.y goes template 70, custom 60, master 90, with the
        // master last and winning.
        assertEquals("png", generator.getProperty("type"));
        assertEquals("20", generator.getProperty("margin"));
        assertEquals("160", generator.getProperty("legal.y"));
        assertEquals("90", generator.getProperty("version.y"));
    }
}
