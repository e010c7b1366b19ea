/*
 * Checks that LDKNodeComparator answers 0 when two dom4j string nodes match and 1 when they
 * differ, not a signed order; the first test covers defaults and nulls that still count as equal,
 * and the second changes one thing at a time from a shared base.
 */
package com.norbevia.localizationkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.jupiter.api.Test;

class LDKNodeComparatorTest
{
    /** Typed as Node, as CCLMsgSyncTrans calls it: with Element the dom4j overload would be chosen. */
    static Node string(String xml) throws Exception
    {
        return DocumentHelper.parseText(xml).getRootElement();
    }

    /**
     * Parses both strings to root elements and compares them in the order given.
     */
    static int compare(String a, String b) throws Exception
    {
        return new LDKNodeComparator().compare(string(a), string(b));
    }

    @Test
    void stringsAreTheSameWhenNameTextTypeAndParamsMatch() throws Exception
    {
        // A missing string type matches type String and a missing param type matches type string,
        // so these two differ only in where the defaults are written out.
        String base = "<string name='n' type='String'>x <param index='1'/></string>";
        assertEquals(0, compare(base, "<string name='n'>x <param index='1' type='string'/></string>"));
        // The same id with different names compares equal, so the id decides over the name.
        assertEquals(0, compare("<string id='7' name='a'>x</string>", "<string id='7' name='b'>x</string>"));
        assertEquals(0, new LDKNodeComparator().compare((Node)null, (Node)null));
        assertEquals(1, new LDKNodeComparator().compare(string(base), (Node)null));
    }

    @Test
    void anyDifferenceInNameTextTypeOrParamsMakesThemDiffer() throws Exception
    {
        String base = "<string name='n'>x <param index='1'/></string>";
        for (String other : new String[] {
            "<string name='m'>x <param index='1'/></string>",
            "<string name='n'>y <param index='1'/></string>",
            "<string name='n' type='Other'>x <param index='1'/></string>",
            "<string name='n'>x <param index='1' type='String'/></string>",
            "<string name='n'>x <param index='01'/></string>",
            "<string name='n'>x <param index='1'/><param index='2'/></string>"})
            assertEquals(1, compare(base, other), other);
    }
}
