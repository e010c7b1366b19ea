package com.norbevia.localizationkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Programmer's note: MSG_INI_FILE must contain a source and target directory entry.
 */
public
class CCLMsgConfigInfo extends CCLMsgBase
{
	/**
	 * Run property holding the product locales returned by the -L script.
	 */
	private static final String runProperty_Product_Locale = "Product Locale";

	/**
	 * Run property holding the content locales returned by the -L script.
	 */
	private static final String runProperty_Content_Locale = "Content Locale";

	// member variables:

	/**
	 * Source directory for messages file.
	 */

	private String  m_srcDir; // mandatory
	
	/**
	 * Alternative directory for schema files.
	 */
	private String m_alternateSchemaDir;

	private String  m_srcLocale; // optional

	private String  m_refDir; // reference dir

	/**
	 * localized strings will be translated from this dir.
	 */
	private String  m_translationDir; // optional

	/**
	 * Target dir for messages file.
	 */
	private String  m_targetDir; // mandatory

	/**
	 * The locale of the MessageResourceKit.
	 */
	private String  m_sdkLocaleString; // mandatory

	/**
	 * The list of target locales.
	 */
	private List    m_targetLocaleList; // optional

	/**
	 * Name of package XML file (no default).
	 */
	private String  m_packageFileName; // optional

	/**
	 * Name of the log file; null if none is configured.
	 */
	private String     m_logFileName; // optional

	private boolean m_bForReview;

	/**
	 * Component names used to generate message xliff.
	 */
	private String m_compNameList;

	private String m_varInfo;

	/**
	 * If not NULL, this is a list of ldk spec files to be used in the run.
	 */
	private List   m_ldkSpecList;

	/**
	 * Value of the property Allow_Untranslated_Strings
	 */
	private boolean	m_allowUntranslatedStrings;
	
	// Used in the context of editioning 
    private String	m_localizationFilter;

    // Used in the context of slot building
    private String	m_generate;
    
    // Used in the context of editioning: full path to file listing BDD that can be packaged
    private String	m_BDDPackagingFile;

	/**
	 * Current time 
	 */
	private Calendar   m_calendar = Calendar.getInstance();

	/// ini file name
    private String INI_FILE = "LocalizationConfig";
	/// RESOURCE BUNDLE
	ResourceBundle             m_configInfoRes;

	// constants
	/**
	 * component name list option for the generation of translation xliff
	 */
	public static final String ALL_COMPONENT = "ALL";

	/// config resource keys
	private static final String YES = "YES";
	private static final String SRC_DIR_KEY  = "Source_Directory";
	private static final String SRC_LOCALE_KEY = "Source_Locale";
	private static final String REF_DIR_KEY = "Reference_Directory";
	private static final String TRANSLATION_DIR_KEY = "Synchronization_Directory";
	private static final String TARGET_DIR_KEY = "Target_Directory";
	private static final String TARGET_LOCALE_LIST_KEY = "Target_Locale_List";
	private static final String MSG_SDK_LOCALE_KEY = "LocalizationKit_Locale";
	private static final String PACKAGE_FILE_NAME_KEY  = "Package_File";
	private static final String LOG_FILE_NAME_KEY = "Log_File";
	private static final String FOR_REVIEW_KEY = "For_Review";
	private static final String COMPONENT_NAME_LIST_KEY = "Component_Name_List";
	private static final String VAR_INFO_KEY = "VAR_Information";
	private static final String SPECIFICATION_LIST_KEY = "Specification_List";
	private static final String ALTERNATE_SCHEMA_DIR_KEY = "Alternate_Schema_Directory";
	private static final String ALLOW_UNTRANSLATED_STRINGS_KEY = "Allow_Untranslated_Strings";
	private static final String PURGE_TARGET_DIRECTORY_KEY = "Purge_Target_Directory";
    private static final String LOCALIZATION_FILTER_KEY = "Localization_Filter";
	private static final String GENERATE_KEY = "Generate";
	private static final String BDD_PACKAGING_FILE_KEY = "BDD_Packaging_File";
	
    /// meta characters to separate items (for both target locales and ldkspec list)
    public static final String ITEM_SEPARATOR = ",";

	/**
	 * Splits argv into -D properties, an -L locale script, -l target locales, -s spec files and
	 * plain target files. Any invalid option exits with status 1.
	 */
	public static void
	processCommandLine
		(String argv[],
		 List   targetFileList,
		 Properties sysProps)
	{
		int argc = argv.length;
		String currOption = new String("");      //  current option
		String localeScriptName = new String("");
		StringBuffer targetLocaleList = null;
		String ldkspec = new String("");

		if (argc > 0)
		{
			try
			{
				for (int i = 0; i < argc; i++)
				{
					currOption = argv[i];
					
					if (currOption.startsWith("-")) {

						if (currOption.startsWith("-D")) {

							String property = new String();

							if (currOption.equals("-D")) {

								if (i+1 < argc) {

									property = argv[++i];

								} else {

									System.out.println("Required argument for -D option missing.");
									System.out.println("Expecting -D<property>[=<value>]");
									System.exit(1);
								}

							} else {

								property = currOption.substring(2);
							}

							String value = new String();

							// The split is at the first '=' only, so "-Da=b=c" gives key "a" and
							// value "b=c". Without '=' the value is the empty string. A leading
							// '=' ("-D=x") keeps the whole text as the key.
							int separator = property.indexOf('=');

							if (separator > 0) {

								if (separator < property.length()) {

									value = property.substring(separator+1);
								}

								property = property.substring(0, separator);
							}

							sysProps.setProperty(property, value);

						} else if (currOption.startsWith("-L")) {

							if (currOption.equals("-L")) {

								if (i+1 < argc) {

									localeScriptName = argv[++i];

								} else {

									System.out.println("Required argument for -L option missing.");
									System.out.println("Expecting -L<localeListScript>");
									System.exit(1);
								}

							} else {

								localeScriptName = currOption.substring(2);
							}

							// The script runs at once; a later -D with the same key overwrites
							// what it set.
							getImplicitLocales(localeScriptName, sysProps);

						} else if (currOption.startsWith("-l")) {

							if (currOption.equals("-l")) {

								if (i+1 < argc) {

									// Repeated -l options accumulate. "-l fr -lde" yields "fr,de".
									if (targetLocaleList == null) {

										targetLocaleList = new StringBuffer(argv[++i].trim());

									} else {

										targetLocaleList.append(ITEM_SEPARATOR).append(argv[++i].trim());
									}
								}

							} else {

								if (targetLocaleList == null) {

									targetLocaleList = new StringBuffer(currOption.substring(2).trim());

								} else {

									targetLocaleList.append(ITEM_SEPARATOR).append(currOption.substring(2).trim());
								}
							}

							// The check is on the accumulated buffer, so it only fires while
							// nothing has been collected yet.
							if (targetLocaleList == null || targetLocaleList.length() == 0) {

								System.out.println("Required locale list for -l missing.");
								System.out.println("You must provide one or more comma separated locales.");
								System.exit(1);
							}

						} else if (currOption.startsWith("-s")) {

							if (currOption.equals("-s")) {

								if (i+1 < argc) {

									ldkspec = argv[++i].trim();
								}

							} else {

								ldkspec = currOption.substring(2).trim();
							}

							if (ldkspec.equals("")) {

								System.out.println("Required locale list for -s missing.");
								System.out.println("You must provide one or more comma separated locales.");
								System.exit(1);
							}

							// check to see if all explicitly specified ldkspec reside in the same directory
							File ldkspecFile = new File(ldkspec);
							String currLdkspec = new String(ldkspecFile.getName());

							String newSrcDir = ldkspecFile.getParent();
							boolean newSrcDirSpecified;
							// A spec given without a directory is taken relative to "." and leaves
							// Source_Directory unchanged.
							if (newSrcDir == null) {

								newSrcDir = ".";
								newSrcDirSpecified = false;

							} else {

								newSrcDirSpecified = true;
							}

							String oldSrcDir;
							// Compared against a Source_Directory set by an earlier -D or -s only,
							// so option order matters; an earlier spec without a directory stands
							// for ".", and the first spec of all has nothing to match.
							if (sysProps.containsKey(SRC_DIR_KEY)) {

								oldSrcDir = sysProps.getProperty(SRC_DIR_KEY);

							} else if (sysProps.containsKey(SPECIFICATION_LIST_KEY)) {

								oldSrcDir = ".";

							} else {

								oldSrcDir = newSrcDir;
							}
							// Canonical paths are compared, so "./src" and "src" match. An I/O
							// error while resolving counts as a mismatch.
							if (!CCLMsgConfigInfo.comparePaths(newSrcDir, oldSrcDir)) {

								System.out.println("All explicitly specified ldkspecs must reside in the same Source Directory");
								System.out.println("Otherwise, run LDK separately for each Source Directory ");
								System.exit(1);
							}
							if (newSrcDirSpecified) {
								sysProps.put(SRC_DIR_KEY, newSrcDir);
							}

							// concatenate multiple explicitely specified ldkspecs
							if (sysProps.containsKey(SPECIFICATION_LIST_KEY)) {

								String prevLdkspecList = sysProps.getProperty(SPECIFICATION_LIST_KEY);
								currLdkspec = prevLdkspecList + "," + currLdkspec;
							}
							// Only file names are kept; the directory goes to Source_Directory.
							// For example, "-s d/a.ldkspec -s d/b.ldkspec" gives
							// "a.ldkspec,b.ldkspec" and "d".
							sysProps.put(SPECIFICATION_LIST_KEY, new String(currLdkspec));

						} else {

							System.out.println("Invalid command line argument specified: '" + currOption + "'");
							System.exit(1);
						}

					} else {

						currOption = new String(argv[i]);
						targetFileList.add(currOption);
					}
				}

			} catch (Throwable t) {

				System.out.println(t);
				System.exit(1);
			}
		}

		// Set after the loop, so an -l list replaces any Target_Locale_List given with -D.
		if (targetLocaleList != null) {

			sysProps.put(TARGET_LOCALE_LIST_KEY, targetLocaleList.toString());
		}

		// Defaults and the listing apply only when at least one property is present.
		if (sysProps.size() > 0) {

			String srcDir;

			// Provide SOME defaults to avoid seeing NULL in parms listing below
			if (sysProps.containsKey(SRC_DIR_KEY)) {

				srcDir = sysProps.getProperty(SRC_DIR_KEY);

			} else {

				srcDir = new String(".");
				sysProps.setProperty(SRC_DIR_KEY, srcDir);
			}

			// Defaults to the source directory as given, before any separator is added.
			if (!sysProps.containsKey(TRANSLATION_DIR_KEY)) {

				sysProps.setProperty(TRANSLATION_DIR_KEY, new String(srcDir));
			}

			if (!sysProps.containsKey(GENERATE_KEY)) {

				sysProps.setProperty(GENERATE_KEY, new String("Release"));
			}

			if (!sysProps.containsKey(REF_DIR_KEY)) {

				// With source "src" this gives "src" + File.separator + "LDK/Ref".
				sysProps.setProperty(REF_DIR_KEY, srcDir + File.separator + "LDK/Ref");
			}

			if (!sysProps.containsKey(PURGE_TARGET_DIRECTORY_KEY)) {

				sysProps.setProperty(PURGE_TARGET_DIRECTORY_KEY, new String("NO"));
			}

			if (!sysProps.containsKey(MSG_SDK_LOCALE_KEY)) {

				sysProps.setProperty(MSG_SDK_LOCALE_KEY, new String("en"));
			}

			if (!sysProps.containsKey(SRC_LOCALE_KEY)) {

				sysProps.setProperty(SRC_LOCALE_KEY, new String("en"));
			}

			String key;

			Enumeration keys;

			// The first pass only finds the longest key so the second pass can pad names into one
			// column.
			int maxKeyLength = 0;

			keys = sysProps.propertyNames();
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				int keyLength = key.length();
				if (keyLength > maxKeyLength) {
					maxKeyLength = keyLength;
				}
			}

			System.out.println("=============================================");
			System.out.println("Dynamic Localization Configuration Parameters");
			System.out.println("=============================================");
			keys = sysProps.propertyNames();
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				int keyLength = key.length();
				StringBuffer sb = new StringBuffer(key);
				// Pads every key to maxKeyLength+1 characters so the '=' signs line up. For
				// example, with a longest key of 16, a 10-character key gets 7 spaces.
				while (keyLength++ <= maxKeyLength) {
					sb.append(" ");
				}
				sb.append(" = '").append(sysProps.getProperty(key)).append("'");
				System.out.println(sb.toString());
			}
		}
	}

	/**
	 * Constructor: read all configuration information.
	 */
	public
    CCLMsgConfigInfo()
	{
		initialize(null);
	}
	
	public
	CCLMsgConfigInfo(ResourceBundle resourceBundle)
	{
		initialize(resourceBundle);
	}

	/**
	 * Source directory must be read before the reference and translation directories, because both
	 * fall back to m_srcDir with its separator already appended.
	 */
	private void
	initialize(ResourceBundle resourceBundle)
	{
		if (resourceBundle == null) {
			// read config parm INI file.
			m_configInfoRes = ResourceBundle.getBundle(INI_FILE, Locale.ENGLISH);
		} else {
			m_configInfoRes = resourceBundle;
		}

		// these values are hardcoded for now (not in ini file).
		m_sdkLocaleString = "en";

		// read source directory and validate.
		m_srcLocale = getResString(SRC_LOCALE_KEY, "");

		// A missing Source_Locale falls back to "en". Otherwise it is normalized, e.g. "en_US"
		// becomes "en-us".
		if (m_srcLocale.length() == 0) {

			m_srcLocale = "en";

			Object [] args = new Object[1];
			args[0] = INI_FILE;
			printLog(formatString(getResString("JMS_LOG_NO_SRC_LOCALE"), args));

		} else {

			m_srcLocale = normalizeLocale(m_srcLocale);
		}

		m_srcDir = getResString(SRC_DIR_KEY, "");

		if (m_srcDir.length() == 0) {
			Object [] args = new Object[1];
			args[0] = INI_FILE;
			// Source_Directory is mandatory; its absence goes to abort with code 1.
			abort(1, formatString(getResString("JMS_INI_NO_SRC_DIR"), args));
		} else  {
			// Directories are kept with a trailing separator so file names can be appended
			// directly.
			m_srcDir = appendSeparator(m_srcDir);
		}

		
		m_alternateSchemaDir = getResString(ALTERNATE_SCHEMA_DIR_KEY, "");
		if (m_alternateSchemaDir.length() > 0) {
			m_alternateSchemaDir = appendSeparator(m_alternateSchemaDir);
		}

		// A missing or blank key leaves the list null, meaning no explicit spec list.
		m_ldkSpecList = parseLDKSpecList(getResString(SPECIFICATION_LIST_KEY, null), ITEM_SEPARATOR);
		
		
		// get reference dir.
		m_refDir = getResString(REF_DIR_KEY, "");

		if (m_refDir.length() == 0) {
			// set it to the source dir value
			m_refDir = m_srcDir;

			Object [] args = new Object[1];
			args[0] = INI_FILE;
			printLog(formatString(getResString("JMS_LOG_NO_REF_DIR"), args));
		} else {
			m_refDir = appendSeparator(m_refDir);
		}

		// get translation dir.
		m_translationDir = getResString(TRANSLATION_DIR_KEY, "");

		if (m_translationDir.length() == 0) {
			// set it to the source dir value
			m_translationDir = m_srcDir;

			Object [] args = new Object[1];
			args[0] = INI_FILE;
			printLog(formatString(getResString("JMS_LOG_NO_TRAN_DIR"), args));
		} else  {
			m_translationDir = appendSeparator(m_translationDir);
		}

		// read target directory and validate.
		m_targetDir = getResString(TARGET_DIR_KEY,"");

		if (m_targetDir.length() == 0) {
			Object [] args = new Object[1];
			args[0] = INI_FILE;
			abort(1, formatString(getResString("JMS_INI_NO_TARGET_DIR"), args));
		} else  {
			m_targetDir = appendSeparator(m_targetDir);
		}

		// get package file name.
		m_packageFileName = getResString(PACKAGE_FILE_NAME_KEY, "");

		// A blank package file name is stored as null.
		if (m_packageFileName.length() == 0) {

			m_packageFileName = null;
		}

		// get log file name.
		m_logFileName = getResString(LOG_FILE_NAME_KEY, "");

		if (m_logFileName.length() == 0) {

			m_logFileName = null;
			Object [] args = new Object[1];
			args[0] = INI_FILE;
			printLog(formatString(getResString("JMS_LOG_NO_LOG_FILE"), args));
		}

		// get parameter Boolean forReview
		if (getResString(FOR_REVIEW_KEY, "NO").toUpperCase().compareTo(YES) == 0)
			m_bForReview = true;

		m_compNameList = getResString(COMPONENT_NAME_LIST_KEY, ALL_COMPONENT);

		m_varInfo = getResString(VAR_INFO_KEY, "");

		// Matched case-insensitively against "YES"; anything else means false.
		m_allowUntranslatedStrings = getResString(ALLOW_UNTRANSLATED_STRINGS_KEY, "NO").equalsIgnoreCase(YES);

		m_targetLocaleList = parseTargetLocale(getResString(TARGET_LOCALE_LIST_KEY, ""), ITEM_SEPARATOR);

		// An empty target locale list is accepted only when the bundle carries the Product Locale
		// entry produced by the -L script.
		if (m_targetLocaleList.size() == 0) {

			if (getResString(runProperty_Product_Locale, null) == null) {

				Object [] args = new Object[1];
				args[0] = INI_FILE;
				abort(1, formatString(getResString("JMS_INI_NO_TARGET_LOCALE"), args));
			}
		}
		
		// When unset, the filter is the literal key text of runProperty_Product_Locale, not a
		// value looked up under it.
		m_localizationFilter = getResString(LOCALIZATION_FILTER_KEY, runProperty_Product_Locale);
		
		m_generate = getResString(GENERATE_KEY, "Release");
		
		m_BDDPackagingFile = getResString(BDD_PACKAGING_FILE_KEY, null);
	}

	/**
	 * Values are trimmed; a missing or blank entry returns def, which may be null.
	 */
	public String
	getResString(String key, String def)
	{
		String retValue = null;
		try {
			retValue = m_configInfoRes.getString(key);
			if (retValue != null) {
				retValue = retValue.trim();
			}
			if (retValue.length() == 0) {
				retValue = def;
			}

		} catch (MissingResourceException e) {
			retValue = def;
		}

		return retValue;
	}

	/*Accessor functions for the attributes*/

	public String
	getSrcDir()
	{
		return m_srcDir;
	}

	/**
	 * With false, drops everything from the last separator, either slash. "src/" gives "src".
	 */
	public String
	getSrcDir(boolean useSeparator)
	{
		return ((useSeparator) ? getSrcDir()
				: getSrcDir().substring(0,Math.max(getSrcDir().lastIndexOf('/'), getSrcDir().lastIndexOf(File.separator))) );
	}

	public List
	getLDKSpecList()
	{
		return m_ldkSpecList;
	}
	
	/**
	 * Prefers the alternate schema directory when the named file exists there; otherwise the name
	 * is joined to the source directory.
	 */
	public String
	resolveSchemaName(String name) {
		// if file exists in alternate schema dir (given by user) return that else use the one from source
		String sourceDir = (m_alternateSchemaDir!=null && m_alternateSchemaDir.length() > 0 && new File(m_alternateSchemaDir+name).exists()) ? m_alternateSchemaDir : m_srcDir;
		StringBuffer buf = new StringBuffer(sourceDir);
		buf.append(name);
		return buf.toString();
	}

	public String
	getSrcLocale()
	{
		return m_srcLocale;
	}

	public String
	getRefDir()
	{
		return m_refDir;
	}

	public String
	getTranslationDir()
	{
		return m_translationDir;
	}

	public String
	getTargetDir()
	{
		return m_targetDir;
	}

	public String
	getTargetDir(boolean keepSeparator)
	{
		return ((keepSeparator) ? getTargetDir()
				: getTargetDir().substring(0,Math.max(getTargetDir().lastIndexOf('/'), getTargetDir().lastIndexOf(File.separator))) );
	}

	public String  
	getSdkLocale()
	{
		return m_sdkLocaleString;
	}

	public List
	getTargetLocaleList()
	{
		return m_targetLocaleList;
	}

	public void
	setTargetLocaleList(List list)
	{
		m_targetLocaleList = list;
	}

	public Calendar
	getCalendar()
	{
		return m_calendar;
	}

	public String
	getPackageFileName()
	{
		return m_packageFileName;
	}

	public void
	setPackageFileName(String packageFileName)
	{
		m_packageFileName = packageFileName;
	}

	/**
	 * "fr_FR, DE" gives ["fr-fr", "de"]. Empty tokens are skipped, and an empty string gives an
	 * empty list.
	 */
	public static List
	parseTargetLocale(String inputString, String delim)
	{
		StringTokenizer token = new StringTokenizer(inputString, delim, false);
		List retArray = new ArrayList();
		while (token.hasMoreTokens()) {
			retArray.add(normalizeLocale(token.nextToken().trim()));
		}
		return retArray;
	}

	public static String
	normalizeLocale(String locale)
	{
		// "zh_CN" becomes "zh-cn".
		return locale.toLowerCase().replace('_', '-');
	}

	public static String
	unNormalizeLocale(String locale)
	{
		// Expects the normalized "ll-cc" form. "zh-cn" gives "zh_CN", and two-letter codes are
		// returned unchanged.
		if (locale.length() > 2) {
			return (locale.substring(0,2).toLowerCase() + '_' + locale.substring(3,5).toUpperCase());
		} else {
			return locale;
		}
	}

	/**
	 * @param inputString		The delimited list of LDK specs.
	 *
	 * @return 					The resulting List as a parse of the input string.
	 */
	public static List
	parseLDKSpecList(String inputString, String delim)
	{
		List retArray = null;
		if (inputString != null) {
			// Null input gives null rather than an empty list.
			StringTokenizer token = new StringTokenizer(inputString, delim, false);
			retArray = new ArrayList();
			while (token.hasMoreTokens()) {
				retArray.add(token.nextToken().trim());
			}
		}
		return retArray;
	}

	/**
	 * Add the file separator to the end unless it already ends with '/' or '\'.
	 */
	private String
	appendSeparator(String srcDir)
	{
		// Either slash counts as a separator. The argument must be non-empty, which every caller
		// guarantees.
		if ((srcDir.charAt(srcDir.length() -1) != '\\') &&
				(srcDir.charAt(srcDir.length() -1) != '/')) {
			srcDir = srcDir + File.separator;
		}
		return srcDir;
	}

	public String
	getLogFileName()
	{
		return m_logFileName;
	}


	public boolean 
	isForReview()
	{
		return m_bForReview;
	}

	public String 
	getCompNameList()
	{
		return m_compNameList;
	}

	public String 
	getVarInfo()
	{
		return m_varInfo;
	}

	/**
	 * @return 	Allowed status of untranslated strings.
	 */
	public boolean
	allowUntranslatedStrings()
	{
		return m_allowUntranslatedStrings;
	}


	/** 
	 * @return		Status of target directory deletion
	 */
	public boolean
	purgeTargetDir()
	{
		// Read from the bundle on every call and defaults to YES here. The "NO" default in
		// processCommandLine applies only to sysProps.
		return getResString(PURGE_TARGET_DIRECTORY_KEY, YES).equalsIgnoreCase(YES);
	}

	public boolean
	allowLocalization(String brand)
	{
		// "None" lets every brand through; otherwise only an exact, case-insensitive match does.
		return (m_localizationFilter.equalsIgnoreCase("None") || m_localizationFilter.equalsIgnoreCase(brand));
	}
	
	public boolean
	allowGenerate(String type)
	{
		// With Generate "Release", allowGenerate("Debug") is false and allowGenerate(null) is
		// true. "All" accepts any type.
		if (type != null) {
		    return (m_generate.equalsIgnoreCase("All") || m_generate.equalsIgnoreCase(type));
		    
		} else {
		    
		    return (!m_generate.equalsIgnoreCase("Debug"));
		}
	}
	
	public String  
	getBDDPackingFile()
	{
		return m_BDDPackagingFile;
	}
	
	/**
	 * Runs the script twice, with -c for content locales and -p for product locales, and stores
	 * each output as a run property. The interpreter is chosen by file extension.
	 */
	private static void
	getImplicitLocales(String script, Properties sysProps)
	{
		try {
			
			String[] cmd = new String[3];
			int indx;
			
			// A missing script surfaces as FileNotFoundException and ends the process with status
			// 1.
			if (!(new File(script)).exists()) {
				
				throw new FileNotFoundException(script);
			}
			
			if (script.endsWith(".py")) {
				
				cmd[0] = "python";
				
				cmd[1] = script;
				
				indx = 2;
			
			} else if (script.endsWith(".sh")) {
				
				cmd[0] = "sh";
				
				cmd[1] = script;
				
				indx = 2;
			
			} else if (script.endsWith(".csh")) {
				
				cmd[0] = "csh";
				
				cmd[1] = script;
				
				indx = 2;
			
			} else {
				
				cmd[0] = script;
				
				cmd[2] = "";
				
				indx = 1;
			}
			
			// execute shell script to return content locales
			cmd[indx] = "-c";

			// The script's error output goes to ours, so it cannot fill a pipe and block the script.
			Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// ISO-8859-1 maps every byte to one character.
			BufferedReader stdOutput = new BufferedReader(new InputStreamReader(p.getInputStream(), "ISO-8859-1"));
			int prevChar = 0;
			int currChar;

			StringBuffer contentLocaleSb = new StringBuffer();

			while ((currChar = stdOutput.read()) != -1) {

				// Newline, CR and tab become spaces and runs of spaces collapse to one, so
				// "en\r\nfr\n" is stored as "en fr". The result is space separated, not comma
				// separated.
				if (currChar == '\n' || currChar == 0x0D || currChar == '\t') {

					currChar = 0x20;
				}
				if (currChar == 0x20 && prevChar == 0x20) {

					continue;
				}
				prevChar = currChar;
				contentLocaleSb.append((char)currChar);
			}

			stdOutput.close();
			String contentLocaleList = contentLocaleSb.toString().trim();

			// A script that prints nothing ends the process.
			if (contentLocaleList.length() == 0) {

				System.out.println("'" + script + " -c' did not return any locales");
				System.exit(1);
			}

			sysProps.setProperty(runProperty_Content_Locale, contentLocaleList);


			// execute shell script to return product locales
			cmd[indx] = "-p";
			
			p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			
			stdOutput = null;
			currChar = 0;
			prevChar = 0;

			stdOutput = new BufferedReader(new InputStreamReader(p.getInputStream(), "ISO-8859-1"));

			StringBuffer productLocaleSb = new StringBuffer();

			while ((currChar = stdOutput.read()) != -1) {

				if (currChar == '\n' || currChar == 0x0D || currChar == '\t') {

					currChar = 0x20;
				}
				if (currChar == 0x20 && prevChar == 0x20) {

					continue;
				}
				prevChar = currChar;
				productLocaleSb.append((char)currChar);
			}
			while ((currChar = stdOutput.read()) != -1) {

				if (currChar == '\n' || currChar == 0x0D) {

					currChar = 0x20;
				}
				productLocaleSb.append((char)currChar);
			}

			stdOutput.close();
			String productLocaleList = productLocaleSb.toString().trim();

			if (productLocaleList.length() == 0) {

				System.out.println("'" + script + " -p' did not return any locales");
				System.exit(1);
			}

			sysProps.setProperty(runProperty_Product_Locale, productLocaleList);

		} catch (IOException e) {

			System.err.println(e);
			System.exit(1);
		}
	}
	
	/**
	 * Equal when both resolve to the same canonical path; an I/O error yields false.
	 */
	public static boolean
	comparePaths(String path1, String path2)
	{
		boolean result = false;

		try {

			File f1 = new File(path1);
			File f2 = new File(path2);

			if (f1.getCanonicalPath().compareTo(f2.getCanonicalPath()) == 0) {

				result = true;
			}

		} catch (IOException e) { }

		return result;
	}

	/*
	 * For testing only
	 */
	public static void main(String[] args)
	{
		// Builds a configuration from the default bundle only.
		CCLMsgConfigInfo configInfo = new CCLMsgConfigInfo();
	}
}
