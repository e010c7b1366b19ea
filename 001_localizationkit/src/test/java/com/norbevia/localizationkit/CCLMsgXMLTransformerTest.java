/*
 * Exercises CCLMsgXMLTransformer three ways: a schema-and-sheet instance writing text, the same
 * with the counting sheet writing XML, and a schema-only instance given an identity transformer.
 * The bye=Bye expected in b.properties shows the named sheet is applied instead of the set
 * transformer.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.transform.TransformerFactory;

import org.junit.jupiter.api.Test;

class CCLMsgXMLTransformerTest extends FixtureTest
{
    static final String SCHEMA = Fixture.SCHEMAS + "/CCLMessageFile.xsd";
    static final String PROPERTIES = Fixture.SCHEMAS + "/CCLXmlToProperties.xslt";

    @Test
    void twoArgumentTransformsBuildWhatTheyNeedAndASetTransformerGivesWayToANamedSheet() throws Exception
    {
        f.write("names.xslt", Fixture.COUNT_XSLT);
        String source = f.path("src/base_en.xml");

        assertTrue(new CCLMsgXMLTransformer(SCHEMA, PROPERTIES).transformToTextFile(source, f.path("a.properties")));
        assertTrue(f.read("a.properties").contains("bye=Bye"));
        assertTrue(new CCLMsgXMLTransformer(SCHEMA, f.path("names.xslt")).transformToXmlFile(source, f.path("names.xml")));
        assertTrue(f.read("names.xml").contains("<names count=\"3\"/>"));

        CCLMsgXMLTransformer transformer = new CCLMsgXMLTransformer(SCHEMA);
        // A TransformerFactory transformer built with no style sheet copies its input unchanged.
        transformer.setTransformer(TransformerFactory.newInstance().newTransformer());
        assertTrue(transformer.transformToTextFile(source, PROPERTIES, f.path("b.properties")));
        assertTrue(f.read("b.properties").contains("bye=Bye"));
    }
}
