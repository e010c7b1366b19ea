/*
 * Checks that each string of the source file also exists in the target file by walking components,
 * then sections, then strings, and looking each one up in the target under the same names. The
 * result is false when either file fails to parse; otherwise it combines the component and section
 * results.
 */
package com.norbevia.localizationkit;

import java.util.List;
import java.util.ListIterator;

import org.dom4j.Document;
import org.dom4j.Element;

public class CCLMsgValidateTrans extends CCLMsgDOM
{
    private String  m_nameOrId = null;
    private String  m_sourceXMLFile = "";
    private String  m_targetXMLFile = "";
    
    public CCLMsgValidateTrans()
    {
        super(CCLMsgFile.XML_MSG_FILE_SCHEMA);
    }
    
    public CCLMsgValidateTrans(String sSchema)
    {
        super(sSchema);
    }
    
    /**
     * Both paths are kept in fields, and both documents must parse, or the result stays false.
     */
    public boolean validateTran(String sSourceXMLFile, String sTargetXMLFile)
    {
    	boolean isValid = false;
    	
    	m_sourceXMLFile = sSourceXMLFile;
    	m_targetXMLFile = sTargetXMLFile;
    	
    	Document docSource = parseXmlFile( m_sourceXMLFile );
        Document docTarget = parseXmlFile( m_targetXMLFile );
        if (docSource != null && docTarget != null)
        {
        	isValid = valStringTable(docSource, docTarget);
        }
        
        return isValid;
    }
 
    private boolean valStringTable(Document docSource, Document docTarget)
    {
    	boolean isValid = true;
    	
        List inList = getNodeList(docSource, "/stringTable/component");
        ListIterator inListIter = inList.listIterator();

        // The loop goes on after a failing component, so every component is looked up, not only
        // those before the first failure.
        while (inListIter.hasNext()) 
        {
            Element source_component  = (Element) inListIter.next();
            String comName = source_component.attributeValue("name");
            
            Element target_component = (Element)getComponentNode(docTarget, comName, true);
            if (!valComponent(source_component, target_component ))
            {
                isValid = false;
            }
        }
        
        return isValid;
    }
    
    private boolean valComponent(Element source_component, Element target_component)
    {
    	boolean isValid = true;
        List inList = getNodeList(source_component, "section");
        ListIterator inListIter = inList.listIterator();
        
        while (inListIter.hasNext())
        {
            Element source_section  = (Element) inListIter.next();
            String secName = source_section.attributeValue("name");

            Element target_section= (Element)getSectionNode(target_component, secName, true);
            if (!valSection(source_section, target_section ))
            {
                isValid = false;
            }
        }
        return isValid;
    }

    private boolean valSection(Element source_section, Element target_section)
    {
    	// getStringNode ends the run with status 1 when a string is missing, so this stays true.
    	boolean isValid = true; 
        
        ListIterator inIter = source_section.selectNodes("string").listIterator();
        String str_id = null;
        while (inIter.hasNext() == true) 
        {
            Element inElement  = (Element) inIter.next();
            // The key is chosen for each string: id when the string has one, else name, so one
            // section may mix both kinds.
            m_nameOrId = ( inElement.attributeValue("id") != null )? "id":"name";
            str_id = inElement.attributeValue(m_nameOrId);
            
            // The returned node is not used; the lookup itself is the check.
            getStringNode(target_section, m_nameOrId, str_id, true);
        }
                
        return isValid;
    }

    
    
    /**
     * Validates one fixed source and translation file pair and ignores the result.
     */
    public static void main(String[] args)
    {
    	String strSourceXMLFolder = "S:\\lockit_blacksea\\src\\localizationkit\\msgsdk\\";
    	String strSourceXMLFile = strSourceXMLFolder + "cclmsgsdk_en.xml";
    	String strTargetXMLFile = strSourceXMLFolder + "translations\\cclmsgsdk_en_trans.xml";
    	    	
    	CCLMsgValidateTrans testObject = new CCLMsgValidateTrans();
    	
    	testObject.validateTran(strSourceXMLFile, strTargetXMLFile);
    }
}
