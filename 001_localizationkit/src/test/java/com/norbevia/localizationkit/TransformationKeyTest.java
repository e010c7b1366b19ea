/*
 * Checks that TransformationKey.get joins its four parts with colons, writes null as empty, and
 * stands for the spec by the hash of its XML text.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.jupiter.api.Test;

class TransformationKeyTest
{
    @Test
    void keyJoinsTheFieldsAndTheHashOfTheSpec() throws Exception
    {
        assertEquals("a::txt:", TransformationKey.get("a", null, "txt", null));
        Node spec = DocumentHelper.parseText("<properties><entry key='k'>v</entry></properties>").getRootElement();
        assertEquals("Impl:png:.png:" + spec.asXML().hashCode(), TransformationKey.get("Impl", "png", ".png", spec));
    }
}
