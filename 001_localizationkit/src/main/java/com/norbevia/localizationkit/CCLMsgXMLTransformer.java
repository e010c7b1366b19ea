package com.norbevia.localizationkit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;

/**
 * XML Tranformation Utility Class. 
 * It transforms message XML files into XML or text files with a style sheet.
 */
public class CCLMsgXMLTransformer extends CCLMsgBase
{
	//==========================================================================
	// Members
	//==========================================================================
	private Transformer m_transformer       = null;   // Transformer object for DOM Tree.
	/**
	 * Name of the style sheet m_transformer was built from, or only a name stored by the
	 * constructor before any transformer exists.
	 */
	private String      m_styleSheet        = null;   // Optional StyleSheet file use to create transformer object.
	private String      m_xmlFileSchema     = CCLMsgFile.XML_MSG_FILE_SCHEMA; // XML schema file
	/**
	 * Built lazily by createDomParser and replaced whenever a different schema name is given.
	 */
	private CCLMsgDOM  m_domParser         = null;   // CCLMsgDOM object.


	//==========================================================================
	// Constructor
	//==========================================================================
	public CCLMsgXMLTransformer()
	{
		m_xmlFileSchema = CCLMsgFile.XML_MSG_FILE_SCHEMA;
		m_styleSheet    = null;
	}

	/**
	 * Constructor with overloaded schema file
	 * @param xmlFileSchema - overloaded schema file.
	 */
	public CCLMsgXMLTransformer( String xmlFileSchema)
	{
		m_xmlFileSchema = xmlFileSchema;
		m_styleSheet    = null;
	}

	/**
	 * Constructor with overloaded schema file and stylesheet file.
	 * @param xmlFileSchema - overloaded schema file name.
	 * @param styleSheet - overloaded style sheet file name
	 */
	public CCLMsgXMLTransformer( String xmlFileSchema, String styleSheet)
	{
		m_xmlFileSchema = xmlFileSchema;
		// Only the name is stored here; the transformer is built on first use, because
		// m_transformer is still null.
		m_styleSheet    = styleSheet;
	}

	/**
	 * Transform input file to XML file with proper file format.
	 * @param     inputFile - the path of input XML file.
	 * @param  styleSheet - the path of style sheet file. It is used to create transformer object.
	 * @param     outputFile - the path of output XML file
	 * @return    true - transform function succeed, otherwise, there is some error.
	 */
	public boolean transformToXmlFile(String inputFile, String styleSheet, String outputFile)
	{
		boolean     rc  = true;

		try
		{
			createDomParser(m_xmlFileSchema);
			createTransformer(styleSheet);
			// The two-argument overload uses the transformer just built; a failure to build it
			// goes to abort with the style sheet name.
			rc = transformToXmlFile(inputFile, outputFile);
		}
		catch (TransformerConfigurationException tce)
		{
			tce.printStackTrace();
			// rc is not changed on this path; the outcome is left to abort.
			abort(1, formatString( getResString("JMS_DOM_TRANSFORMERCONFIGURATION_EXCEPTION"), new Object[]{ styleSheet} ) );
		}

		return rc;
	}

	/**
	 * Transform input file to XML file 
	 * @param     inputFile - the path of input XML file.
	 * @param     outputFile - the path of output XML file
	 * @return    true - transform function succeed, otherwise, there is some error.
	 */
	public boolean transformToXmlFile(String inputFile, String outputFile)
	{
		Document  oSrcDocument   = null;
		Document  oTarDocument   = null;	
		boolean   rc             = true;

		try
		{
			createDomParser(m_xmlFileSchema);

			// parse input source XML file with DOM parser. Also, it will check XML valid format.	
			oSrcDocument = m_domParser.parseXmlFile( inputFile);
			if ( oSrcDocument == null)	// Input XML is not valid.
			{
				// Invalid input returns false and writes no output; exceptions below go to abort
				// rather than to the return value.
				rc = false;
			}
			else
			{
				// Builds the transformer from the stored style sheet name on first use.
				createTransformer(m_styleSheet);
				oTarDocument = transToDomDoc( oSrcDocument);
				m_domParser.serializeToXML(oTarDocument,  XML_ENCODING, outputFile);
			}
		}
		catch (UnsupportedEncodingException uee)
		{
			abort(1, formatString( getResString("JMS_GEN_NO_REQ_ENCODING"), new Object[]{ XML_ENCODING} ) );
		}
		catch (TransformerException te)
		{
			te.printStackTrace();
			abort(1, formatString(getResString("JMS_DOM_TRANSFORMER_EXCEPTION"), new Object[]{ inputFile, outputFile} )   );
		}
		catch(IOException ioe)
		{
			abort(1, formatString(getResString("JMS_FIL_WRITE_FAILED"), new Object[]{outputFile} )  );
		}

		return rc;
	}

	/**
	 * Transform input file to Text file 
	 * @param inputFile - the path of input XML file.
	 * @param     styleSheet - the path of style sheet file. It is used to create transformer object.
	 * @param     outputFile - the path of output text file 
	 * @return    true - transform function succeed, otherwise, there is some error.
	 */
	public boolean transformToTextFile(String inputFile, String styleSheet, String outputFile)
	{
		boolean rc = true;

		try
		{
			createDomParser(m_xmlFileSchema);
			createTransformer(styleSheet);
			rc = transformToTextFile(inputFile, outputFile);
		}
		catch(TransformerConfigurationException tce)
		{
			tce.printStackTrace();
			abort(1, formatString(getResString("JMS_DOM_TRANSFORMERCONFIGURATION_EXCEPTION"), new Object[]{ styleSheet} )  );
		}

		return rc;
	}

	//==========================================================================
	// Set/Get methods. 
	//==========================================================================

	/**
	 * get transformer object in DOM.
	 * @return  transformer
	 */
	public Transformer getTransformer()
	{
		return m_transformer;
	}

	/**
	 * set transformer
	 * @param transformer - stylesheet transformer object.
	 */
	public void setTransformer( Transformer transformer)
	{
		m_transformer = transformer;
	}

	/**
	 * Transform input file to Text file 
	 * @param     inputFile - the path of input XML file.
	 * @param     outputFile - the path of output text file 
	 * @return    true - transform function succeed, otherwise, there is some error.
	 */
	public boolean transformToTextFile(String inputFile, String outputFile)
	{
		Document oSrcDocument = null;
		boolean rc            = true;

		{
			try
			{
				createDomParser(m_xmlFileSchema);
				oSrcDocument = m_domParser.parseXmlFile( inputFile);
				if ( oSrcDocument == null)
				{
					rc = false;
				}
				else
				{
					createTransformer(m_styleSheet);
					transToTextFile(oSrcDocument,  outputFile);
				}
			}
			catch(TransformerException te)
			{
				te.printStackTrace();
				abort(1, formatString(getResString("JMS_DOM_TRANSFORMER_EXCEPTION"), new Object[]{ inputFile, outputFile} ) );
			}
			catch(IOException ioe)
			{
				abort(1, formatString(getResString("JMS_FIL_WRITE_FAILED"), new Object[]{ outputFile} ) );
			}
		}

		return rc;
	}

	/**
	 * Get style sheet file name
	 * @return   style sheet file name
	 */
	public String getStyleSheet()
	{
		return m_styleSheet;
	}

	/**
	 * Set style sheet file name
	 * @param   styleSheet file name
	 */
	public void setStyleSheet(String styleSheet) throws TransformerConfigurationException
	{
		// Builds the transformer immediately, so a bad sheet throws to the caller instead of going
		// to abort.
		createTransformer( styleSheet);
	}

	/**
	 * Get XML file schema file name
	 * @return   XML file schema file name
	 */
	public String getXMLFileSchema()
	{
		return m_xmlFileSchema;
	}

	/**
	 * Set XML file schema file name
	 * @param   xmlFileSchema  XML file schema file name
	 */
	public void setXMLFileSchema(String xmlFileSchema)
	{
		// Builds the parser immediately; a null name or the current name keeps the existing
		// parser.
		createDomParser( xmlFileSchema);
	}

	//==========================================================================
	// Private methods. 
	//==========================================================================

	/**
	 * Create a transformer object from input source file.
	 * @param styleSheet -- style sheet file name
	 * @throws TransformerConfigurationException
	 */
	private void createTransformer(String styleSheet) throws TransformerConfigurationException
	{
		// A null name keeps the current transformer; a different name rebuilds it, so repeated
		// calls with the same sheet reuse one compiled transformer.
		if ( ( m_transformer == null) || ((styleSheet != null) && !styleSheet.equals( m_styleSheet)) )
		{
			m_styleSheet     = styleSheet;
			StreamSource     source     = new StreamSource( new File(styleSheet));
			TransformerFactory  tFactory = TransformerFactory.newInstance();

			m_transformer                = tFactory.newTransformer(source);
		}
	}

	/**
	 * Create DOM parser with overload XML schema.
	 * @param xmlFileSchema -- schema file name.
	 */
	private void createDomParser(String xmlFileSchema)
	{
		// Only re-create the parser when the schema has changed or no parser exists yet.
		if ( ( m_domParser == null) || ((xmlFileSchema != null) && (xmlFileSchema.compareTo( m_xmlFileSchema) != 0)) )
		{
			m_xmlFileSchema = xmlFileSchema;
			// Each parser is bound to a single schema name.
			m_domParser     = new CCLMsgDOM(m_xmlFileSchema);
		}
		
	}

	/**
	 * Transform DOM document object to DOM document object.
	 * @param iDocument Document -- input source DOM document object.
	 * @return Document -- output transformed DOM document object.
	 */
	private Document transToDomDoc(Document iDocument)	
	throws TransformerException
	{
		DocumentSource    source     = new DocumentSource( iDocument);
		DocumentResult    result     = new DocumentResult();

		// The result stays in memory as a dom4j Document, ready for serializeToXML.
		m_transformer.transform(source, result);

		return result.getDocument();
	}

	/**
	 * Transform input DOM document object to text file.
	 * @param iDocument Document -- input source DOM document object.
	 * @param outputFile String -- output text file name.
	 */
	private void transToTextFile(Document iDocument, String outputFile)
	throws TransformerException, IOException
	{
		DocumentSource  source    = new DocumentSource( iDocument);
		FileOutputStream fo       = new FileOutputStream( outputFile);
		BufferedOutputStream bufo = new BufferedOutputStream( fo);
		// The style sheet's output settings decide the bytes written, which is what lets this path
		// produce plain text.
		StreamResult    result    = new StreamResult(bufo);

		m_transformer.transform(source, result);
		// Closing flushes the buffer; without it the tail of the output may never reach the file.
		bufo.close();
		
	}

	//==========================================================================
	//  Test main function
	//==========================================================================
	public static void main(String[] args)
	{
		String xsltPath = "S:\\CCL_Latest\\src\\CCL\\Resources\\CCLInputSource.xslt";
		String xmlPath = "S:\\CCL_Latest\\win32\\bind\\cclmsgs_en.xml";
		String afterTransform = "S:\\CCL_Latest\\win32\\bind\\cclmsgs_en_after_inputsource.xml";
		String schemaFile = "S:\\MessageSDK\\src\\MessageSDK\\message\\CCLMessageFile.xsd";
		
		// The three-argument call below builds both the parser and the transformer before
		// transforming.
		CCLMsgXMLTransformer xmlTrans = new CCLMsgXMLTransformer( schemaFile);

		xmlTrans.transformToTextFile("S:/CCL_Latest/src/localizationkit/message/cclmsgsdk_en.xml",
											 "S:/CCL_Latest/src/CCL/Resources/CCLXmlToProperties.xslt", 
											 "S:/CCL_Latest/src/localizationkit/message/cclmsgsdk.properties");
		
		 printLog("Done!" );	
	}
}
