package com.norbevia.localizationkit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Title:        XML Message DOM
 * Description:  This class parsers a XML file into DOM tree and 
 *               provide some methods to operate the DOM tree.
 *               It utilizes the dom4j package.
 */

public class CCLMsgDOM extends CCLMsgBase 
 {
     /**
      * Set by the constructor from whether a schema was given; parseWithSax checks the encoding
      * and the schema only when this is true.
      */
     private boolean    m_isValidation              = false;
     /**
      * Stays true unless validEncoding rejects the file or a validating parse reports errors; once
      * false, parseWithSax returns null.
      */
     private boolean    m_isValid                   = true;
     /**
      * Set only by validEncoding, and only when the scanned instruction names an encoding;
      * serializeToXML uses it to decide whether to write the XML declaration.
      */
     private boolean    m_isEncodingSet             = false;
     
     private String     m_xmlFileSchema             = null;
     private File       m_xmlFile                   = null;
     private Document   m_doc                       = null;
     public static final String UTF8_ENCODING       = "UTF-8";
    
     public static final String FEATURE_VALIDATION  = "http://xml.org/sax/features/validation";
     public static final String FEATURE_VALIDATION_SCHEMA = "http://apache.org/xml/features/validation/schema";
     public static final String PROPERTY_SCHEMA_LOCATION  = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";

   /**
    * CCLMsgDOM constructor used to parse a file without validation
    */
     public CCLMsgDOM() { }


   /**
    * CCLMsgDOM constructor used to parse a file with ms-format schema 
    *
    * @param  fileSchema  Message Schema for validating xml-format 
    *                     message file.
    */
    public CCLMsgDOM(String fileSchema) 
        {
        m_xmlFileSchema = fileSchema;
        // A null schema turns validation off, so parseWithSax skips both the encoding check and
        // the schema.
        m_isValidation  = (fileSchema != null);
        }


   /**
    * Parse the xml file and setup a tree.
    *
    * @param  aXmlFile  File name of xml-format CCLMSG
    * @return Document
    */
    public Document parseXmlFile(String aXmlFile) 
        {
        try{
             // Only FileNotFoundException is caught here; parse and validation errors are reported
             // inside parseWithSax, which returns null for an invalid file.
             m_doc = parseWithSax(aXmlFile);
           }
        catch (FileNotFoundException e) 
           { 
           Object[] eArg = { aXmlFile };
           abort(1, formatString(getResString("JMS_FIL_NOT_FOUND"), eArg));
           }
        return m_doc;
        } 


   /**
    * Parse the xml file with a set of JAXP methods 
    *  
    * @param  xmlFileName  name of ms-format message xml file
    */
    public Document parseWithSax(String xmlFileName) 
    	throws FileNotFoundException
        {
        return parseWithSax(new File(xmlFileName));
        }


   /**
    * Parse the xml file with a set of JAXP methods 
    * 
    * @param  xmlFile  instance of Msg xml file 
    */
    public Document parseWithSax(File xmlFile) 
       throws FileNotFoundException
          {

          SAXReader       xmlReader  = null;
          SAXParserFactory  factory   = null;
          SAXParser         saxParser = null;
          
          CCLMsgXMLErrorHandler      parserErrorHandler   = null;
          // Kept so getXMLFileName, the default schema location and the error messages all refer
          // to the file being parsed.
          m_xmlFile = xmlFile; 

          factory = SAXParserFactory.newInstance();
          
          if(m_isValidation)
            {
            String xmlFileName = null;
            try  {
                 xmlFileName = getXMLFileName();
                 }
            catch(IOException e) 
                 {
                 e.printStackTrace();
                 abort(1);
                 }   
                
            // Runs before the parser is built because a file that declares a non-UTF-8 encoding is
            // not given a schema and is reported invalid after parsing.
            m_isValid = validEncoding(xmlFileName);
            //if the encoding is not set or encoded with UTF-8, we can
            //try to validate it. Otherwise, do not validate it because
            //validate is failed when the encoding is not UTF-8 no matter 
            //what the text is
            //If Schema location is not set, we set it with default value under the
            //parent directory
            if(m_isValid) 
                {
                // Reached only when validation was switched on through setValidation without a
                // schema; the default schema is then looked up in the XML file's own directory,
                // which for a bare file name is the working directory.
                if(m_xmlFileSchema == null) 
                    {
                    StringBuffer strBuffer = new StringBuffer(m_xmlFile.getAbsoluteFile().getParent());
                    strBuffer.append(File.separator);
                    strBuffer.append(CCLMsgFile.XML_MSG_FILE_SCHEMA);
                    m_xmlFileSchema = strBuffer.toString();
                    }
                    
                    //Convert fileName to URL
                    String schemaURL = null;

                    try {
                         // StreamSource needs a system id URL rather than a plain path, and a
                         // missing schema file ends the run before the factory is touched.
                         schemaURL = convertFileNameToURL(m_xmlFileSchema);
                         }
                    catch (MalformedURLException e) 
                         {
                         e.printStackTrace();
                         abort(1);
                         }
                    
                    try {
                        // DTD validation stays off; the W3C schema set on the factory does the
                        // checking.
                        factory.setValidating(false);
                        factory.setNamespaceAware(true);
                         SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                         Schema schema = schemaFactory.newSchema(new Source[] {new StreamSource(schemaURL)});
                         factory.setSchema(schema);
                         }
                     catch (SAXException e) 
                          {
                          e.printStackTrace();
                          abort(1);
                          }
                    
                }
            }
          // Set on both paths, so parsing is namespace aware whether or not a schema is attached.
          factory.setNamespaceAware(true);

          parserErrorHandler = null;          
          try {          
              saxParser = factory.newSAXParser();
              xmlReader  = new SAXReader(saxParser.getXMLReader()); 
              // Errors are collected by the handler rather than thrown, so the document is still
              // read and validity is decided afterwards.
              parserErrorHandler = new CCLMsgXMLErrorHandler();
              xmlReader.setErrorHandler(parserErrorHandler);
              } 
          catch (SAXException e) 
              {
              e.printStackTrace();
              abort(1);
              }
          catch (ParserConfigurationException e) 
              {
              e.printStackTrace();
              abort(1);
              }
            
          try {
              m_doc = xmlReader.read(m_xmlFile);
              } 
          catch (DocumentException e) 
              {
              Object[] eArg = { xmlFile.getName() };
              printError(formatString(getResString("JMS_DOM_DOCUMENT_EXCEPTION"), eArg));
              printError(parserErrorHandler.getMsg(xmlFile.getName()));
              e.printStackTrace();
              abort(1);
              } 
         // The file is rejected if the encoding check failed, or if validation was on and the
         // handler reported a problem; the tree is then dropped.
         if(!m_isValid || (m_isValidation && parserErrorHandler != null && parserErrorHandler.isValid() != true))
            {
            //validation error
            Object[] eArg = { xmlFile  };
            printError(formatString(getResString("JMS_DOM_INVALID_XML"), eArg));
            printError(parserErrorHandler.getMsg(xmlFile.getName()));
            m_isValid = false;
            m_doc = null;
            }

         return m_doc;
         } //parseWithSax


    /**
     * Locate nodes based on an expression.
     *
     * @param  root       is the top tragecy node you focus on.
     * @param  listPath   is path you need retrive.
     * @return List       is a set of nodes matched with your list path.
     */
    public List getNodeList(Node root, String listPath) 
        {
        // listPath is compiled on every call; the selection is made relative to root.
        XPath xpath = DocumentHelper.createXPath(listPath);
        return xpath.selectNodes(root);
        }


    /**
     * Locate a node based on attribute.  eg. locate section node 
     *
     * @param  root       the top tragecy node you focus on.
     * @param  path       the path you need retrive.
     * @param  attributeName   the attribute of node you require.
     * @param  attributeValue    the value you search.
     * @return Node            the first node matched.
     */
    public Node getNode(Node root, String path, 
                        String attributeName, String attributeValue) 
        {
        StringBuffer   strBuffer    = new StringBuffer(path);
        Node           node         = null;

        // Builds path[@attr='value'], e.g. section[@name='Errors']. attributeValue must not
        // contain a single quote, or the expression no longer parses.
        strBuffer.append("[@");
        strBuffer.append(attributeName);
        strBuffer.append("='");
        strBuffer.append(attributeValue);
        strBuffer.append("']");

        // Returns only the first match, or null when nothing matches.
        node = root.selectSingleNode(strBuffer.toString());
        return node;
        }

   
   /** 
    * Generate xml file with specified encodeing from doc. 
    *
    * @param doc       is a updated document.
    * @param encode    specifies encode of generated file: ascii or utf16 or uft8.
    * @param fileName  is the file name to be generated.
    */   
    public void serializeToXML(Document doc, String encode, String fileName)
      throws UnsupportedEncodingException,IOException
       {
       File fileOutput = new File(fileName);
       FileOutputStream fis = new FileOutputStream(fileOutput);
       BufferedOutputStream  bos = new BufferedOutputStream(fis);
       serializeToXML(doc, encode, bos);
       return;
       }


   /**
    * Generate xml format file with specified encodeing from doc. 
    *
    * @param doc       is a updated document.
    * @param encode    specifies encode of generated file: ascii or utf16 or uft8.
    * @param stream    is stream where the xml is serialazed to.
    */   
   public void serializeToXML(Document doc, String encode, OutputStream stream)
        throws UnsupportedEncodingException,IOException
        {
        // The encoding set here applies both to the bytes written and, when a declaration is
        // written, to the name in it.
        OutputFormat format = new OutputFormat();
        // build the format object
        format.setEncoding(encode);
        // A file read without an encoding declaration is written back without one, so rewriting
        // keeps the file's header as it was.
        if(m_isEncodingSet == false)
           {
           format.setSuppressDeclaration(true);
           format.setOmitEncoding(true);
           }
        else
           {
           format.setSuppressDeclaration(false);
           format.setOmitEncoding(false);
           }
        // build the writer object
        XMLWriter writer = new XMLWriter(stream, format);
        writer.write(doc);
        writer.flush();
        // Closing the writer also closes the stream passed in, so callers must not reuse it.
        writer.close();
        }


    /**
    * get validation flag
    *
    * @return boolean -- true if xml file is validated upon parsing.
    */
    public boolean isValidation () 
        {
        return m_isValidation;
        }

    /**
    * set validation flag
    *
    * @param  isValidation is used to decide if xml file is validated upon parsing. 
    */
    public void setValidation (boolean isValidation) 
        {
        m_isValidation = isValidation;
        }


    /**
    * @return String of xml file schema name
    */
    public String getXMLFileSchema () 
        {
        return m_xmlFileSchema;
        }


   /**
    * @param  String m_xmlFileSchema 
    */
    public void setXMLFileSchema (String m_xmlFileSchema) 
        {
        this.m_xmlFileSchema = m_xmlFileSchema;
        }


   /**
    * @return Document is a dom data structure that normailized from xml message file xml
    */
    public Document getDocument()
        {
        return m_doc;
        }


   /**
    *@return canonical path of the xml file, e.g. C://project//src//CCLCRNLogging.xml
    */
    public String getXMLFileName() throws IOException
        {
        // Throws NullPointerException if no file has been parsed yet.
        return m_xmlFile.getCanonicalPath();
        }

    /** 
    * @return File the xml file instance
    */
    public File getXMLFile()
        {
        return m_xmlFile;
        }

    /**
     * Locate component node. 
     *
     * @param  doc        document that a component node belongs to.
     * @param  compName   Component name of node to be retrieved .
     * @param  required   Boolean that indecates whether the compoment is required in doc.
     * @return Node       retrived node.
     */
    public Node getComponentNode(Document doc, String compName, boolean required) 
        {
        Node node = null;
        
        if(doc != null)
            {
            node = getNode(doc, CCLMsgFile.COMPOMENT_FULL_PATH, CCLMsgFile.ATTRIBUTE_NAME, compName);
            // A required component that is missing ends the process, with exit status 1.
            if(required && node == null)
                {
                System.out.println("Error: component '"+compName+"' not found in stringTable.");
                System.out.println("Your reference and trans files must contain exactly the same component names. Fix this and try again.");
                System.exit(1);
                }
            }
            return node;
        }


    /**
     * Locate section node. 
     *
     * @param  comp        component that section node belongs to.
     * @param  sectName    Section name of node to be retrieved.
     * @param  required    Boolean that indicates whether the section is required in doc.
     * @return Node        retrived node.
     */
    public Node getSectionNode(Element comp, String sectName, boolean required) 
        {
        Node node = null;
        if(comp != null)
            {
            // Searches only direct section children of comp, not the whole document.
            node = getNode(comp, CCLMsgFile.NODE_SECTION, CCLMsgFile.ATTRIBUTE_NAME, sectName);
            if(required && node == null)
                {
                System.out.println("Error: section '"+sectName+"' not found in component '"+comp.getDocument().getName());
                System.out.println("Your reference and trans files must contain exactly the same section names. Fix this and try again.");
                System.exit(1);
                }
            }
        return node;
        }

    /**
     * Locate string node. 
     *
     * @param  sect        parent section of string node to be retrieved.
     * @param  attributeName   the attribute that is used to locate string node.
     * @param  attributeValue  the value of the specified attribute.
     * @param  required        Boolean that indicates whether the string is required in section.
     * @return Node            retrived node.
     */
    public Node getStringNode(Element sect, String attributeName, 
                               String attributeValue, boolean required) 
        {
        Node node = null;
        if(sect != null)
            {
            // Searches only direct string children of sect; attributeName selects whether strings
            // are matched by name or by another attribute.
            node = getNode(sect, CCLMsgFile.NODE_STRING, attributeName, attributeValue);
            if(required && node == null)
                {
                System.out.println("Error: string '"+attributeValue+"' not found in section '"+
                             sect.attributeValue("name")+"' of component '"+
                             sect.getParent().attributeValue("name")+"' in '"+
                             sect.getDocument().getName());
                System.out.println("Your reference and trans files must contain exactly the same strings. Fix this and try again.");
                System.exit(1);
                }
            }
        return node;
       }


    /**
    * verify if the encoding of the XML is valid 
    *
    * @param  fileName is XML file name
    * @return boolean  true if UTF-8 encoding is set  
    *                  false if encode specified is other encode
    *                  true if encoding not found(default in UTF-8)
    */    
    public boolean validEncoding(String fileName) 
        {
        //check encoding has been set or not
        boolean valid = false;
        // Reset for every file, so the flag tells of the last file checked only.
        m_isEncodingSet = false;
        try
            {
            FileReader input = new FileReader(fileName);
            LineNumberReader line = new LineNumberReader(input);
            String inBuf = null;
            
            //find first processing instruction, which should be at the start of file
            while(((inBuf = line.readLine()) != null) && (inBuf.indexOf("<?") == -1));

            //anything found
            if (inBuf != null)
                {
                //check ending of processing instruction
                StringBuffer buffer = new StringBuffer(inBuf);
                //find end characters
                // A "?>" found at column 0 is not counted, because the test is > 0.
                boolean found = buffer.indexOf("?>") > 0;
                // The next line is read before !found is tested, so when the first line already
                // closes the instruction one more line is consumed and appended below.
                while( ((inBuf = line.readLine()) != null) && inBuf.indexOf("?>")==-1 && !found)
                    {
                    buffer.append(inBuf);
                    }
                // Treated as unclosed when the first line has no "?>" and reading hit end of file
                // before a line that closes it.
                if(found == false && inBuf == null) //the instruction has neven been closed
                    {
                    valid = false;
                    }
                else
                    {
                    buffer.append(inBuf);
                    //if only UTF-8 is found, in any case, as encoding names are case-insensitive
                    if (buffer.indexOf("encoding") > 0 && buffer.toString().toUpperCase().indexOf(UTF8_ENCODING) > 0)
                        {  
                        m_isEncodingSet = true;
                        valid = true;
                        }
                    else if (buffer.indexOf("encoding") > 0 )
                        {  
                        m_isEncodingSet = true;
                        valid = false;
                        }
                    else 
                        {  
                        //no encoding is set
                        valid = true;
                        }
                    }
                }
            else // can not determine validation
                {
                // With no processing instruction at all, the parser's UTF-8 default applies, so
                // the file is accepted.
                valid = true;
                }
                
            //clean up
            line.close();
             
            }
        catch (IOException e) 
              {
              e.printStackTrace();
              abort(1);
              }
        return valid;
        }

   /**
    * Convert File Name to URL
    *@return String file scheme URL
    *@param  String file nam on local system
    */
    public String convertFileNameToURL(String fileName) 
           throws MalformedURLException 
           {
           File file = new File(fileName);
           if (!file.exists()) 
              {
              Object[] eArg = { fileName };
              abort(1, formatString(getResString("JMS_FIL_NOT_FOUND"), eArg));
              }
           // File.toURL does not escape characters, so spaces are encoded here by hand; other
           // reserved characters pass through unchanged.
           return replace(file.toURL().toString(), " ", "%20");
           }


   /**
    * Replaces every occurrence left to right, e.g. ("a b c", " ", "%20") gives "a%20b%20c".
    * oldString must be non-empty, otherwise j never advances and the loop never ends.
    */
   static String replace (String line, String oldString, String newString) 
         {
         int i = 0;
         int j = 0;
         StringBuffer newLine = new StringBuffer();
         while ((i = line.indexOf(oldString, j)) >= 0) 
            {
            newLine.append(line.substring(j, i));
            newLine.append(newString);
            j = i + oldString.length();
            }
         newLine.append(line.substring(j));
         return newLine.toString();
         }

    public boolean isValid()
       {
       return m_isValid;
       }

    public static void main(String[] args) 
        {
        System.out.println("Test validate");
        String fileXSD = new String("C:\\Program Files\\examplecorp\\crn\\msgsdk\\CCLMessageFile.xsd");
        CCLMsgDOM parser = new CCLMsgDOM(fileXSD);
        parser.parseXmlFile(new String("C:\\Translation\\Sync\\Log_fr.xml"));
        printLog("Done!");

        }


    }
