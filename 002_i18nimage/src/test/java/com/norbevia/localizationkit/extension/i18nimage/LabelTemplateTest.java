package com.norbevia.localizationkit.extension.i18nimage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class LabelTemplateTest
{
    static LabelTemplate legal(String... keyValues)
    {
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2)
            props.setProperty(keyValues[i], keyValues[i + 1]);
        return new LabelTemplate("legal", props, LabelTemplate.Style.PLAIN, Color.GRAY);
    }

    @Test
    void colourFallsBackFromTheLabelToTheGeneralSettingToTheDefault()
    {
        assertEquals(new Color(0x445566), legal("legal.color", "#445566", "color", "#112233").getColor());
        assertEquals(new Color(0x112233), legal("legal.color", "", "color", "#112233").getColor());
        assertEquals(Color.GRAY, legal("color", "").getColor());
    }

    @Test
    void fontIsTheFirstInstalledFamilyOfTheLabelOrTheGeneralList()
    {
        assertEquals("DejaVu Sans", legal("font", "No Such Font,DejaVu Sans,SansSerif").getFont("fr"));
        assertEquals("SansSerif", legal("legal.font", "SansSerif", "font", "DejaVu Sans").getFont("fr"));
        assertNull(legal("font", "No Such Font").getFont("fr"));
    }
}
