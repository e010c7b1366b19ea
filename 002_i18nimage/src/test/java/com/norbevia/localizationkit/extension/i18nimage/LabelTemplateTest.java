/*
 * Checks how LabelTemplate picks a label's colour and font from properties, with a label-specific
 * key such as legal.color beating the general one.
 */
package com.norbevia.localizationkit.extension.i18nimage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class LabelTemplateTest
{
    static LabelTemplate legal(String... keyValues)
    {
        // Every template here is named legal, plain and grey by default, so only the properties
        // change between cases.
        return new LabelTemplate("legal", ImageGeneratorTest.props(keyValues), LabelTemplate.Style.PLAIN, Color.GRAY);
    }

    @Test
    void colourFallsBackFromTheLabelToTheGeneralSettingToTheDefault()
    {
        assertEquals(new Color(0x445566), legal("legal.color", "#445566", "color", "#112233").getColor());
        // An empty label value counts as unset and falls through to the general key.
        assertEquals(new Color(0x112233), legal("legal.color", "", "color", "#112233").getColor());
        assertEquals(Color.GRAY, legal("color", "").getColor());
    }

    @Test
    void fontIsTheFirstInstalledFamilyOfTheLabelOrTheGeneralList()
    {
        // These results depend on DejaVu Sans being installed on the machine.
        assertEquals("DejaVu Sans", legal("font", "No Such Font,DejaVu Sans,SansSerif").getFont("fr"));
        assertEquals("SansSerif", legal("legal.font", "SansSerif", "font", "DejaVu Sans").getFont("fr"));
        assertNull(legal("font", "No Such Font").getFont("fr"));
    }
}
