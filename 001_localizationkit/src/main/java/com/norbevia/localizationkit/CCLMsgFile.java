package com.norbevia.localizationkit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Title:        CCL Message File
 * Description:  Parse a message xml file into a list of messages for all components
 *               which are defined in it. Validation of CCLMSG file
 *               performs schema validation.
 */

public class CCLMsgFile extends CCLMsgBase
{
    private List m_msgList = null;
    private String m_xmlFileName = null;
    private CCLMsgDOM m_domParser = null;
    private String m_xmlFileSchema = null;

    // minimum index of a parameter of a message
    private static final int LOW_INDEX = 1;
    // upper index of a parameter of a message
    private static final int UP_INDEX = 10;

    //path for looking up stringTable node
    public static final String STRINGTABLE_FULL_PATH = "/stringTable";
    //name of localization attribute
    public static final String STRINGTABLE_ATTRIBUTE_LOCALIZATION = "localization";
    //path for looking up component nodes
    public static final String COMPOMENT_FULL_PATH = "/stringTable/component";
    //path for looking up section nodes
    public static final String SECTION_FULL_PATH = "/stringTable/component/section";
    //path for looking up string nodes
    public static final String STRING_FULL_PATH = "/stringTable/component/section/string";
    public static final String NODE_STRING = "string";
    public static final String NODE_SECTION = "section";
    public static final String NODE_PARAM = "param";

    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_WHITESPACE = "whiteSpace";
    public static final String ATTRIBUTE_ERR_CODE = "errorCode";
    public static final String ATTRIBUTE_TRANSLATE = "translate";
    public static final String ATTRI_VALUE_NEW = "new";
    public static final String ATTRI_VALUE_CHANGED = "changed";
    //used by descendant query
    public static final String STRING_DESCEN_PATH = ".//string";

    public static final String SECT_TYPE_MESSAGE = CCLMsgString.SECT_TYPE_MESSAGE;
    public static final String ATTRIBUTE_INDEX = "index";

    public static final String DEFAULT_ICU_FORMAT = "string";

    public static final String XML_MSG_FILE_SCHEMA = "CCLMessageFile.xsd";

    private static Hashtable m_icuFormatCode = null;

    /**
     * CCLMsgFile constructor with the default schema file
     */
    public CCLMsgFile(){
        // A bare file name; convertFileNameToURL resolves it against the working directory and
        // aborts if it is not there.
        m_xmlFileSchema = XML_MSG_FILE_SCHEMA;
    }

    /**
     * CCLMsgFile constructor with specified schema file
     * @param schema file name
     */
    public CCLMsgFile(String schema){
        m_xmlFileSchema = schema;
    }

    /**
     * Main function-  parse ccl message file and build DOM tree 
     *                 according to CCLMsgLog structure.
     *                 If an input file is not well-formed, exit.
     *
     * @param fileName - the name of file to be parsed 
     * @return List  - the list object that maintains all messages
     */
    public List ParseCCLMsg(String fileName) {
        m_xmlFileName = fileName;
        // A fresh parser per call, so the encoding and validity flags from an earlier file do not
        // carry over.
        m_domParser  = new CCLMsgDOM(m_xmlFileSchema);
        Document doc = m_domParser.parseXmlFile(fileName);
        // Left null when the file fails validation, so callers get null instead of an empty list.
        m_msgList = null;

        if(doc != null) {
            m_msgList =  new ArrayList();
            // Makes sure the static table is built, because retriveMsgString reads m_icuFormatCode
            // directly.
            getICUFormatCode();
            traverseDoc(doc);
        }
        return m_msgList;
    }


   /**
    * Check whether the hash code of the message is the same as the one of a message
    * added before. Aborts if the hash code of the message can not be calculated.
    *
    * @param CCLMsgString -  message to be checked
    * @return boolean   - true if the hash code is duplicated
    */
    public boolean isHashCodeDuplicated(CCLMsgString msgString) {

       long hashCodeTmp = msgString.getHashCode();
       // A hash code of -1 means it could not be calculated, and the run is ended instead of the
       // message being compared.
       if (hashCodeTmp == -1){
           Object[] eArg = { msgString.getCompName(), msgString.getSectName(), msgString.getMsgName(), m_xmlFileName };
           abort(1, formatString(getResString("JMS_FOR_NO_NAME"), eArg));
       }

       // A linear scan over every earlier message, so checking a whole file is quadratic in its
       // number of strings.
       Iterator iter = m_msgList.listIterator();
       while (iter.hasNext()) {
           CCLMsgString msg = (CCLMsgString)iter.next();
           if(msg.getHashCode() == hashCodeTmp){
              //hash codes are the same
              return true;
           }
       }
       return false;
    }


    /**
    * Generate associated element information of a icu bundle. Insert "{i}" as default,
    * where i is the index of the param minus 1.
    *
    * @return Hashtable - stores the pair <String, String> of icu format code
    */
    public static Hashtable getICUFormatCode() {
        // Built once on first use and then shared by all instances.
        if (m_icuFormatCode == null) {
            genICUFormatCode();
        }

        return m_icuFormatCode;
    }


    public String getXMLFileName() {
        return m_xmlFileName;
    }

    public List getMsgList() {
        return m_msgList;
    }

    public String getXMLFileSchema() {
        return m_xmlFileSchema;
    }

    public void setXMLMsgFileSchema(String msgSchemaFile) {
        m_xmlFileSchema = msgSchemaFile;
    }

    public String getLocalization(String fileName) {
        m_xmlFileName = fileName;
        m_domParser  = new CCLMsgDOM(m_xmlFileSchema);
        Document doc = m_domParser.parseXmlFile(fileName);
        String localization = null;

        // Also true when validation is off and the file parsed, so doc is non-null here.
        if(m_domParser.isValid() == true) {
            List nodeList =   m_domParser.getNodeList(doc, STRINGTABLE_FULL_PATH);
            ListIterator iter = nodeList.listIterator();
            if(iter.hasNext()) {
                Element tableNode = (Element)iter.next();
                localization = tableNode.attributeValue(STRINGTABLE_ATTRIBUTE_LOCALIZATION);
            }
        }

        if(localization == null && m_domParser.isValid() == true) {
            // Used when the stringTable has no localization attribute. A file that failed
            // validation gives null, which the caller counts as an invalid file.
            localization = "Product Locale";
        }

        return localization;
    }


    /**
    * Check if there is any string message needs translation
    *
    * @param  fileName is name of message file
    * @return boolean - true if no message needs translation.
    */
    public boolean checkIsTranslated(String fileName) {
        m_xmlFileName = fileName;
        m_domParser  = new CCLMsgDOM(m_xmlFileSchema);
        Document doc = m_domParser.parseXmlFile(fileName);
        boolean isTranslated = true;

        if(m_domParser.isValid() == true) {
            List nodeList =   m_domParser.getNodeList(doc, STRING_FULL_PATH);
            ListIterator iter = nodeList.listIterator();
            while(iter.hasNext())  {
                Element strNode = (Element)iter.next();
                String translate = strNode.attributeValue(ATTRIBUTE_TRANSLATE);
                // Any value of translate counts, not only "new" or "changed"; the loop stops at
                // the first such string, so only one is reported.
                if (translate != null) {
                    String msgName = strNode.attributeValue(ATTRIBUTE_NAME);
                    String sectName = strNode.getParent().attributeValue(ATTRIBUTE_NAME);
                    String compName = strNode.getParent().getParent().attributeValue(ATTRIBUTE_NAME);
                    if (msgName == null) {
                        msgName = strNode.attributeValue(ATTRIBUTE_ID);
                    }

                    Object[] eArg = { msgName, translate, compName, sectName, m_xmlFileName};
                    String message = formatString(getResString("JMS_FOR_NEED_TRANS"), eArg);
                    isTranslated = false;
                    printError(message);
                    break;
                }
            }
        }
        else {
            //document is not valid
            isTranslated = false;
        }

        return isTranslated;
    }

    /**
    * Remove the specfied attribute from the string element in the message file
    *
    * @param  fileName is name of message file
    * @param  attrName is the attribute to be removed.
    */
    public void removeAttribute(String fileName, String attrName) {
        m_xmlFileName = fileName;
        m_domParser  = new CCLMsgDOM(m_xmlFileSchema);
        // Called before parsing so m_isEncodingSet reflects the file's own declaration, and the
        // rewritten file keeps or omits its XML declaration accordingly.
        m_domParser.validEncoding(fileName);
        Document doc = m_domParser.parseXmlFile(fileName);

        List nodeList =   m_domParser.getNodeList(doc, STRING_FULL_PATH);
        ListIterator iter = nodeList.listIterator();
        while(iter.hasNext())  {
            Element strNode = (Element)iter.next();
            Attribute attribute = strNode.attribute(attrName);
            if (attribute != null) {
                strNode.remove(attribute);
            }
        }
        
        try {
                // Overwrites the input file in place.
                m_domParser.serializeToXML(doc, XML_ENCODING, m_xmlFileName);
            } 
        catch (java.io.UnsupportedEncodingException e) 
            {
            Object[] eArg = { XML_ENCODING };
            abort(1, formatString(getResString("JMS_GEN_NO_REQ_ENCODING"), eArg));
            } 
        catch (java.io.IOException e) 
            {
            Object[] eArg = { m_xmlFileName };
            abort(1, formatString(getResString("JMS_FIL_WRITE_FAILED"), eArg));
            }
        
    }

    /**
     * traverse document to retrive: component, filename, path, module
     * message name, message number, log level, reset flag, message 
     * @param doc - document that all logic detail will be searched for
     */
    private void traverseDoc(Document doc) {

        List strList =  m_domParser.getNodeList(doc, STRING_FULL_PATH);
        ListIterator iter = strList.listIterator();

        //go on checking all strings
        while(iter.hasNext())  {
            Element strNode = (Element)iter.next();
            String name = strNode.attributeValue(ATTRIBUTE_NAME);
            String type = strNode.attributeValue(ATTRIBUTE_TYPE);
            String errorCode = strNode.attributeValue(ATTRIBUTE_ERR_CODE);
            String whiteSpace = strNode.attributeValue(ATTRIBUTE_WHITESPACE);

            // The parent of a string is its section and the grandparent its component, as fixed by
            // STRING_FULL_PATH.
            String sectName = strNode.getParent().attributeValue(ATTRIBUTE_NAME);
            //hash code is generated according to section type
            String sectType = strNode.getParent().attributeValue(ATTRIBUTE_TYPE);
            String compName = strNode.getParent().getParent().attributeValue(ATTRIBUTE_NAME);

            // Strings without a name attribute are identified by their id instead.
            if (name == null) {
               name = strNode.attributeValue(ATTRIBUTE_ID);
            }

            CCLMsgString msgString = new CCLMsgString();

            msgString.setCompName(compName);
            msgString.setSectName(sectName);
            msgString.setSectType(sectType);
            msgString.setMsgName(name);
            msgString.setMsgErrCode(errorCode);
            msgString.setMsgType(type);
            msgString.setWhiteSpace(whiteSpace);

            // Checked before the add below, so each message is compared only with those earlier in
            // document order.
            if (isHashCodeDuplicated(msgString)){
                Object[] eArg = { msgString.getCompName(), msgString.getSectName(), msgString.getMsgName(), m_xmlFileName };
                abort(1, formatString(getResString("JMS_FOR_DUPLICATE_HASH"), eArg));
            }
            
            // errorCode is required only in sections whose type is exactly "Messages", the sections
            // whose strings get the errorCode prefix; the comparison is case-sensitive.
            if (msgString.getMsgErrCode() == null && msgString.getSectType().compareTo(SECT_TYPE_MESSAGE) == 0 ) {
                Object[] eArg = { msgString.getCompName(), msgString.getSectName(), msgString.getMsgName(), m_xmlFileName };
                abort(1, formatString(getResString("JMS_FOR_NO_ERR_CODE"), eArg));
            }

            msgString.setMsgString( retriveMsgString(strNode, msgString));
            
            m_msgList.add(msgString);
        }
    }


    /**
     * Retrive msg string and build ICU message code.
     *
     * @param  curMsgNode  current msg node
     * @return String  built msg strings which would be inserted into a resource entry
     */
    private String retriveMsgString(Element curMsgNode, CCLMsgString msgString) {
        //note: 1. what the message string is line breaker and blank space (between two lines)
        //      reduplicated.
        //      2. the parameter of array is assumed to be less than 11.
        StringBuffer msgStrJava = new StringBuffer();
        //the flag being turned if param nodes are found
        boolean isParamFound = false;

        // Walks child nodes in document order, so text and parameter codes are joined in the order
        // they appear.
        Iterator iter  = curMsgNode.nodeIterator();
        while(iter.hasNext()) {
            Node childNode = (Node)iter.next();
            switch(childNode.getNodeType()){
                case Node.ELEMENT_NODE: 
                     //this is <param>
                     isParamFound = true;
                     Element itemNode = (Element)childNode;

                     Iterator iterItem = itemNode.attributeIterator();
                     //see if we find the "index" attribute
                     boolean isIndexWrong = true;
                     //see if ICU code could be found by type= 
                     boolean isTypeNotFound = true; 
                     int index = -1;
                     String icuKey = null;

                     while(iterItem.hasNext()) {
                         Attribute attr = (Attribute)iterItem.next();
                         // Attribute order inside param does not matter; name and unknown
                         // attributes are ignored.
                         if (attr.getName().compareTo(ATTRIBUTE_INDEX) == 0) {
                             isIndexWrong = false;
                             try {
                                 index = Integer.parseInt(attr.getText());
                             }
                             catch (java.lang.NumberFormatException e) {
                                 Object[] eArg = {msgString.getCompName(), msgString.getSectName(), msgString.getMsgName(), m_xmlFileName};
                                 abort(1, formatString(getResString("JMS_FOR_NO_INTEGER"), eArg));
                             }

                         }
                         else if (attr.getName().compareTo(ATTRIBUTE_TYPE) == 0) {
                             //try to find the ICU format code with attribute value in ICU file
                             isTypeNotFound = false; 
                             icuKey = attr.getText();
                         }
                         else if (attr.getName().compareTo(ATTRIBUTE_NAME) == 0) {
                             // ignore the attribute
                         }
                         else {
                             //ignore the attribute
                         }
                     }

                     if (isIndexWrong) {
                         Object[] eArg = {msgString.getCompName(), msgString.getSectName(), msgString.getMsgName(), m_xmlFileName};
                         abort(1, formatString(getResString("JMS_FOR_NO_INDEX"), eArg));
                     }
                     else if (index > UP_INDEX || index < LOW_INDEX) {
                         //the index is not a legal number
                         Object[] eArg = {msgString.getCompName(), msgString.getSectName(), msgString.getMsgName(), m_xmlFileName, new Integer(LOW_INDEX), new Integer(UP_INDEX)};
                         abort(1, formatString(getResString("JMS_FOR_BAD_INDEX"), eArg));
                     }


                     if (isTypeNotFound) { // default type
                         icuKey = DEFAULT_ICU_FORMAT;
                     }

                     // Reads the static table directly, which relies on getICUFormatCode having
                     // been called first.
                     String icuSingleFormat = (String)m_icuFormatCode.get(icuKey);
                     if (isTypeNotFound == false && icuSingleFormat == null) { //bad type
                         Object[] eArg = {msgString.getCompName(), msgString.getSectName(), msgString.getMsgName(), m_xmlFileName};
                         abort(1, formatString(getResString("JMS_FOR_BAD_ICU_TYPE"), eArg));
                     }
                     //otherwise, we will replace the element attribute with specified idx
                     // idx starts from 0 in Java side side
                     // or the default fomat is directly appended. Default code is like {%d}, where %d should be indexed elements
                     if (icuSingleFormat != null) {
                         StringBuffer strBuf = new StringBuffer(icuSingleFormat);
                         // LOW_INDEX (1) doubles as the offset just after '{', so characters 1 and
                         // 2 ("%d") are swapped for the zero-based index; e.g. index 3 with
                         // "{%d,date,short}" gives "{2,date,short}". Changing LOW_INDEX would move
                         // this splice.
                         strBuf.replace(LOW_INDEX, LOW_INDEX + 2, Integer.toString(index-1));
                         msgStrJava.append(strBuf.toString());
                     }
                     break;
                case Node.TEXT_NODE:
                     //this is the text node: <string>
                     msgStrJava.append(childNode.getText());
                     break;
                // Comments, processing instructions and other node kinds add nothing to the
                // message.
                default:
                     break;
            }
        }

        // In ICU patterns an apostrophe starts quoted text, so apostrophes are doubled only when
        // the message actually contains parameters.
        if (isParamFound) {
            //consider ICU format codes, we need
            return replaceToken(msgStrJava.toString(), "'", "''");
        }

        return msgStrJava.toString();
    }

    /**
    * Generate associated element information of a icu bundle
    */
    private static void genICUFormatCode() {
         // Capacity 12 holds the 11 entries below without a rehash.
         m_icuFormatCode = new Hashtable(12);

         //time
         m_icuFormatCode.put("shortTime", "{%d,time,short}");
         m_icuFormatCode.put("mediumTime", "{%d,time,medium}");
         m_icuFormatCode.put("longTime", "{%d,time,long}");
         m_icuFormatCode.put("fullTime", "{%d,time,full}");
          //date
         m_icuFormatCode.put("shortDate", "{%d,date,short}");
         m_icuFormatCode.put("mediumDate", "{%d,date,medium}");
         m_icuFormatCode.put("longDate", "{%d,date,long}");
         m_icuFormatCode.put("fullDate", "{%d,date,full}");
         //number format
         m_icuFormatCode.put("currency", "{%d,number,currency}");
         m_icuFormatCode.put("percent", "{%d,number,percent}");
         m_icuFormatCode.put("integer", "{%d,number,integer}");
         //string format
         m_icuFormatCode.put("string", "{%d}");
    }

    /** 
    * entry
    */
    public static void main(String[] args) throws UnsupportedEncodingException, IOException {

        String path = new String("S:\\CCL_Latest\\src\\CCL\\Messages\\udamsgs_en.xml");
        CCLMsgFile traceFile = new CCLMsgFile();
     
        try {
             traceFile.ParseCCLMsg(path);
        }
        catch (Throwable e) {
              e.printStackTrace();
             }
        printLog("Done");
    }

}
