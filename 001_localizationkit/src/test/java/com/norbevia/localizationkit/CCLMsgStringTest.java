/*
 * Tests CCLMsgString, one message item: its hash code, its sort order and how setMsgString shapes
 * the text. The item helper fills a bare instance through setters, and getHashCode, getMsgString
 * and getMsgStringUTF8Length read back values derived from those fields.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class CCLMsgStringTest
{
    static CCLMsgString item(String comp, String sect, String type, String name, String errorCode)
    {
        CCLMsgString item = new CCLMsgString();
        item.setCompName(comp);
        item.setSectName(sect);
        item.setSectType(type);
        item.setMsgName(name);
        item.setMsgErrCode(errorCode);
        return item;
    }

    @Test
    void hashKeepsComponentAndSectionAboveTheLowTwentyBitsAndTheNameInThem()
    {
        // The expected hash holds 131 above the low twenty bits and 6306 in them. The next lines
        // show that the high part depends only on component and section and the low part only on
        // the name. A null part gives -1.
        assertEquals((131L << 20) | 6306, CCLMsgString.genHashCode("A", "B", "ab"));
        assertEquals(CCLMsgString.genHashCode("A", "B", "x") >> 20, CCLMsgString.genHashCode("A", "B", "y") >> 20);
        assertEquals(CCLMsgString.genHashCode("A", "B", "x") & 0xFFFFF, CCLMsgString.genHashCode("C", "D", "x") & 0xFFFFF);
        assertEquals(-1, CCLMsgString.genHashCode("A", null, "x"));
        // Padding around component, section and name does not change the hash, so the parts are
        // trimmed first.
        assertEquals(CCLMsgString.genHashCode("A", "B", "ab"), item(" A ", "B ", "Strings", " ab", null).getHashCode());
    }

    @Test
    void itemsSortByHashCode()
    {
        List<CCLMsgString> items = new ArrayList<CCLMsgString>();
        for (String name : new String[] {"zeta", "alpha", "mid", "b"})
            items.add(item("APP", "UI", "Strings", name, null));
        Collections.sort(items);
        for (int i = 1; i < items.size(); i++)
            assertEquals(-1, Long.signum(items.get(i - 1).getHashCode() - items.get(i).getHashCode()));
    }

    @Test
    void messagesSectionsGetThePrefixAndWhiteSpaceCollapsesUnlessPreserved()
    {
        CCLMsgString message = item("APP", "ERR", null, "gone", "0001");
        message.setMsgString("  File\n\t{0}   is gone ");
        // A section with no type gets the component-section-errorCode prefix, as a Messages
        // section does. Inner runs of white space collapse to one space, and the ends are trimmed.
        assertEquals("APP-ERR-0001 File {0} is gone", message.getMsgString());
        assertEquals(message.getMsgString().length() + 1, message.getMsgStringUTF8Length());

        CCLMsgString plain = item("APP", "UI", "Strings", "cafe", null);
        plain.setMsgString(" caf\u00e9 \n ");
        assertEquals("caf\u00e9", plain.getMsgString());
        // café is four characters but five UTF-8 bytes, and the length counts one byte more,
        // giving 6.
        assertEquals(6, plain.getMsgStringUTF8Length());

        CCLMsgString preserved = item("APP", "UI", "Strings", "pre", null);
        preserved.setWhiteSpace("preserve");
        preserved.setMsgString(" a\n b ");
        assertEquals(" a\n b ", preserved.getMsgString());
    }
}
