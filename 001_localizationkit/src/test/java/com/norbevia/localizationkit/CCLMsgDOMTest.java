/*
 * Checks that CCLMsgDOM accepts an XML declaration split over two lines or naming utf-8 in lower
 * case. It also checks that parseXmlFile returns null for the copy declared ISO-8859-1, and that
 * serializing a file that had no declaration does not add one.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CCLMsgDOMTest extends FixtureTest
{
    @Test
    void declarationsSplitOverLinesOrInLowerCaseAreUtf8AndEachFileKeepsItsOwn() throws Exception
    {
        // Removes the declaration that Fixture.table adds, so each variant below supplies its own
        // or none.
        String body = Fixture.table(Fixture.MESSAGES).replaceFirst("<\\?xml.*\\?>\n", "");
        f.write("split.xml", "<?xml version=\"1.0\"\n    encoding=\"UTF-8\"?>\n" + body);
        f.write("lower.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body);
        f.write("latin.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" + body);
        f.write("bare.xml", body);

        CCLMsgDOM dom = new CCLMsgDOM(Fixture.SCHEMAS + "/CCLMessageFile.xsd");
        assertNotNull(dom.parseXmlFile(f.path("split.xml")));
        assertNotNull(dom.parseXmlFile(f.path("lower.xml")));
        assertNull(new CCLMsgDOM(Fixture.SCHEMAS + "/CCLMessageFile.xsd").parseXmlFile(f.path("latin.xml")));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dom.serializeToXML(dom.parseXmlFile(f.path("bare.xml")), "UTF8", out);
        // The output must not begin with <?xml, since bare.xml had no declaration.
        assertFalse(out.toString(StandardCharsets.UTF_8).startsWith("<?xml"), out.toString(StandardCharsets.UTF_8));
    }
}
