package com.norbevia.localizationkit;

import java.util.List;
import java.util.ListIterator;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.util.NodeComparator;

/**
 *  This is a Node comparator used for loading duplicate nodes.
 */
public class LDKNodeComparator extends NodeComparator {

    /**
     * Override compare() function to compare 2 LC nodes.
     * @param node1 -- node 1
     * @param node2 -- node 2
     * @return 0 if node1 is equal to node2
     *         1 otherwise
     */
    public int compare(Node node1, Node node2 ) {
   		// Don't compare if one of them is null.
   		if ( ( node1 == null ) && ( node2 == null ) ) {
	   		return 0;
		} else if ( ( node1 == null ) || ( node2 == null ) ) {
	   		// This method never returns -1, so it only tests equality and cannot order nodes.
	   		return 1;
	   	}

   		// Precondition: both nodes must be Elements, otherwise the cast throws ClassCastException.
   		Element element1 = (Element) node1;
   		Element element2 = (Element) node2;

   		// Compare the TextString node1 and node2:
   		// 1. If they have same name and id value, they will be treated same TextString.
   		// 2. In the SubSystem section, the <TextString> nodes also have type, compare their type as well.
   		String nameOrIdString1 = null;
   		String nameOrIdString2 = null;

   		// The attribute used is chosen by the first element: "id" if present, otherwise "name".
   		// Case 1:compare 2 name elements.
   		if ( element1.attributeValue("id") == null ) {
   			nameOrIdString1 = element1.attributeValue("name");
   			nameOrIdString2 = element2.attributeValue("name");
   		} else if ( element2.attributeValue("id") == null ) {
   			// Case 2:compare 2 id elements
   			// Case 3: id element vs. name element.
   			nameOrIdString1 = element1.attributeValue("id");
   			nameOrIdString2 = element2.attributeValue("id");
   		} else {
   			// Case 4 : Both elements have id. So I can use the 'id' one attribute for comparing.
   			nameOrIdString1 = element1.attributeValue("id");
   			nameOrIdString2 = element2.attributeValue("id");
   		}

   		String textString1 = element1.getText();
   		String textString2 = element2.getText();

   		String typeString1 = element1.attributeValue("type");
   		String typeString2 = element2.attributeValue("type");

   		// Compare the name/id, text string and type
   		if ( nameOrIdStringEqual( nameOrIdString1, nameOrIdString2) && textStringEqual( textString1, textString2) &&
   			 typeStringEqual( typeString1, typeString2)  ) {
   			// TextString are the same. Compare the Param node.
   			List ListNode1 = node1.selectNodes("param");
   			List ListNode2 = node2.selectNodes("param");

   			if ( ( ListNode1 == null ) && ( ListNode2 == null ) ) {
		   		// Both nodes have no Param child node.
		   		return 0;
			} else if ( ( ListNode1 == null ) || ( ListNode2 == null )) {
				return 1;
			}

			// Use iterate.hasNext() to compare two Lists has same number of elements or not.
			ListIterator paramIte1 = ListNode1.listIterator();
			ListIterator paramIte2 = ListNode2.listIterator();

			while ( paramIte1.hasNext() && paramIte2.hasNext()) {
				if ( paramEqual((Element)paramIte1.next(), (Element)paramIte2.next()) == false ) {
					// Param element in list has unequal type or index.
					return 1;	// Params are not equal, so Text string are different.
				}
	   		}

	   		if ( paramIte1.hasNext() || paramIte2.hasNext() ) {
		   		// One of the list has more <param> element.
		   		return 1;	// Params are not equal, so Text string are different.
			}

			return 0;
		} else {
			return 1;
		}
    }

    
    /*
     * Compare 2 nameOrId Strings to see if they are equal. Two null values are equal; a null and a non-null value
     * are unequal. nameOrId is case sensitive.
     * 
     */
    protected boolean nameOrIdStringEqual( String nameOrId1, String nameOrId2 ) {
    	if ( ( nameOrId1 == null ) && ( nameOrId2 == null )) {
	    	return true;
		} else if ( ( nameOrId1 == null ) || ( nameOrId2 == null )) {
			return false;
		}
    	
		if ( nameOrId1.equals(nameOrId2) ) {
			return true;
		}

		return false;
	}

	protected boolean textStringEqual( String textString1, String textString2 ) {
    	if ( ( textString1 == null ) && ( textString2 == null )) {
	    	return true;
		} else if ( ( textString1 == null ) || ( textString2 == null )) {
			return false;
		}
		
		if ( textString1.equals(textString2) ) {
			return true;
		}

		return false;
	}

	/**
	 * Here a missing type equals "String" with a capital S; the match is case sensitive.
	 */
	protected boolean typeStringEqual( String typeString1, String typeString2 ) {
		// Type String has same meaning: NULL or "String".
		if ( (( typeString1 == null ) && ( typeString2 == null )) ||
			 (( typeString1 == null ) && ( typeString2 != null ) && typeString2.equals("String")) ||
			 (( typeString1 != null ) && (typeString1.equals("String")) && ( typeString2 == null) ) ) {
	    	return true;
		} else if ( ( typeString1 == null ) || ( typeString2 == null )) {
			return false;
		}
		
    	if (typeString1.equals(typeString2) ) {
			return true;
		}

		return false;
	}

	/*
	 * Compare two param elements, they are equal if the paramelement1's index equal to paramelement2's index, and their type is also the same.
	 */
	protected boolean paramEqual( Element paramElement1, Element paramElement2 ) {
		String type1 = paramElement1.attributeValue("type");
		String type2 = paramElement2.attributeValue("type");
		String index1 = paramElement1.attributeValue("index");
		String index2 = paramElement2.attributeValue("index");
		
		if ( paramTypeStringEqual( type1, type2) && paramIndexStringEqual( index1, index2) )
			return true;

		return false;
	}

	/**
	 * For params a missing type equals lowercase "string", unlike typeStringEqual.
	 */
	protected boolean paramTypeStringEqual( String typeString1, String typeString2 ) {
		// A missing param type is treated the same as "string".
		if ( (( typeString1 == null ) && ( typeString2 == null )) ||
			 (( typeString1 == null ) && ( typeString2 != null ) && typeString2.equals("string")) ||
				 (( typeString2 == null ) && ( typeString1 != null ) && typeString1.equals("string")) ) {
	    	return true;
		} else if ( ( typeString1 == null ) || ( typeString2 == null )) {
			return false;
		}
		
    	if (typeString1.equals(typeString2) ) {
			return true;
		}

		return false;
	}

	/**
	 * Indexes are compared as text, so "1" and "01" differ.
	 */
	protected boolean paramIndexStringEqual( String indexString1, String indexString2 ) {
    	if ( ( indexString1 == null ) && ( indexString2 == null )) {
	    	return true;
		} else if ( ( indexString1 == null ) || ( indexString2 == null )) {
			return false;
		}

    	if (indexString1.equals(indexString2) ) {
			return true;
		}

		return false;
	}
}
