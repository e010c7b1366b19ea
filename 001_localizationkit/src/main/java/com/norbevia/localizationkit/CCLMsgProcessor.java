package com.norbevia.localizationkit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Processes the translated message files and generates the target files.
 */
public class CCLMsgProcessor extends CCLMsgBase {

 // cache of external process instances
 private HashMap<String, ExternalProcess> externalProcessCache =
	 new HashMap<String, ExternalProcess>();
    // member variables
    
    private boolean m_isAllTranslated = true;
    private String m_baseName = null;
    private String m_procInstruction = null;
    private List m_dirList = null;
    private List m_resultFileList = null;
    private String m_targetLocale = null;
    private CCLMsgConfigInfo m_configInfo = null;
    private String m_XMLFileSchema = null;
    private CCLBinaryMsgFile m_binaryMsgFile = null;
    private CCLMsgXMLTransformer m_msgTransformer = null;
    private CCLMsgSyncTrans m_msgSyncTrans = null;
    private CCLMsgValidateTrans m_msgValTrans = null;


    // constants
    private static final String TARGET_BIN_MESSAGE_FILE = "BMF";
    private static final String TARGET_CUSTOM_MESSAGE_FILE = "custom";    
    private static final String TARGET_DIRECT_CONSUMED = "Copy";
    private static final String TARGET_JAVA_PROPERTY = "CCLXmlToProperties.xslt";
    private static final String TARGET_JAVA_PROPERTY2 = "CCLXmlToProperties2.xslt";
    private static final String TARGET_INPUT_SOURCE = "CCLInputSource.xslt";
    private static final String ENCODING_SEPARATOR = "_";

    private static final String XML_FILE_EXTENSION = ".xml";
    private static final String BINARY_MSG_FILE_EXTENSION = ".bmf";
    private static final String JAVA_PROPERTY_FILE_EXTENSION = ".properties";
    private static final String DELTA_POSTFIX = "_DELTA";
    private static final String TRANSLATION_POSTFIX = "";
    private static final String REFENCE_FILE_POSTFIX = "_REF";

    private final String TYPE_JAVA_PROPERTIES_FILE = "Java Properties";
    private final String TYPE_TEXT_FILE = "Text";
    private final String TYPE_XML_FILE = "XML";

    /**
     * Default constructor
     *
     */
    public CCLMsgProcessor(){
    	m_msgSyncTrans = null;
    }


    /**
     * Sync translation
     */
    public void syncTrans(String baseName)
    {
        m_baseName = baseName;

        String srcXMLFile = getSrcXMLFileName();
        String refXMLFile = getRefXMLFileName();
        String translatedXMLFile = getTranslatedXMLFileName();
        // The target is the translated file itself, so the synced result overwrites it in place.
        String targetXMLFile = getTranslatedXMLFileName();

        m_msgSyncTrans = new CCLMsgSyncTrans(null);
        m_msgSyncTrans.setCalendar(m_configInfo.getCalendar());
        m_msgSyncTrans.setForReview(m_configInfo.isForReview());

        m_msgSyncTrans.processSyncTran(srcXMLFile, refXMLFile, translatedXMLFile,
				       targetXMLFile);
    }

    /**
     * Extract Delta
     */
    public void extractDelta(String baseName)
    {
        m_baseName = baseName;
        String translatedXMLFile = getTranslatedXMLFileName();
        String deltaXMLFile = getDeltaXMLFileName();

        m_msgSyncTrans = new CCLMsgSyncTrans(null);
        m_msgSyncTrans.extractDelta(translatedXMLFile, deltaXMLFile);
    }

    /**
     * Merge Delta
     */
    public void mergeDelta(String baseName)
    {
        m_baseName = baseName;
        String translatedXMLFile = getTranslatedXMLFileName();
        String deltaXMLFile = getDeltaXMLFileName();

        m_msgSyncTrans = new CCLMsgSyncTrans(null);
        m_msgSyncTrans.mergeDelta(translatedXMLFile, deltaXMLFile);
    }


    /**
     * Validate the translated xml file
     */
    public void validate(String baseName)
    {
        m_baseName = baseName;

        String translatedXMLFile = getTranslatedXMLFileName();
        String refXMLFile = getRefXMLFileName();
        // Both the translated and the reference file must exist; if either is missing, the
        // translation counts as incomplete.
        if (isXMLFileExisted(translatedXMLFile) && isXMLFileExisted(refXMLFile)) {
            m_msgValTrans = new CCLMsgValidateTrans(null);
            if (!m_msgValTrans.validateTran(refXMLFile, translatedXMLFile))
                m_isAllTranslated = false;
            else {
                // additional check that the strings are translated
                CCLBinaryMsgFile binaryMsgFile = new CCLBinaryMsgFile(getXMLFileSchema());
                // Runs only after the structural check passes.
                if (!binaryMsgFile.checkIsTranslated(translatedXMLFile))
                    m_isAllTranslated = false;
            }
        }
        else
            m_isAllTranslated = false;
    }

    /**
     * Remove attribute from translated xml file.
     */
    public void removeAttribute(String baseName, String attributeName)
    {
        m_baseName = baseName;

        String translatedXMLFile = getTranslatedXMLFileName();
        CCLBinaryMsgFile binaryMsgFile = new CCLBinaryMsgFile(null);
        if (!new File(translatedXMLFile).exists()) {
            Object[] objects = {translatedXMLFile};
            printLog(formatString(getResString("JMS_LOG_FILE_NOT_FOUND"), objects));
            return;
        }
        binaryMsgFile.removeAttribute(translatedXMLFile, attributeName);
    }

    /**
     * Generate all target files
     */
    public boolean generate(String baseName, String targetType, String procSrc,
			    Node customProp, String type, String extension,
			    List dirList)
    {
        m_baseName = baseName;
        m_dirList = dirList;
        m_procInstruction = procSrc;

        boolean result = false;
	String targetFile = null;
	boolean isJavaPropertiesFile = false;

        // An empty or null directory list, or a missing translated file, returns false before
        // anything is written.
        if (m_dirList == null || m_dirList.size() <= 0)
            return result;

        m_binaryMsgFile = new CCLBinaryMsgFile(getXMLFileSchema());
        // Variable info is set only when the configuration supplies a non-empty value.
        if (m_configInfo.getVarInfo().length() != 0)
            m_binaryMsgFile.setVarInfo(m_configInfo.getVarInfo());

        m_msgTransformer = new CCLMsgXMLTransformer(null);

        String sourceFile = getTranslatedXMLFileName();
        if (!isXMLFileExisted(sourceFile))
            return result;

        // The first directory is the one the file is generated in; any others only receive copies.
        String dirName = (String)m_dirList.get(0);
	String fileExt = extension;

        if (targetType.compareTo(TARGET_BIN_MESSAGE_FILE) == 0) {
            fileExt = BINARY_MSG_FILE_EXTENSION;
            targetFile = getTargetFileName(dirName, fileExt);
            createBinaryMsgFile(sourceFile, targetFile);
            result = true;
        }
        else if (targetType.compareTo(TARGET_CUSTOM_MESSAGE_FILE) == 0) {
		ExternalProcess extProc = null;

		// The key joins baseName, procSrc, type, extension and the node's hashCode; a later call
		// with the same key reuses the instance and the properties it was first initialised with.
		String cacheKey = baseName + procSrc + type + extension + customProp.hashCode();
		extProc = externalProcessCache.get(cacheKey);
		try {		
			if (extProc == null) {
				// if it hasn't already been cached then
				// prepare and cache the external
				// process
				extProc = (ExternalProcess)Class.forName(procSrc).newInstance();

				// add the type and extension to the
				// properties built from the spec
				Properties procProps = getExternalProcessSpec(customProp);
	
				procProps.put("type", type);
				// In the custom branch fileExt is the extension exactly as passed; no leading dot
				// is added here.
				procProps.put("ext", fileExt);
				
				extProc.init(procProps);
				// Cached only once initialised, so a failed init is tried again on the next call.
				externalProcessCache.put(cacheKey, extProc);
			}
			// use the base name supplied by the external process, if any
			String resBaseName = extProc.getBaseName();
			// A base name from the external process replaces the caller's one for the target file
			// and for processExtraTargetFile further down.
			if (resBaseName != null)
				baseName = resBaseName;
			
			targetFile = getTargetFileName(dirName, fileExt, baseName);
			// built a set of resources from the translated xml

			Properties msgs = loadExternalProcessMsgs(sourceFile);

			result = extProc.generate(getTargetLocale(), msgs, targetFile);
		}
		catch (Exception e) {
			printLog("Error executing external process: " +
				"baseName=" + baseName + ", procSrc=" +
					procSrc);
			e.printStackTrace();				
		}
        }
        else if (targetType.compareTo(TARGET_DIRECT_CONSUMED) == 0) {
            fileExt = XML_FILE_EXTENSION;
            targetFile = getTargetFileName(dirName, fileExt);
            createDirectConsumedFile(sourceFile, targetFile);
            result = true;
        }
	else if (m_procInstruction.compareTo(TARGET_INPUT_SOURCE) == 0) {
            fileExt = XML_FILE_EXTENSION;
            targetFile = getTargetFileName(dirName, fileExt);
            result = transformFile(sourceFile, TYPE_XML_FILE, 
				   TARGET_INPUT_SOURCE, targetFile);
        }
	else if (m_procInstruction.compareTo(TARGET_JAVA_PROPERTY) == 0
		|| m_procInstruction.compareTo(TARGET_JAVA_PROPERTY2) == 0) {

	    // With neither type nor extension given, output from the properties XSLT is treated as a
	    // Java properties file.
	    if ((type == null && extension == null) ||
		(type != null && type.compareTo(TYPE_JAVA_PROPERTIES_FILE) == 0))
		isJavaPropertiesFile = true;

	    if (isJavaPropertiesFile) {
		// When extension is set, it is used as given here; checkFileExtension is only applied in
		// the non-properties case.
		if (fileExt == null)
		    fileExt = JAVA_PROPERTY_FILE_EXTENSION;
		// Properties output is written as UTF-8 text to a temp file, then escaped to ASCII into
		// the target, whose name uses the un-normalized locale.
		targetFile = getIsoTargetFileName(dirName, fileExt);
		String tempFile = getTempFileName(fileExt);

		result = transformFile(sourceFile, TYPE_TEXT_FILE,
				       m_procInstruction, tempFile);
		if (result) {
		    createParentDir(targetFile);
		    native2Ascii(tempFile, targetFile);
		}
	    } else {
		if (extension == null || extension.length() == 0)
		    fileExt =  "";
		else
		    fileExt = checkFileExtension(extension);

		targetFile = getIsoTargetFileName(dirName, fileExt);
		result = transformFile(sourceFile, type,
				       m_procInstruction, targetFile);
	    }
	}
	else {
	    String fileType = null;

	    if (extension != null && extension.length() != 0)
		fileExt = checkFileExtension(extension);

	    // An empty or null extension gives the Text type, unless type names one of the three known
	    // types.
	    if (fileExt != null) {
		if (fileExt.toLowerCase().compareTo(JAVA_PROPERTY_FILE_EXTENSION) == 0) {
		    fileType = TYPE_JAVA_PROPERTIES_FILE;
		} else if (fileExt.toLowerCase().compareTo(XML_FILE_EXTENSION) == 0)
		    fileType = TYPE_XML_FILE;
		else
		    fileType = TYPE_TEXT_FILE;
	    } else {
		fileExt =  "";
		fileType = TYPE_TEXT_FILE;
	    }

	    // an explicit type overrides the one derived from the extension
	    if (type != null) {
		if (type.compareTo(TYPE_JAVA_PROPERTIES_FILE) == 0)
		    fileType = TYPE_JAVA_PROPERTIES_FILE;
		else if (type.compareTo(TYPE_XML_FILE) == 0)
		    fileType = TYPE_XML_FILE;
		else if (type.compareTo(TYPE_TEXT_FILE) == 0)
		    fileType = TYPE_TEXT_FILE;
	    }
	    
	    if (fileType.compareTo(TYPE_JAVA_PROPERTIES_FILE) == 0) {
		isJavaPropertiesFile = true;
		targetFile = getIsoTargetFileName(dirName, fileExt);
		String tempFile = getTempFileName(fileExt);
                    
		result = transformFile(sourceFile, TYPE_TEXT_FILE,
				       m_procInstruction, tempFile);

		if (result) {
		    createParentDir(targetFile);
		    native2Ascii(tempFile, targetFile);
		}
	    }
	    else {
		targetFile = getTargetFileName(dirName, fileExt);
		result = transformFile(sourceFile, fileType, 
				       m_procInstruction, targetFile);
	    }
        }

	// record the file just generated
        if (result) {
            addToResultFileList(targetFile);

	    // copy the file to other feature directories too
            if (m_dirList.size() > 1)
                copyTargetFileToOthers(targetFile, fileExt);

	    processExtraTargetFile(targetFile, dirName, baseName, fileExt,
				isJavaPropertiesFile); 
	}
        return result;
    }
   
     /**
     * Build the properties for the external process
     * from the entry nodes of the property spec
     *
     */
    private Properties getExternalProcessSpec(Node customProp)
        throws ExternalProcessException {
	Properties procProps = new Properties();

	List entries = customProp.selectNodes("entry");

	for ( Iterator iter = entries.iterator(); iter.hasNext(); ) {
	    Node node = (Node)iter.next();
            if (node instanceof Element) {
		Element entry = (Element)node;
		procProps.setProperty(entry.attributeValue("key"), entry.getText());
	    }
	}
	return procProps;
    }


    /**
     * Build a set of resources from the translated xml
     */
    private Properties loadExternalProcessMsgs(String sourceFile)
        throws ExternalProcessException {

	// create a tmp file to store generated properties
	String tempFile = getTempFileName(JAVA_PROPERTY_FILE_EXTENSION);
	// this is an odd thing but it allows a filename reference to be
	// obtained with a deleteOnExit to do cleanup
	File outputFile = new File(tempFile.replace(JAVA_PROPERTY_FILE_EXTENSION, 
							"n2a" + 
							JAVA_PROPERTY_FILE_EXTENSION));
	outputFile.deleteOnExit();
	// generate the msg properties file from
	// xml using the internal xslt
	if (transformFile(sourceFile, TYPE_TEXT_FILE,
				TARGET_JAVA_PROPERTY, tempFile)) {

	    // do a native2ascii conversion
	    native2Ascii(tempFile, outputFile.getPath());

	    // now read the contents into the properties obj
	    Properties retProp = new Properties();
	    
	    try (FileInputStream in = new FileInputStream(outputFile)) {
		retProp.load(in);
	    }
	    catch(Exception e) {
		throw new ExternalProcessException(
						   "Error transforming performing Native2Ascii conversion on msg properties",
						   e);
	    }

	    return retProp;
	}
	// Reached only when the transform fails; a caught exception in generate() then logs and leaves
	// result false.
	throw new ExternalProcessException("Error transforming " + sourceFile + " to properties");
    }    

    // there are some files that live outside of feature dirs
    private void processExtraTargetFile(String currentTargetFile,
        String dirName, String baseName, String fileExt,
	boolean isJavaPropertiesFile) {

        String locale = new String(getTargetLocale());
	StringBuffer targetFile = null;

	// getTargetDir() is concatenated directly with dirName, so it must end with a separator, as in
	// getTargetFileName.
	targetFile = new StringBuffer(m_configInfo.getTargetDir()); 
        targetFile.append(dirName);
        targetFile.append(File.separator);
        targetFile.append(baseName);

	// there is a special case for en properties files
	boolean inSpecialFeaturePlace = false;	
	// An "en" properties file is also copied under baseName plus the extension with no locale
	// part, e.g. dir/msgs.properties beside msgs_en.properties.
	inSpecialFeaturePlace =
	locale.compareToIgnoreCase("en") == 0 &&
	fileExt != null && 
	fileExt.toLowerCase().compareTo(JAVA_PROPERTY_FILE_EXTENSION) == 0;

	if (isJavaPropertiesFile && inSpecialFeaturePlace) {
	    StringBuffer targetFile2 = new StringBuffer(targetFile.toString());

            targetFile2.append(fileExt);
	    copyFile(currentTargetFile, targetFile2.toString());
	    // record the new file - we need firstly to check whether the
	    // file has been recorded in the result file list.

	    addToResultFileList(targetFile2.toString());

	    // copy the file to other directories as well.
	    if (m_dirList.size() > 1)
		copyTargetFileToOthers(targetFile2.toString(), fileExt);
	    
	}

	// handle in -> id and id -> in they are processed automatically
	String language = null;
	// substring(0, 2) needs a target locale of at least two characters. The pairs in/id, iw/he and
	// no/nb are alternate codes for one language, so the file is copied under the other code with
	// the rest of the locale kept.
	boolean localeIsIn = locale.substring(0, 2).compareToIgnoreCase("in") == 0;
	if (localeIsIn)
	    language = new String("id");
	
	boolean localeIsId = locale.substring(0, 2).compareToIgnoreCase("id") == 0;
	if (localeIsId)
	    language = new String("in");

	// When the locale is in none of the pairs, language is null and this yields a string starting
	// with "null", but the guarded block below never uses it.
	if (locale.length() > 2)
	    language += locale.substring(2);

	if (localeIsIn || localeIsId) {

	    StringBuffer targetFile2 = new StringBuffer(targetFile.toString());

	    targetFile2.append(ENCODING_SEPARATOR);

	    if (isJavaPropertiesFile)
		targetFile2.append(CCLMsgConfigInfo.unNormalizeLocale(language));
	    else
		targetFile2.append(language);
	    
            targetFile2.append(fileExt);
	    copyFile(currentTargetFile, targetFile2.toString());

	    addToResultFileList(targetFile2.toString());

	    if (m_dirList.size() > 1)
		copyTargetFileToOthers(targetFile2.toString(), fileExt);
	}

	// handle iw -> he and he -> iw they are processed automatically
	language = null;
	boolean localeIsIw = locale.substring(0, 2).compareToIgnoreCase("iw") == 0;
	if (localeIsIw)
	    language = new String("he");
	
	boolean localeIsHe = locale.substring(0, 2).compareToIgnoreCase("he") == 0;
	if (localeIsHe)
	    language = new String("iw");

	if (locale.length() > 2)
	    language += locale.substring(2);

	if (localeIsIw || localeIsHe) {

	    StringBuffer targetFile2 = new StringBuffer(targetFile.toString());

	    targetFile2.append(ENCODING_SEPARATOR);

	    if (isJavaPropertiesFile)
		targetFile2.append(CCLMsgConfigInfo.unNormalizeLocale(language));
	    else
		targetFile2.append(language);
	    
            targetFile2.append(fileExt);
	    copyFile(currentTargetFile, targetFile2.toString());

	    addToResultFileList(targetFile2.toString());

	    if (m_dirList.size() > 1)
		copyTargetFileToOthers(targetFile2.toString(), fileExt);
	}

	// handle no -> nb and nb -> no they are processed automatically
	language = null;
	boolean localeIsNo = locale.substring(0, 2).compareToIgnoreCase("no") == 0;
	if (localeIsNo)
	    language = new String("nb");
	
	boolean localeIsNb = locale.substring(0, 2).compareToIgnoreCase("nb") == 0;
	if (localeIsNb)
	    language = new String("no");

	if (locale.length() > 2)
	    language += locale.substring(2);

	if (localeIsNo || localeIsNb) {

	    StringBuffer targetFile2 = new StringBuffer(targetFile.toString());

	    targetFile2.append(ENCODING_SEPARATOR);

	    if (isJavaPropertiesFile)
		targetFile2.append(CCLMsgConfigInfo.unNormalizeLocale(language));
	    else
		targetFile2.append(language);
	    
            targetFile2.append(fileExt);
	    copyFile(currentTargetFile, targetFile2.toString());

	    addToResultFileList(targetFile2.toString());

	    if (m_dirList.size() > 1)
		copyTargetFileToOthers(targetFile2.toString(), fileExt);
	}
    }

    // if the fileExt is not present add it, if the fileExt is
    // present then just return it
    static public String checkFileExtension(String extension) {

	// extension must be non-empty, since charAt(0) is read. "txt" becomes ".txt"; ".txt" is
	// returned unchanged.
	if (extension.charAt(0) != '.')
	    extension = '.' + extension;
	return extension;
    }

    // Copy target file to other feature directories
    private void copyTargetFileToOthers(String sourceFile, String fileExt)
    {
        // Index 0 is the directory the file was generated in; every other directory gets a copy
        // with the same file name, each recorded in the result list.
        for (int i = 1; i < m_dirList.size(); i++) {
            StringBuffer targetFile = new StringBuffer(m_configInfo.getTargetDir());
            targetFile.append((String)m_dirList.get(i));
            targetFile.append(File.separator);
            targetFile.append(sourceFile.substring(sourceFile.lastIndexOf(File.separator)));
            copyFile(sourceFile, targetFile.toString());
            addToResultFileList(targetFile.toString());
        }
    }

    /**
     * Create the binary message file.
     *
     * @param   sourceFile  source xml file
     * @param	targetFile   target binary file for feature
     */
    public void createBinaryMsgFile(String sourceFile, String targetFile)
    {
        // createParentDir may return a different path, so the returned value is used from here on.
        targetFile = createParentDir(targetFile);
        try {
            m_binaryMsgFile.output(sourceFile, targetFile);
            try {
                Object[] objects = {new File(targetFile).getCanonicalPath(),
                                    new File(sourceFile).getCanonicalPath()};
                printLog(formatString(getResString("JMS_LOG_GEN_FILE"), objects));
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                abort(1);
            }
        }
        catch (FileNotFoundException fnf) {
            Object[] objects = {targetFile};
            abort(1,
                formatString(getResString("JMS_FIL_NOT_FOUND"), objects));
        }
        catch (IOException ioe) {
            Object[] objects = {targetFile};
            abort(1,
                formatString(getResString("JMS_FIL_WRITE_FAILED"), objects));
        }
        catch (Throwable th) {
            th.printStackTrace();
            abort(1);
        }
    }

    /**
     * Create a xml file which can be consumed directly.
     *
     * @param	sourceFile   source file
     * @param	targetFile   target xml file
     */
    public void createDirectConsumedFile(String sourceFile, String targetFile)
    {
        targetFile = createParentDir(targetFile);
        copyFile(sourceFile, targetFile);
    }

    /**
     * transform the file
     *
     * @param	sourceFile   source file
     * @param	destType     type of the target file
     * @param	xsltFile     xslt used for the transformation
     * @param	targetFile   target file
     */
    private boolean transformFile(String sourceFile, String destType, String xsltFile, String targetFile)
    {

	boolean result = false;
        targetFile = createParentDir(targetFile);

        String resolvedXSLTFile = m_configInfo.resolveSchemaName(xsltFile);
        // A missing XSLT is logged and returns false without calling the transformer.
        if (!new File(resolvedXSLTFile).exists()) {
            Object[] objects = {resolvedXSLTFile};
            printLog(formatString(getResString("JMS_FIL_NOT_FOUND"), objects));
            return result;
        }

	// Only the XML type uses the XML transform; every other type, including Java properties and
	// none at all, is written as text.
	if (destType != null && destType.compareTo(TYPE_XML_FILE) == 0)
	    result = m_msgTransformer.transformToXmlFile(sourceFile,
				      resolvedXSLTFile, targetFile);
	else
	    result = m_msgTransformer.transformToTextFile(sourceFile,
				      resolvedXSLTFile, targetFile);

        if (result) {
            try {
                Object[] objects = {new File(targetFile).getCanonicalPath(),
                                    new File(sourceFile).getCanonicalPath()};
                printLog(formatString(getResString("JMS_LOG_GEN_FILE"), objects));
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                abort(1);
            }
        }
	return result;
    }

    /**
     * Get the name of the translated xml file
     *
     * @return  the name of the translated xml file
     */
    private String getTranslatedXMLFileName()
    {
        // Directories from the configuration are joined without a separator, e.g. translationDir +
        // "msgs_fr.xml"; TRANSLATION_POSTFIX adds nothing.
        StringBuffer tempBuf = new StringBuffer(m_configInfo.getTranslationDir());

        tempBuf.append(m_baseName);
        tempBuf.append(ENCODING_SEPARATOR);
	tempBuf.append(getTargetLocale());

	tempBuf.append(TRANSLATION_POSTFIX);
        tempBuf.append(XML_FILE_EXTENSION);

        return new File(tempBuf.toString()).getPath();
    }

    /**
     * Gets the name of the target file with the supplied extension
     *
     * @return  the name of the target file
     */
    private String getTargetFileName(String dirName, String fileExt)
    {
	return getTargetFileName(dirName, fileExt, null);
    }

    /*
     * Gets the name of the target file with the supplied extension
     *
     * @return  the name of the target file
     */
    private String getTargetFileName(String dirName, String fileExt, String baseName)
    {
        StringBuffer tempBuf = new StringBuffer(m_configInfo.getTargetDir());

        tempBuf.append(dirName);
        tempBuf.append(File.separator);
	tempBuf.append(baseName != null ? baseName : m_baseName);
        tempBuf.append(ENCODING_SEPARATOR);
	tempBuf.append(getTargetLocale());

        tempBuf.append(fileExt);

        return new File(tempBuf.toString()).getPath();
    }

    /*
     * Gets the name of the target file with the supplied extension,
     * using the un-normalized target locale
     *
     * @return  the name of the target file
     */
    private String getIsoTargetFileName(String dirName, String fileExt)
    {
        StringBuffer tempBuf = new StringBuffer(m_configInfo.getTargetDir());

        tempBuf.append(dirName);
        tempBuf.append(File.separator);
        tempBuf.append(m_baseName);
        tempBuf.append(ENCODING_SEPARATOR);
	// The un-normalized locale is used here, where getTargetFileName uses the locale as stored.
	tempBuf.append(CCLMsgConfigInfo.unNormalizeLocale(getTargetLocale()));

        tempBuf.append(fileExt);

        return new File(tempBuf.toString()).getPath();
    }


    /**
     * Get the name of the source xml file by directory, baseName and locale
     *
     */
    public static String getSrcXMLFileName(String srcDir, String baseName, String srcLocale)
    {
        StringBuffer tempBuf = new StringBuffer(srcDir);

        tempBuf.append(baseName);
        tempBuf.append(ENCODING_SEPARATOR);
	tempBuf.append(srcLocale);

        tempBuf.append(XML_FILE_EXTENSION);

        return new File(tempBuf.toString()).getPath();
    }


    /**
     * Get the name of the source xml file
     *
     * @return  the name of the source xml file
     */
    private String getSrcXMLFileName()
    {
        return getSrcXMLFileName(m_configInfo.getSrcDir(),
			    m_baseName, m_configInfo.getSrcLocale());
    }

    /**
     * Get the name of the reference xml file
     *
     * @return  the name of the reference xml file
     */
    private String getRefXMLFileName()
    {
        StringBuffer tempBuf = new StringBuffer(m_configInfo.getRefDir());

        tempBuf.append(m_baseName);
        tempBuf.append(ENCODING_SEPARATOR);
	tempBuf.append(getTargetLocale());

        // The reference file is named baseName_locale_REF.xml in the reference directory.
        tempBuf.append(REFENCE_FILE_POSTFIX);
        tempBuf.append(XML_FILE_EXTENSION);

        return new File(tempBuf.toString()).getPath();
    }

    /**
     * Get the name of a temp file with the supplied extension
     *
     * @return  the name of the temp file
     */
    private String getTempFileName(String extension)
    {
	StringBuffer tempBuf = null;
        File tempFile = null;
        String tempFileName = null;
        try {
	    tempBuf = new StringBuffer(m_baseName);
	    tempBuf.append(ENCODING_SEPARATOR);
	    tempBuf.append(CCLMsgConfigInfo.unNormalizeLocale(getTargetLocale()));

            // The prefix is baseName, "_" and the un-normalized locale; createTempFile requires at
            // least three characters.
            tempFile = File.createTempFile(tempBuf.toString(), extension);
            tempFileName = tempFile.getCanonicalPath();
            // Temp files are removed when the JVM exits, not after use.
            tempFile.deleteOnExit();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            abort(1);
        }
        return tempFileName;

    }


    /**
     * Get the name of the delta xml file
     *
     * @return  the name of the delta xml file
     */
    private String getDeltaXMLFileName()
    {
        StringBuffer deltaBuf = new StringBuffer(m_configInfo.getTranslationDir());

        deltaBuf.append(m_baseName);
        deltaBuf.append(ENCODING_SEPARATOR);
	deltaBuf.append(getTargetLocale());

	deltaBuf.append(TRANSLATION_POSTFIX);
        // The delta file is named baseName_locale_DELTA.xml next to the translated file.
        deltaBuf.append(DELTA_POSTFIX);
        deltaBuf.append(XML_FILE_EXTENSION);

        return new File(deltaBuf.toString()).getPath();
    }


    /**
     * Set the configuration information
     *
     * @param	configInfo the configuration information
     */
    public void setConfigInfo(CCLMsgConfigInfo configInfo)
    {
        m_configInfo = configInfo;
    }

    /**
     * Get the schema of the xml file
     *
     * @return  the schema path
     */
    public String getXMLFileSchema()
    {
        // Resolved once on first use; setXMLFileSchema replaces it.
        if (m_XMLFileSchema == null)
            m_XMLFileSchema = m_configInfo.resolveSchemaName(CCLMsgFile.XML_MSG_FILE_SCHEMA);
        return m_XMLFileSchema;
    }

    /**
     * Set the schema of the xml file
     *
     * @param   xmlFileSchema   schema path
     */
    public void setXMLFileSchema(String xmlFileSchema)
    {
        m_XMLFileSchema = xmlFileSchema;
    }
    /**
     * get the target locale.
     */
    public String getTargetLocale()
    {
	return m_targetLocale;
    }


    /**
     * Set the the target locale.
     */
    public void setTargetLocale(String targetLocale)
    {
	m_targetLocale = targetLocale;
    }

    /**
     * Get result file list.
     */
    public List getResultFileList()
    {
	return m_resultFileList;
    }

    /**
     * Set the result file list.
     *
     * @param   resultFileList   a list to store the result file
     */
    public void setResultFileList(List resultFileList)
    {
	m_resultFileList = resultFileList;
    }

    /**
     * Determine whether the translation is done.
     */
    public boolean isAllTranslated()
    {
        // allowUntranslatedStrings in the configuration overrides any failed validation.
        return (m_isAllTranslated || m_configInfo.allowUntranslatedStrings());
    }

    // addToResultFileList
    private void addToResultFileList(String xmlFile)
    {
	addToList(m_resultFileList, xmlFile);
    }

    // addToList
    private void addToList(List list, Object file)
    {
        // Without a result list, nothing is recorded; a file already in the list is not added
        // again.
        if (list == null)
            return;
        if (!list.contains(file))
            list.add(file);
    }

    /**
     * convert the file from UTF-8 to ASCII.
     */
    private void native2Ascii(String srcFileName, String dstFileName)
    {
	BufferedReader reader = null;
	BufferedWriter writer = null;

	try {
	    reader = new BufferedReader(new InputStreamReader(
		new FileInputStream(srcFileName), "UTF-8"));

	    writer = new BufferedWriter(new OutputStreamWriter(
		new FileOutputStream(dstFileName, false), "ASCII"));
                         
	    String line;
	    StringBuffer buffer;
	    char ch;

	    // Line terminators are not kept: each line is written back with the platform line
	    // separator from newLine().
	    while ((line = reader.readLine()) != null) {
                
		buffer = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
		    ch = line.charAt(i);
		    if (ch <= 127) {
			buffer.append(Character.valueOf(ch));
		    }
		    else {
			StringBuffer hex = new StringBuffer(
			    Integer.toHexString(ch));
			for (int j = 4 - hex.length(); j > 0; j--) 
			    hex.insert(0, '0');
			buffer.append("\\u").append(hex);
		    }
		}
		writer.write(buffer.toString());
		writer.newLine();
	    }
	    reader.close();
	    writer.close();
	}
	catch (FileNotFoundException fnf) {
	    fnf.printStackTrace();
	    abort(1);
	}
	catch (IOException ioe) {
	    ioe.printStackTrace();
	    abort(1);
	}
	Object[] objects = {dstFileName, srcFileName};
	printLog(formatString(getResString("JMS_LOG_GEN_FILE"), objects));
    }

    // check whether the file exists, if not, then print log and return false.
    private boolean isXMLFileExisted(String xmlFileName)
    {
        File xmlFile = new File(xmlFileName);
        if (!xmlFile.exists()) { 
            Object[] objects = {xmlFileName};
            printLog(formatString(getResString("JMS_LOG_FILE_NOT_FOUND"), objects));
            return false;
        }
        return true;
    }
    
    /**
     * Main method, for debug purpose
     *
     * @param args run-time arguments
     */
    public static void main(String[] args)
    {
        System.out.println("Nothing is implemented in the main");
    }
}
