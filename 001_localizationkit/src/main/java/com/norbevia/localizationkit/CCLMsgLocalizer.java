package com.norbevia.localizationkit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class CCLMsgLocalizer extends CCLMsgBase
{
    private CCLMsgDOM            m_xmlSpecParser        = null;
    private CCLMsgProcessor      m_msgProcessor         = null;
    private TreeMap              m_msgFileMap           = null;
    private TreeMap              m_msgFileLocalizationMap = null;
    private CCLMsgConfigInfo     m_configInfo           = null;
    private List                 m_resultFileList       = new ArrayList();
    private boolean              m_bCreateZipFile       = true;

    private boolean              m_hasMissingFile       = false;

    private boolean              m_hasInvalidFile       = false;

    static final String          MESSAGE_LOCALIZATION_SPEC =
                                                             "LocalizationSpec.xml";
    private static final String  MESSAGE_LOCALIZATION_SPEC_SCHEMA =
                                                                  "LocalizationSpec.xsd"; 

    // Message File Xpath expressions used with XMLSpecParser
    private static final String  TRANSFORMATIONS_PATH   =
                                                            "transformations/transformation";

    private static final String  MESSAGEFILE_FULL_PATH  =
                                                            "messageFiles/messageFile";

    private static final String  TARGET_DIR_DESCEN_PATH = ".//targetDir";

    private static final String  ELEMENT_XSLTOPTIONS    = "xsltOptions";

    private static final String ELEMENT_CUSTOMOPTIONS   = "customOptions";

    private static final String  ATTRIBUTE_SCRIPT       = "script";

    private static final String  ATTRIBUTE_PROCESS      = "process";

    private static final String  ATTRIBUTE_BASE_NAME    = "baseName";

    private static final String  TARGETDIR_ATTRIBUTE_DIR   =
                                                               "dir";

    private static final String  TARGETDIR_ATTRIBUTE_TYPE  =
                                                               "type";

    private static final String  ATTRIBUTE_COMPONENT    = "component";

    private static final String  ATTRIBUTE_TARGET_FILE_EXTENSION = "targetFileExtension";
    private static final String  ATTRIBUTE_TARGET_FILE_TYPE      = "targetFileType";

    /**
     * Application entry point. Displays a usage help unless exactly one
     * command is given on the command line.
     * 
     * @param args the application command line arguments. The command is one
     *            of sync, validate, generate, clean, devgenerate or
     *            genbrandldkspec; remaining options are passed as properties.
     */
    public static void main( String[] args )
    {
        boolean success = true;
        Properties cmdLineProps = new Properties();
        List cmdLineArgs = new ArrayList();

        CCLMsgConfigInfo.processCommandLine(args, cmdLineArgs,
                cmdLineProps);

        ResourceBundle b = null;

        // Options given on the command line become the configuration bundle. With no options, null
        // is passed and the configuration uses its own defaults.
        if( !cmdLineProps.isEmpty() )
            b = new CCLPropertyBundle(cmdLineProps);

        CCLMsgLocalizer msgLocalizer = new CCLMsgLocalizer(b);

        // Exactly one command word is accepted. Anything else prints the usage and exits with
        // status 1.
        if( cmdLineArgs.size() != 1 )
        {
            System.out.println("Usage: CCLMsgLocalizer <command>");
            System.out.println("Where command could be one of the following:");
            System.out.println("    sync ");
            System.out.println("        synchronzize XML message files");
            System.out.println("    validate");
            System.out.println("        validate XML message files");
            System.out.println("    generate");
            System.out.println("        generate target message files");
            System.out.println("    clean");
            System.out
                .println("        remove translate attribute from message files in synchronization directory");
            System.out.println("    genbrandldkspec");
            System.out.println("        generate brand ldkspec");
            System.exit(1);
        }

        String command = (String)cmdLineArgs.get(0);

        DateFormat formatter = DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT, msgLocalizer.getResLocale());
        String timestamp = formatter.format(new Date());

        String logStamp = "***** " + command + " - " + timestamp + " *****";
        // Commands are matched case-insensitively by lowering the input before comparing.
        if( command.toLowerCase().compareTo("sync") == 0 )
        {
            printLog(logStamp);
            success = msgLocalizer.procSyncTrans();
        }
        else if( command.toLowerCase().compareTo("validate") == 0 )
        {
            printLog(logStamp);
            success = msgLocalizer.procValidate();
        }
        else if( command.toLowerCase().compareTo("generate") == 0 )
        {
            printLog("***** validate - " + formatter.format(new Date()) + " *****");
            if( (success = msgLocalizer.procValidate()) == true )
            {
                printLog(logStamp);
                success = msgLocalizer.procGenerate();
            }
        }
        else if( command.toLowerCase().compareTo("clean") == 0 )
        {
            printLog(logStamp);
            success = msgLocalizer.procRemoveTranslateAttribute();
        }
        else if( command.toLowerCase().compareTo("devgenerate") == 0 )
        {
            // generates without validating first
            success = msgLocalizer.procGenerate();
        }
        else if( command.toLowerCase().compareTo("genbrandldkspec") == 0 )
        {
            printLog("***** genbrandldkspec - " + formatter.format(new Date()) + " *****");
            success = msgLocalizer.procGenerateBrandLdk();
        }
        else
        {
            System.out.println("Unknown command <" + command
                + "> is specified.");
            System.exit(1);
        }

        if( success == true )
        {
            System.out.println();
            System.out.println("Command '" + command
                + "' has finished successfully.");
            printLog("");
        }
        else
        {
            System.out.println();
            System.out.println("Command '" + command
                + "' has finished unsuccessfully.");
            printLog("");
            // A non-zero exit status lets calling scripts detect the failure.
            System.exit(1);
        }
    }

    /**
     * CCLMsgLocalizer constructor. Creates CCLMsgDOM and initializes
     * appropriate variables.
     * 
     * @param b a resource bundle containing configuration information, may be null.
     */
    public CCLMsgLocalizer( ResourceBundle b )
    {
        // this should always be called first.
        m_configInfo = new CCLMsgConfigInfo(b);

        // The log writer depends on the log file name from the configuration, so it is created
        // only after m_configInfo exists. It is also created before any parsing, so spec loading
        // can log.
        createLogWriter(m_configInfo.getLogFileName());

        // The schema name is resolved through the configuration, which must already be set.
        m_xmlSpecParser = new CCLMsgDOM(getMsgLocalizationSpecSchema());

        // create message processor for further processing
        m_msgProcessor = new CCLMsgProcessor();
        m_msgProcessor.setConfigInfo(m_configInfo);

        // m_bCreateZipFile is initialised to true and never changed here, so the processor always
        // receives the shared result list.
        if( m_bCreateZipFile == true )
        {
            // pass the list of result files to the message processor
            m_msgProcessor.setResultFileList(m_resultFileList);
        }
    }

    /**
     * Extracts delta files for all message files and configured target
     * locales.
     */
    public void procExtractDelta()
    {
        // The delta operations do not check the missing or invalid file flags and report no
        // result.
        Set msgBaseNames = getMsgFileMap().keySet();

        // Get all supported locales from config file
        List localeList = m_configInfo.getTargetLocaleList();

        // The processor holds the current target locale as state. The locale must therefore be set
        // before each batch of files, with locales in the outer loop.
        for( int i = 0; i < localeList.size(); ++i )
        {
            // Set desired locale into CCLMsgProcessor
            m_msgProcessor.setTargetLocale((String)localeList.get(i));

            Iterator iter = msgBaseNames.iterator();
            while( iter.hasNext() )
            {
                // extract delta file
                m_msgProcessor.extractDelta((String)iter.next());
            } // end while (iter.hasNext())
        } // end for (int i = 0; i < localeList.size(); ++i)
    }

    /**
     * Merges delta files for all message files and configured target locales.
     */
    public void procMergeDelta()
    {
        Set msgBaseNames = getMsgFileMap().keySet();

        // Get all supported locales from config file
        List localeList = m_configInfo.getTargetLocaleList();

        for( int i = 0; i < localeList.size(); ++i )
        {
            // Set desired locale into CCLMsgProcessor
            m_msgProcessor.setTargetLocale((String)localeList.get(i));

            Iterator iter = msgBaseNames.iterator();
            while( iter.hasNext() )
            {
                // merge delta file
                m_msgProcessor.mergeDelta((String)iter.next());
            } // end while (iter.hasNext())
        } // end for (int i = 0; i < localeList.size(); ++i)
    }

    /**
     * Synchronizes message files for all configured target locales.
     * 
     * @return true -> success, false -> fail.
     */
    public boolean procSyncTrans()
    {
        boolean processSucceed = true;

        TreeMap mapMessageFiles = getMsgFileMap();

        // Return failure code in case of invalid files or no message files
        if( m_hasInvalidFile == true || mapMessageFiles == null
            || mapMessageFiles.size() <= 0 )
            processSucceed = false;
        else
        {
            Set msgBaseNames = mapMessageFiles.keySet();

            // Get all supported locales from config file
            List localeList = m_configInfo.getTargetLocaleList();

            for( int i = 0; i < localeList.size(); ++i )
            {
                // Set desired locale into CCLMsgProcessor
                m_msgProcessor.setTargetLocale((String)localeList.get(i));

                Iterator iter = msgBaseNames.iterator();
                while( iter.hasNext() )
                {
                    // synchronize file
                    m_msgProcessor.syncTrans((String)iter.next());
                } // end while (iter.hasNext())
            } // end for (int i = 0; i < localeList.size(); ++i)
        }

        // Return failure code in case of missing file
        if( m_hasMissingFile == true || m_hasInvalidFile == true )
            processSucceed = false;

        return processSucceed;
    }

    /**
     * Validates message files for all target locales.
     * 
     * @return true -> success, false -> fail.
     */
    public boolean procValidate()
    {
        boolean processSucceed = true;

        TreeMap mapMessageFiles = getMsgFileMap();

        // The flags are valid here only because getMsgFileMap ran on the line before. A missing or
        // invalid file fails validation before any file is validated.
        if ((m_hasMissingFile)||(m_hasInvalidFile))
        	processSucceed = false;
        else if( mapMessageFiles != null && mapMessageFiles.size() > 0 )
        {
            Set msgBaseNames = mapMessageFiles.keySet();

            // Calc the language codes from config file
            List localeList = m_configInfo.getTargetLocaleList();
            if( localeList != null && localeList.size() != 0 )
            {
	            // Locales from config file
	            for( int i = 0; i < localeList.size(); ++i )
	            {
	                // Set desired locale into CCLMsgProcessor
	                m_msgProcessor.setTargetLocale((String)localeList.get(i));
	
	                Iterator iter = msgBaseNames.iterator();
	                while( iter.hasNext() )
	                {
	                    // validate file
	                    m_msgProcessor.validate((String)iter.next());
	                } // end while (iter.hasNext())
	            } // end for (int i = 0; i < localeList.size(); ++i)
            }
            else
            {
	            // Locale from ldkspec files when no locale from config file
	            for( Iterator baseNames = msgBaseNames.iterator(); baseNames.hasNext(); )
	            {
	                String baseName = (String)baseNames.next();
	                String localeStr = m_configInfo.getResString((String)m_msgFileLocalizationMap.get(baseName), "");
	                localeList = CCLMsgConfigInfo.parseTargetLocale(localeStr, " ");
	                for( int i = 0; i < localeList.size(); ++i )
		            {
	                    String locale = (String)localeList.get(i);
	                	
		                // Set desired locale into CCLMsgProcessor
		                m_msgProcessor.setTargetLocale(locale);
		                m_msgProcessor.validate(baseName);
		            } // end for (int i = 0; i < localeList.size(); ++i)
	            } // end for (Iterator baseNames = msgBaseNames.iterator(); baseNames.hasNext();)
            }
        }

        // Return failure code in case of untranslated messages, missing file,
        // and invalid files
        if( false == m_msgProcessor.isAllTranslated() )
            processSucceed = false;
        if( m_hasMissingFile == true || m_hasInvalidFile == true )
            processSucceed = false;

        if( processSucceed == true ) // validation has been succeeded!
        {
            printLog(getResString("JMS_LOG_FILES_READY"));
        }

        return processSucceed;
    }

    /**
     * Generates target message files.
     * 
     * @return true -> success, false -> fail.
     */
    public boolean procGenerate()
    {
        boolean processSucceed = true;

        // Purge the target directory if required.
        if( m_configInfo.purgeTargetDir() == true )
        {
            System.out.println("Purging '" + m_configInfo.getTargetDir()
                + "'");

            deleteDir(new File(m_configInfo.getTargetDir()));
        }

        // Only proceed when there exists message files
        TreeMap mapMessageFiles = getMsgFileMap();

        // Return failure code in case of no message files
        if( mapMessageFiles == null || mapMessageFiles.size() <= 0 )
            processSucceed = false;
        else
        {
            Set msgBaseNames = mapMessageFiles.keySet();

            // Calc the language codes from config file
            List localeList = m_configInfo.getTargetLocaleList();
            // Locales from config file
            if( localeList != null && localeList.size() != 0 )
            {
	            Iterator iter;
	            for( int i = 0; i < localeList.size(); ++i )
	            {
	                // Set desired locale into CCLMsgProcessor
	                m_msgProcessor.setTargetLocale((String)localeList.get(i));
	
	                iter = msgBaseNames.iterator();
	                while( iter.hasNext() )
	                {
	                    String baseName = (String)iter.next();
	                    // Generate the files
	                    TreeMap transformations = (TreeMap)mapMessageFiles.get(baseName);
	                    Set procsList = transformations.keySet();
	                    Iterator procsIter = procsList.iterator();
	                    while( procsIter.hasNext() )
	                    {
	                        Object procsKey = procsIter.next();
	                        Transformation transformation = (Transformation)transformations.get(procsKey);
	                        if( !m_msgProcessor.generate(baseName,
	                                transformation.m_procType,
	                                transformation.m_procSrc,
	                                transformation.m_procSpec,
	                                transformation.m_targetType,
	                                transformation.m_targetExt,
	                                transformation.getDirs()) )
	                            processSucceed = false;
	                    } // while (procsIter.hasNext())
	                } // end while (iter.hasNext())
	            } // end for (int i = 0; i < localeList.size(); ++i)
            }

            // Locales from ldkspec files
            for( Iterator baseNames = msgBaseNames.iterator(); baseNames.hasNext(); )
            {
                String baseName = (String)baseNames.next();
                TreeMap transformations = (TreeMap)mapMessageFiles.get(baseName);
                Set procsList = transformations.keySet();

                String localeStr = m_configInfo.getResString((String)m_msgFileLocalizationMap.get(baseName), "");
                List ldkLocaleList = CCLMsgConfigInfo.parseTargetLocale(localeStr, " ");
                for( int i = 0; i < ldkLocaleList.size(); ++i )
	            {
                    String locale = (String)ldkLocaleList.get(i);
                	
                	// Skip the locale which is already processed above
                    if (!localeList.contains(locale))
                    {
		                // Set desired locale into CCLMsgProcessor
		                m_msgProcessor.setTargetLocale(locale);
		
		                // Generate the files
		                Iterator procsIter = procsList.iterator();
		                while( procsIter.hasNext() )
		                {
		                    Object procsKey = procsIter.next();
		                    Transformation transformation = (Transformation)transformations.get(procsKey);
		                    if( !m_msgProcessor.generate(baseName,
		                            transformation.m_procType,
		                            transformation.m_procSrc,
		                            transformation.m_procSpec,
		                            transformation.m_targetType,
		                            transformation.m_targetExt,
		                            transformation.getDirs()) )
		                        processSucceed = false;
		                } // while (procsIter.hasNext())
                    }
	            } // end for (int i = 0; i < ldkLocaleList.size(); ++i)
            } // end for (Iterator baseNames = msgBaseNames.iterator(); baseNames.hasNext();)

            // If a packing file is defined, append all generated files to it.
            String bddPackingFile = m_configInfo.getBDDPackingFile();
            if( bddPackingFile != null )
            {
                // This is the same list the constructor handed to the processor, so it holds every
                // file produced by generate in this run.
                List resultFileList = m_msgProcessor.getResultFileList();
                if( resultFileList != null )
                {
                    appendBDDPackingFile(bddPackingFile, resultFileList);
                } // if file list != null
            } // if packing file != null

            // If a package file name is specified, zip the target directory
            // into it
            if( m_configInfo.getPackageFileName() != null )
            {
                CCLMsgZip zipProc = new CCLMsgZip();

                // Construct source fields for archive file
                ArrayList zipSrcFileList = new ArrayList();
                // The archive is built from whatever is in the target directory at this point.
                // That includes files left from earlier runs unless purging is enabled.
                zipProc.getFileList(new File(m_configInfo.getTargetDir()),
                        zipSrcFileList);

                // The file list holds canonical paths, so the directory cut off each entry name is
                // the canonical one that createParentDir returns.
                zipProc.zip(zipSrcFileList,
                    createParentDir(m_configInfo.getTargetDir()) + File.separator,
                    m_configInfo.getPackageFileName());
            }
        }

        // Return failure code in case of missing file
        if( m_hasMissingFile == true || m_hasInvalidFile == true )
            processSucceed = false;

        return processSucceed;
    }

    /**
     * Remove translate attribute from the message file for all languages.
     */
    public boolean procRemoveTranslateAttribute()
    {
        boolean processSucceed = true;

        TreeMap mapMessageFiles = getMsgFileMap();

        // Return failure code in case of no message files
        if( mapMessageFiles == null || mapMessageFiles.size() <= 0 )
            processSucceed = false;
        else
        {

            Set msgBaseNames = mapMessageFiles.keySet();

            // Get all supported locales from config file
            List localeList = m_configInfo.getTargetLocaleList();

            for( int i = 0; i < localeList.size(); ++i )
            {
                // Set desired locale into CCLMsgProcessor
                m_msgProcessor.setTargetLocale((String)localeList.get(i));

                Iterator iter = msgBaseNames.iterator();
                while( iter.hasNext() )
                {
                    // remove attribute from message files
                    m_msgProcessor.removeAttribute((String)iter.next(),
                        "translate");

                } // end while (iter.hasNext())
            } // end for (int i = 0; i < localeList.size(); ++i)
        }

        // Return failure code in case of missing file
        if( m_hasMissingFile == true || m_hasInvalidFile == true )
            processSucceed = false;

        return processSucceed;
    }

    /**
     * Generate brand ldkspec file for all languages.
     */
    public boolean procGenerateBrandLdk()
    {
        boolean processSucceeded = false;

        // Get the source and target information
        String source = m_configInfo
            .getSrcDir(true);
        String target = m_configInfo
            .getTargetDir(true);

        // Process the logic to generate brand specific ldkspec files
        CCLMsgBrandLdkGenerator brandLdkGenerator = new CCLMsgBrandLdkGenerator();

        // The result comes entirely from the generator. The message file map and its flags are not
        // consulted for this command.
        processSucceeded = brandLdkGenerator.execute(source, target, m_configInfo.getSrcLocale());

        return processSucceeded;
    }

    /**
     * Verifies whether a message file is requested or not.
     * 
     * @param compName component name to verify.
     * @return true if message file is required, false otherwise.
     */
    private boolean isRequired( String compName )
    {
        boolean required = false;

        String compNameList = m_configInfo.getCompNameList();

        // The match is a case-insensitive comparison with each name of the comma separated list. For
        // example, with the list "Foo,Bar", a component named "oo" does not match. If "all" is one
        // of the names, every component is required.
        List compNames = Arrays.asList(compNameList.toLowerCase().split("\\s*" + CCLMsgConfigInfo.ITEM_SEPARATOR + "\\s*"));
        int offset1 = compNames.indexOf(compName.toLowerCase());
        int offset2 = compNames.indexOf(
            CCLMsgConfigInfo.ALL_COMPONENT.toLowerCase());
        if( offset1 != -1 || offset2 != -1 )
            required = true;

        return required;
    }

    /**
     * Merges the transformations of one messageFile element into the per-baseName map. The entries
     * are keyed by TransformationKey, so identical transformations declared in several specs share
     * one Transformation object, and that object collects all of their target directories.
     */
    private void addMessageFile( TreeMap mapMessageFiles, Element msgFile )
    {
        Transformation procNode = null;

        String baseName = msgFile
            .attributeValue(ATTRIBUTE_BASE_NAME);
        List transformations = msgFile
            .selectNodes(TRANSFORMATIONS_PATH);

        TreeMap procsMap = null;
        if( mapMessageFiles.containsKey(baseName) )
        {
            procsMap = (TreeMap)mapMessageFiles.get(baseName);
        }
        else
        {
            procsMap = new TreeMap();
            mapMessageFiles.put(baseName, procsMap);
        }

        ListIterator iter = transformations.listIterator();
        while( iter.hasNext() )
        {
            // create procnode
            Element transformation = (Element)iter.next();

            // The process attribute is required here, because it is trimmed without a null check.
            String procType = transformation
                .attributeValue(ATTRIBUTE_PROCESS)
                .trim();

            // For process types other than xslt and custom, or when the options element is absent,
            // the process type itself serves as the source.
            String procSrc = procType;
            Node procSpec = null;
            String targetFileExt = null;
            String targetFileType = null;
            if( procType
                .compareTo("xslt") == 0 )
            {
                Element xsltOptions = transformation
                    .element(ELEMENT_XSLTOPTIONS);
                if( xsltOptions != null )
                {
                    procSrc = xsltOptions
                        .attributeValue(ATTRIBUTE_SCRIPT);

                    targetFileExt =
                    xsltOptions.attributeValue(ATTRIBUTE_TARGET_FILE_EXTENSION);
                    targetFileType =
                    xsltOptions.attributeValue(ATTRIBUTE_TARGET_FILE_TYPE);
                }
            } 
            else if( procType
                    .compareTo("custom") == 0 )
            {
                Element customOptions = transformation
                        .element(ELEMENT_CUSTOMOPTIONS);
                if( customOptions != null )
                {
                    procSrc = customOptions
                        .attributeValue("impl");

                    // The properties node is part of the key. The same impl with different
                    // properties therefore yields separate transformations.
                    procSpec = transformation.element(ELEMENT_CUSTOMOPTIONS).
                        selectSingleNode("properties");

                    targetFileExt =
                    customOptions.attributeValue(ATTRIBUTE_TARGET_FILE_EXTENSION);
                    targetFileType =
                    customOptions.attributeValue(ATTRIBUTE_TARGET_FILE_TYPE);
                }
            }
            if( targetFileExt != null )
                targetFileExt = targetFileExt.trim();
            if( targetFileType != null )
                targetFileType = targetFileType.trim();
            
            String procKey = TransformationKey.get(procSrc,targetFileType,targetFileExt,procSpec);

            if( !procsMap.containsKey(procKey) )
            {
            	Transformation transformationObj =
            		new Transformation(procType,procSrc,targetFileType,targetFileExt);
            	transformationObj.m_procSpec = procSpec;
            	procsMap.put(procKey, transformationObj);

            	procNode = transformationObj; 
            }            
            else
            {
            	procNode = (Transformation)procsMap.get(procKey);
            }

            // get target dir
            List targetDirs = transformation
                .selectNodes(TARGET_DIR_DESCEN_PATH);
            if( targetDirs != null )
            {
                Object[] dirObjs = targetDirs.toArray();
                for( int i = 0; i < dirObjs.length; ++i )
                {
                    String targetType = ((Element)dirObjs[i])
                        .attributeValue(TARGETDIR_ATTRIBUTE_TYPE);
                    if( targetType != null )
                        targetType = targetType.trim();
                    // Only directories whose type the configuration allows are added. A missing
                    // type attribute is passed on as null.
                    if( m_configInfo.allowGenerate(targetType) )
                    {
                    	// The dir attribute is required on any targetDir whose type is allowed,
                    	// because it is trimmed without a null check.
                    	procNode.addDir(
                            ((Element)dirObjs[i])
                                .attributeValue(TARGETDIR_ATTRIBUTE_DIR)
                                .trim());
                    }
                } // end for
            }
        }
    }

    /**
     * Builds the message file map only on the first call and caches it, together with the baseName
     * to localization string map. As a side effect it sets m_hasInvalidFile and m_hasMissingFile,
     * so callers must read those flags only after calling this method. Later calls return the
     * cached map and do not rescan.
     */
    private TreeMap getMsgFileMap()
    {
        if( m_msgFileMap == null ) // get message files if it hasn't been
        // retrived yet
        {
            StringBuffer sourceDir = new StringBuffer(m_configInfo.getSrcDir());
            File sourceFile = new File(m_configInfo.getSrcDir());
            LDKProcessSpecsFilter filter = new LDKProcessSpecsFilter();
            TreeMap mapMessageFiles = new TreeMap();
            TreeMap mapMissingFiles = new TreeMap();
            TreeMap mapMsgFileLoc = new TreeMap();
            Object[] obj = new Object[1];
            CCLBinaryMsgFile msgFile = new CCLBinaryMsgFile(m_msgProcessor.getXMLFileSchema());

            // Verify if source directory exists
            if( !sourceFile.isDirectory() )
            {
                obj[0] = sourceDir.toString();
                abort(1, formatString(
                    getResString("JMS_FIL_NOT_FOUND"), obj));
            }

            // Search source directory for subcomponent xml spec files
            List listChildren = m_configInfo.getLDKSpecList();

            // An explicit LDK spec list in the configuration takes precedence over scanning the
            // source directory with the filter.
            if( listChildren == null )
                listChildren = Arrays.asList(sourceFile.list(filter));

            if( listChildren.size() == 0 )
            {
                (sourceDir).append("*_ldkspec.xml");
                obj[0] = sourceDir.toString();
                abort(1, formatString(
                    getResString("JMS_FIL_NOT_FOUND"), obj));
            }

            // construct DOM trees from xml spec files
            for( int i = 0; i < listChildren.size(); ++i )
            {
                // Log message
                printLog(listChildren.get(i) + "...");

                StringBuffer fullSpecFile = new StringBuffer();
                fullSpecFile.append(m_configInfo.getSrcDir());
                // The source directory string is joined directly to the spec file name, so it is
                // expected to end with a path separator.
                fullSpecFile.append(listChildren.get(i));
                // parse xml spec file

                Document spec = m_xmlSpecParser.parseXmlFile(fullSpecFile
                    .toString());

                // A spec that fails to parse marks the run invalid. Parsing still continues with
                // the remaining spec files, so every problem gets logged in one pass.
                if( spec == null )
                {
                	m_hasInvalidFile = true;
                }

                // get message file nodes for each node
                List listMessageFiles = m_xmlSpecParser.getNodeList(spec,
                    MESSAGEFILE_FULL_PATH);
                ListIterator iter = listMessageFiles.listIterator();
                while( iter.hasNext() )
                {
                    // check to see if current node is required
                    Element msgFileNode = (Element)iter.next();
                    if( isRequired(msgFileNode.attributeValue(ATTRIBUTE_COMPONENT)) )
                    {
                        String baseName = msgFileNode
                            .attributeValue(ATTRIBUTE_BASE_NAME);

                        // Only the first spec that names a baseName triggers the existence and
                        // localization checks. Later specs naming the same baseName only add their
                        // transformations to the existing entry.
                        if( !mapMessageFiles.containsKey(baseName) )
                        {
                            // mapMissingFiles makes each missing baseName get logged and flagged
                            // once, even when several spec files refer to it.
                            if( !mapMissingFiles.containsKey(baseName) )
                            {
                                String fileName = 
                                    CCLMsgProcessor.getSrcXMLFileName(m_configInfo.getSrcDir(), baseName, m_configInfo.getSrcLocale());
                                boolean isExisting = (new File(fileName)).exists();
                                if( isExisting == true )
                                {
                                    // retrieve localization string from message file
                                    String str = msgFile.getLocalization(fileName);
                                    if (str == null) {
                                    	m_hasInvalidFile = true;
                                    	// An unreadable localization string marks the run invalid
                                    	// and skips only this message file node. Because the
                                    	// baseName is not recorded, a later spec naming it is
                                    	// checked again.
                                    	continue;
                                    }
                                    
                                    // A file whose localization string is not allowed by the
                                    // configuration is left out of both maps. It is also not
                                    // treated as missing, so it does not fail the command.
                                    if( m_configInfo.allowLocalization(str) ) {
                                    	mapMsgFileLoc.put(baseName, str);
                                    	addMessageFile(mapMessageFiles, msgFileNode);
                                    }
                                }
                                else
                                {
                                    // Log error message
                                    obj[0] = fileName;
                                    printLog(formatString(getResString("JMS_FIL_NOT_FOUND"), obj));
                                    // mark this flag,
                                    // though we can continue parse other xml files.
                                    m_hasMissingFile = true;
                                    mapMissingFiles.put(baseName, null);
                                }
                            }
                        }
                        else
                            addMessageFile(mapMessageFiles, msgFileNode);
                    }
                }
            }

            m_msgFileMap = mapMessageFiles;
            m_msgFileLocalizationMap = mapMsgFileLoc;
        }
        return m_msgFileMap;
    }

    private String getMsgLocalizationSpecSchema()
    {
        // construct message localization spec file
        return m_configInfo
            .resolveSchemaName(MESSAGE_LOCALIZATION_SPEC_SCHEMA);
    }

    private void appendBDDPackingFile( String name, List resultFileList )
    {
        File packingFile = new File(name);
        // The packing file is created on demand. Failure to create it, either by exception or by
        // createNewFile returning false, aborts the run.
        if( !packingFile.exists() )
        {
            printLog("File '" + name + "' does not exist. Create it.");
            boolean bFileCreated = false;
            try
            {
                bFileCreated = packingFile.createNewFile();
            }
            catch( IOException ex )
            {
                printError("IOException was caught when create file '" + name
                    + "'");
                ex.printStackTrace();
                abort(1);
            }
            if( !bFileCreated )
            {
                printError("Unable to create file '" + name + "'");
                abort(1);
            }
        }
        BufferedWriter writer;
        try
        {
            // The packing file is opened in append mode. Running generate again adds the paths
            // again rather than replacing them.
            writer = new BufferedWriter(new FileWriter(name,true));
            Iterator iter = resultFileList.iterator();

            while( iter.hasNext() )
            {
                String fileName = (String)iter.next();
                File file = new File(fileName);
                if( file.exists() )
                {
                    String filePath;
                    try
                    {
                        // Each result file is written as its canonical path, one per line.
                        filePath = file.getCanonicalPath();
                        writer.write(filePath);
                        writer.newLine();
                    }
                    catch( IOException ex1 )
                    {
                        printError("IOException was caught when writing to file '"
                            + fileName + "'");
                        ex1.printStackTrace();
                        abort(1);
                    }
                }
                else
                {
                    printError("Unable to append '" + fileName + "' into '"
                        + name + "'. '" + fileName + "' does not exist.");
                    abort(1);
                }
            }
            writer.close();
        }
        catch( IOException ex2 )
        {
            printError("IOException was caught with file '" + name + "'");
            ex2.printStackTrace();
            abort(1);
        }
    }
}
