/*
 * Merges a new English message file into a translation base file so that added, changed and
 * removed strings are marked. processSyncTran creates a missing target or base by copying the
 * input. It then calls syncTran, which parses the input, target and base files, compares input
 * against target at component, section and string level, and writes every difference into the base
 * document. Strings are matched by the key attribute that syncTran stores in m_nameOrId, and the
 * three counters collect totals across the whole walk. extractDelta keeps only strings carrying a
 * translate attribute, and mergeDelta puts such strings back into a file in place of the strings
 * they match.
 */
package com.norbevia.localizationkit;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.util.NodeComparator;

public class CCLMsgSyncTrans extends CCLMsgDOM
{
    /**
     * Counts of strings added, changed and removed, raised during the merge walk and read by
     * processSyncTran; nothing here resets them, so a reused instance adds to its earlier totals.
     */
    private int     m_numAdded = 0;
    private int     m_numChanged = 0;
    private int     m_numRemoved = 0;
    /**
     * When set, processSyncTran copies the previous base file over the target before the merged
     * base is written; otherwise it copies the input over the target after the write.
     */
    private boolean m_bForReview = false;
    
    /**
     * Attribute that identifies a string, "id" or "name"; syncTran or mergeDelta sets it before
     * any string lookup uses it.
     */
    private String  m_nameOrId = null;
    private Calendar m_calendar = null;

    public CCLMsgSyncTrans()
    {
        super(CCLMsgFile.XML_MSG_FILE_SCHEMA);
    }
    
    public CCLMsgSyncTrans(String sSchema)
    {
        super(sSchema);
    }
    
    /**
      * Performs synchronization for translations.
      * The merged result is written to the base file.
      * 
      * @param sInXMLFile the file contains all English text to synchronize against.
      * @param sTargetXMLFile the file to do synchronization on.
      * @param sBaseXMLFile the file the changes are based on.
      * @param sDeltaXMLFile the file whose path is reported in the change counts log.
      */
    public void processSyncTran( String sInXMLFile, 
                             String sTargetXMLFile,
                             String sBaseXMLFile, 
                             String sDeltaXMLFile)
    {
        File     fin = new File( sInXMLFile );
        
       // A missing input is only logged; no file is created or changed.
       if( !(fin.exists()) ){
            Object[] args = { fin };
            printLog( formatString(getResString("JMS_LOG_FILE_NOT_FOUND"), args ) );
            return;
        }
        
        validEncoding(sInXMLFile);
        	
        File targetXML = new File(sTargetXMLFile);
        File baseXML = new File(sBaseXMLFile);
        
        // First run with neither target nor base: both start as copies of the input and every base
        // string is marked new, so there is nothing to compare.
        if((!targetXML.exists()) && (!baseXML.exists())){
        	copyFile(sInXMLFile, sTargetXMLFile);
        	copyFile(sInXMLFile, sBaseXMLFile);
        	addTranslationAttribute(sBaseXMLFile, "new");
        	return;
        }
        else if (targetXML.exists() && !baseXML.exists()){
        	// Target without base: the base is rebuilt from the input with all strings new, and
        	// the target is overwritten with the input, so the compare below runs the input
        	// against an identical target.
        	copyFile(sInXMLFile, sBaseXMLFile);
        	addTranslationAttribute(sBaseXMLFile, "new");
        	
        	copyFile(sInXMLFile, sTargetXMLFile);
        }
        
        // A base without a target cannot be compared, so this case is passed to abort.
        if((!targetXML.exists()) && baseXML.exists()){
        	Object[] args = { targetXML};
            abort(1, formatString(getResString("JMS_FIL_NOT_FOUND"), args ) );
        }
        
        // The merged document is the parsed base with the input's changes applied; it is written
        // only when a counter is nonzero.
        Document mergedDoc = syncTran(sInXMLFile, sTargetXMLFile, sBaseXMLFile, sDeltaXMLFile);
        if ( ( m_numAdded == 0 ) && ( m_numRemoved == 0 ) && ( m_numChanged == 0 ) ) {
            Object[] args = { sInXMLFile };
            printLog( formatString(getResString("JMS_LOG_NO_CHANGE"), args ) );
        }
        else {
            // Review mode puts the old base file in the target before the base is overwritten.
            if(isForReview() == true){
            	copyFile(sBaseXMLFile, sTargetXMLFile);
            }

            outputXMLFile( mergedDoc, XML_ENCODING, sBaseXMLFile );
            
            // Outside review mode the target becomes the current input, so the next run compares
            // against this version.
            if(isForReview() == false){
            	copyFile(sInXMLFile, sTargetXMLFile);
            }
            
            // The canonical path only makes the logged location absolute; a failure here calls
            // abort.
            try {
                sDeltaXMLFile = (new File( sDeltaXMLFile )).getCanonicalPath();
            }
            catch (IOException e) {
                e.printStackTrace();
                abort( 1 );
            }
            Object[] args = { new Integer(m_numAdded), sDeltaXMLFile };
            Object[] args1 = { new Integer(m_numRemoved), sDeltaXMLFile };
            Object[] args2 = { new Integer(m_numChanged), sDeltaXMLFile };
            printLog( formatString(getResString("JMS_LOG_ADDED"), args ) );
            printLog( formatString(getResString("JMS_LOG_DELETED"), args1 ) );
            printLog( formatString(getResString("JMS_LOG_CHANGED"), args2 ) );
        }
    }
  
    /**
     * Rewrites the file in place, adding translate="new" to each string element at the
     * component/section/string path.
     */
    private void addTranslationAttribute(String strXMLFileName, String strTranAttrValue)
    {
    	Document doc = parseXmlFile(strXMLFileName);
    	List targetList = getNodeList(doc, "/stringTable/component/section/string");
        ListIterator targetListIter = targetList.listIterator();
        while (targetListIter.hasNext()) {
        	Element target = (Element) targetListIter.next();
            target.addAttribute("translate", "new");
        }
        outputXMLFile(doc, XML_ENCODING, strXMLFileName);
    }
    
    
    
    public Document syncTran(String sInXMLFile, String sTargetXMLFile, String sBaseXMLFile, String sDeltaXMLFile)
    {
        Document docIn = parseXmlFile( sInXMLFile );
        Document docZero = parseXmlFile( sBaseXMLFile );
        Document docTarget = parseXmlFile( sTargetXMLFile );
                
        // The key attribute is read from the first string found, looking in the input, then the
        // target, then the base; if none of them has a string, the base is returned untouched.
        Element rootNode = (Element)docIn.selectSingleNode("/stringTable/component/section/string");
        if ( rootNode == null ){
            rootNode = (Element)docTarget.selectSingleNode("/stringTable/component/section/string");
            if ( rootNode == null )
            {
                rootNode = (Element)docZero.selectSingleNode("/stringTable/component/section/string");
                if ( rootNode == null )
                    return docZero;
            }
        }
        // A first string with an id attribute makes id the key for every lookup; otherwise name is
        // used. No other string is checked.
        if( rootNode.attributeValue("id") != null )
            m_nameOrId = "id";
        else
            m_nameOrId = "name";
        
        // Changes go into docZero in place, which is why the base document is returned.
        syncStringTable(docZero, docIn, docTarget);
        
        
        return docZero;
    }
    
    /**
     * Turns an unknown encoding or a write failure from serializeToXML into an abort with a
     * message naming the encoding or the file.
     */
    private void outputXMLFile(Document doc, String encoding, String fileName )
    {

        try {
            serializeToXML(doc, XML_ENCODING, fileName);
        }
        catch ( UnsupportedEncodingException ue ) {
            Object[] args = { XML_ENCODING };
            abort( 1, formatString(getResString("JMS_GEN_NO_REQ_ENCODING"), args ) );
        }
        catch ( IOException ie )
        {
            Object[] args = { fileName };
            abort( 1, formatString(getResString("JMS_FIL_WRITE_FAILED"), args ) );
        }
         
    }
    
    private void syncStringTable(Document docZero, Document docIn, Document docTarget )
    {
        //first remove any string is not in new input
        removeOldString(docZero, docIn, "/stringTable/component");
        
        // Each input component is looked up by name in the target; only the base is changed, while
        // the target is only read as the reference.
        List inList = getNodeList(docIn, "/stringTable/component");
        ListIterator inListIter = inList.listIterator();

        while (inListIter.hasNext()) 
        {
            Element in_component  = (Element) inListIter.next();
            String comName = in_component.attributeValue("name");
            Element targetComp= (Element)getNode(docTarget, "/stringTable/component", "name", comName);
            if ( targetComp == null )
            {
                // A component the target lacks is cloned whole into the base root, and each string
                // in it, at any depth, is marked new and counted as added.
                Element inCopyElement = (Element)in_component.clone();
                docZero.getRootElement().add( inCopyElement) ;
                Iterator trans_iter = inCopyElement.selectNodes(".//string").listIterator();
                while ( trans_iter.hasNext() )
                {
                    Element node = (Element) trans_iter.next();
                    node.addAttribute("translate", "new");
                    m_numAdded++;
                }
            }
            else
            {
                // The base component is found by the same name, and syncComponent works on all
                // three copies of it.
                syncComponent(in_component, targetComp, (Element)getNode(docZero, "/stringTable/component", "name", comName));
            }
        }
        
    }
    
    /**
     * Same pattern one level down: base sections missing from the input component are dropped,
     * sections the target lacks are cloned into the base with their strings marked new, and
     * matching sections go to syncSection.
     */
    private void syncComponent(Element in_component, Element targetComponent, Element baseComponent)
    {
        // The path is relative, so sections are compared within this component only.
        removeOldString(baseComponent, in_component, "section");
                        
        List inList = getNodeList(in_component, "section");
        ListIterator inListIter = inList.listIterator();
        
        while (inListIter.hasNext())
        {
            Element in_section  = (Element) inListIter.next();
            String secName = in_section.attributeValue("name");
            Element targetSec = (Element)getNode(targetComponent, "section", "name", secName);
            if ( targetSec == null )
            {
                //addSection
                Element secCopy = (Element)in_section.clone();
                // Only direct string children of the section are marked here, whereas the
                // component case uses .//string.
                @SuppressWarnings("unchecked")
				ListIterator trans_iter = secCopy.selectNodes("string").listIterator();
                while ( trans_iter.hasNext() )
                {
                    Element node = (Element) trans_iter.next();
                    node.addAttribute("translate", "new");
                    m_numAdded++;
                }
                // The copy is appended after the existing base sections, so new sections end up
                // last.
                baseComponent.add( secCopy ) ;
            }
            else
            {
                syncSection(in_section, targetSec, (Element)getNode(baseComponent, "section", "name", secName));
            }
        }
    }

    /**
     * Sync a section. Any string that is in targetSection but not in inSection is first removed
     * from baseSection. Then every string in inSection that is not in targetSection is added to
     * baseSection and marked as "new". If it is in targetSection and unchanged, the attributes of
     * the baseSection string are refreshed, keeping its "translate" attribute; if it has changed,
     * it replaces the baseSection string and is marked as "changed".
     * @param inSection the section from the input file
     * @param targetSection the section from the target file
     * @param baseSection the section from the base file, which receives the changes
     */
    private void syncSection(Element inSection, Element targetSection, Element baseSection)
    {
       //any string in targetSection but not in inSection will be removed
        @SuppressWarnings("unchecked")
        ListIterator targetIter = targetSection.selectNodes("string").listIterator();
        String str_id = null;
        // First pass: a string the target has but the input lacks is detached from the base and
        // counted as removed; if the base has no such string, nothing is counted.
        while (targetIter.hasNext() == true) 
        {
            Element targetString  = (Element) targetIter.next();
            str_id = targetString.attributeValue(m_nameOrId);
            if ( null == getStringNode(inSection, m_nameOrId, str_id, false) )
            {
                Node baseTarget = getStringNode(baseSection, m_nameOrId, str_id, true);
                if ( baseTarget != null )
                {
                    baseTarget.detach();
                    this.m_numRemoved++;
                }
            }
        }
        
        if ( inSection == null )
            return;
      
        @SuppressWarnings("unchecked")
        ListIterator inIter = inSection.selectNodes("string").listIterator();
                
        // Second pass, in input order: each input string is classed as new, unchanged or changed
        // by comparing it with the target.
        while (inIter.hasNext() == true) 
        {
            Element inElement  = (Element) inIter.next();
            str_id = inElement.attributeValue(m_nameOrId);
            Element target_node = (Element)getStringNode(targetSection, m_nameOrId, str_id, false);
            if ( target_node == null )
            {
                // The clone leaves the input document unchanged and is appended at the end of the
                // base section.
                Element inStr = (Element)inElement.clone();
                inStr.addAttribute("translate", "new");
                baseSection.add( inStr );
                this.m_numAdded++;
            }
            else
            {
                //attr may be different
                String targetStrId = target_node.attributeValue(m_nameOrId);
                // The target's key equals the input key, since the target string was found by it.
                Element base_node = (Element)getStringNode(baseSection, m_nameOrId, targetStrId, true);
                // Unchanged by LDKNodeComparator: the base string takes the input's attributes but
                // keeps its own translate value, so an earlier new or changed mark survives a
                // rerun.
                if ( isNodeSame(target_node, inElement)== true )
                {
                    // The attributes are copied to an array first, so removing them does not
                    // disturb the list being looped over.
                    Object[] items = base_node.attributes().toArray();
                    //save the translate attribute
                    String str_attr = null;
                    String value = null;
                    for(int i =0; i < items.length; ++i) {
                        Attribute it = (Attribute)items[i];
                        if ( it.getName().compareTo("translate") == 0 ) {
                            str_attr = it.getName();
                            value = it.getValue();
                        }
                        base_node.remove(it);
                    }
                    
                    base_node.appendAttributes(inElement);
                    if ( str_attr != null && value != null )
                        base_node.addAttribute(str_attr, value);
                }
                else
                {
                    // Changed string: the clone takes the base string's place. indexOf and
                    // content() both count every child node, including text, so the position
                    // matches; for content [text, a, text, b], replacing b uses index 3.
                    int index = baseSection.indexOf( base_node );
                    baseSection.remove( base_node );
                    Element inStr = (Element)inElement.clone();
                    inStr.addAttribute("translate", "changed");
                    baseSection.content().add( index, inStr );
                    this.m_numChanged++;
                                }
            }
        }
                
        return;
    }

    /**
     * Removes all elements in docZero's proviced path, if it's not in
     * inDoc's provided path's children.
     * If elements' name (uniquely identifying) doesn't exist in the inDoc nodes
     *   under path, then remove it from docZero's nodes under path
     * @param baseParentNode the node whose elements may be removed
     * @param inParentNode the node to look the names up in
     * @param xpath the path of the elements to compare
     */
    private void removeOldString(Node baseParentNode, Node inParentNode, String xpath )
    {
        // The same xpath is evaluated under each parent, so this works both with absolute paths on
        // documents and with relative paths on elements.
        ListIterator baseIter = getNodeList(baseParentNode, xpath).listIterator();
      
        Element base_node = null;
        Element inNode = null;
        String strname = null;
        while (baseIter.hasNext() == true) 
        {
            base_node = (Element) baseIter.next();
            // Matching here is always by the name attribute, whatever m_nameOrId holds.
            strname = base_node.attributeValue("name");
            inNode = (Element)getNode(inParentNode, xpath, "name", strname);
            if ( inNode == null )
            {
                // Example: if the base has components X and Y and the input only X, then Y is
                // detached and its 3 strings, at any depth, add 3 to m_numRemoved.
                List restList=base_node.selectNodes(".//string");
                this.m_numRemoved += restList.size();
                base_node.detach();
            }
        }

        return;
    }
    
    
    
    public void setCalendar( Calendar c ) {
        m_calendar = c;
    }

    public Calendar getCalendar() {
        return m_calendar;
    }
    
    public void setForReview( boolean b ) {
        m_bForReview = b;
    }

    public boolean isForReview() {
        return m_bForReview;
    }

    /**
     * Equality is whatever LDKNodeComparator defines; a compare result of 0 counts as the same
     * node.
     */
    private boolean isNodeSame(Node node1, Node node2){

        NodeComparator nc  = new LDKNodeComparator();
        return (nc.compare(node1, node2) == 0);
     }
    
    
    
    /**
     * Runs syncTran once on fixed local paths; the merged document is not written and no counts
     * are logged.
     */
    public static void main(String[] args)
    {
    	
    	String strSourceXMLFolder = "D:\\Workspace\\Cpp\\dc12\\Messages\\";
    	String strTargetXMLFile = strSourceXMLFolder + "config_en.xml";
    	String strBaseXMLFile = strSourceXMLFolder + "config_en_base.xml";
    	String strXMLOutputFile = strSourceXMLFolder + "config_en_trans.xml";
    	String strMergedXMLFile = strSourceXMLFolder + "config_after_trans.xml";
    	
    	CCLMsgSyncTrans testObject = new CCLMsgSyncTrans();
    	
    	testObject.syncTran(strTargetXMLFile, strBaseXMLFile, strXMLOutputFile, strMergedXMLFile);
    }
    
    /**
     * Merge a delta into the input file.
     * 
     * @param sInXMLFile the input file to merge the delta into
     * @param sDeltaXMLFile the delta to merge
     */
    public void mergeDelta( String sInXMLFile, String sDeltaXMLFile )
    {
        // A delta or input that fails to parse is reported on standard output, and nothing is
        // merged.
        Document docDelta = parseXmlFile( sDeltaXMLFile );
        if ( docDelta == null ) {
        	System.out.println("docDelta is null");
        	return;
        }
        
        Document doc = parseXmlFile( sInXMLFile );
        if ( doc == null ) {
        	System.out.println("doc is null");
        	return;
        }
        
        validEncoding(sInXMLFile);
                
        // The key attribute is chosen from the first delta string, the same way syncTran chooses
        // it.
        Element rootNode = (Element)docDelta.selectSingleNode("/stringTable/component/section/string");
        if( rootNode.attributeValue("id") != null )
            m_nameOrId = "id";
        else
            m_nameOrId = "name";
        List deltaList = getNodeList(docDelta, "/stringTable/component/section/string");
        ListIterator deltaListIter = deltaList.listIterator();
                
        while (deltaListIter.hasNext()) 
        {
            Element dt_str  = (Element) deltaListIter.next();

            // Builds an XPath to the matching string in the input; for component C, section S and
            // key id 42 it gives
            // /stringTable/component[@name='C']/section[@name='S']/string[@id='42'].
            StringBuffer sb = new StringBuffer("/stringTable/component[@name=");
            sb.append("'").append(dt_str.getParent().getParent().attributeValue("name")).append("']");
            sb.append("/section[@name=").append("'");
            sb.append( dt_str.getParent().attributeValue("name") ).append("']");
            // The path up to the section is kept for finding the parent whose content list is
            // edited.
            String secName = sb.toString();

            sb.append("/string[@").append(m_nameOrId).append("='").append(dt_str.attributeValue(m_nameOrId)).append("']");
            String strName = sb.toString();
                        
            Element sec_node = (Element)doc.selectSingleNode(secName);
                        
            Node stringNode= doc.selectSingleNode(strName);
            // Delta strings with no match in the input are skipped, so this merge only replaces
            // strings and never adds any.
            if ( stringNode != null )
            {
                // The delta clone goes into the same slot of the section's content list, so the
                // order is kept.
                int index = sec_node.indexOf( stringNode );
                if ( index != -1 )
                {
                    sec_node.remove( stringNode );

                    Element inStr = (Element)dt_str.clone();
                    sec_node.content().add( index, inStr );
                }
                else
                    System.out.println("!!!!Src Node not found");
                            }
                }
        // The input file is overwritten with the merged document.
        outputXMLFile(doc, XML_ENCODING, sInXMLFile);
    }
    
    /**
     * Extracts the delta of an input file. The delta are all messages with translation 
     * annotation.   
     * 
     * If the original translation file contains N message component,
     * and each component contains M message sections,
     * and each section contains P message pieces
     * Then the delta file is K component x L section x Q pieces, where K <= N, L <= M, Q <= P
     * 
     * @param fileName the translation file to extract the delta from
     * @param sDeltaXMLFile the delta file to be generated
     */
    public void extractDelta( String fileName, String sDeltaXMLFile )
    {
        // secHasTrans is reset after each section; docHasTrans decides whether a delta file is
        // written at all.
        boolean secHasTrans = false;
        boolean docHasTrans = false;
        
        Document doc = parseXmlFile( fileName );
        if ( doc == null )
                System.out.println("doc is null");
       
        List secList = getNodeList(doc, "/stringTable/component/section");
        Iterator secIter = secList.listIterator();
        while (secIter.hasNext()) 
        {
            Element secNode  = (Element) secIter.next();
            List strList = secNode.selectNodes("string");
            if ( strList == null )
            {
                System.out.println("Oops");
                return;
            }
            ListIterator strIter = strList.listIterator();
            while ( strIter.hasNext() )
            {
                Element node = (Element) strIter.next();
                // Strings without a translate attribute are detached, so only marked strings, such
                // as those the sync marked new or changed, remain.
                if ( node.attribute("translate") != null )
                {
                    secHasTrans = true;
                    docHasTrans = true;
                }
                else
                    node.detach();
            }
            // A section left with no marked string is dropped; components are never dropped, even
            // when all their sections go.
            if ( !secHasTrans )
                secNode.detach();
            
            secHasTrans = false;            
        }

        //serializeToXml
        if ( docHasTrans ) {
            try {
                serializeToXML(doc, XML_ENCODING, sDeltaXMLFile);
            }
            catch ( UnsupportedEncodingException ue ) {
                Object[] args = { XML_ENCODING };
                abort( 1, formatString(getResString("JMS_GEN_NO_REQ_ENCODING"), args ) );
            }
            catch ( IOException ie )
            {
                Object[] args = { sDeltaXMLFile };
                abort( 1, formatString(getResString("JMS_FIL_WRITE_FAILED"), args ) );
            }
        }
        
        return;
    }
}
