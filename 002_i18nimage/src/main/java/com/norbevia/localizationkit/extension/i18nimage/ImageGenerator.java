package com.norbevia.localizationkit.extension.i18nimage;

import com.norbevia.localizationkit.CCLMsgFile;
import com.norbevia.localizationkit.ExternalProcess;
import com.norbevia.localizationkit.ExternalProcessException;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * init builds one LTR and one RTL RootImage. generate then fills in and saves one of them per
 * locale, so init must run before generate.
 */
public class ImageGenerator implements ExternalProcess{
	private static final String LOGO_ECLIPSE_SRC = "images/eclipse.png";//the location of the eclipse logo image
	private static final String LOGO_JAVA_SRC = "images/java.png";//the location of the java logo image
	//the horizontal spacing between the Eclipse and Java logos
	private static final int SPACE_BETWEEN_LOGOS = 20;
	//the Label ImageContent objects used to draw text to the image
	private Label productLabel = null;
	private Label versionLabel = null;
	private Label legalLabel = null;
	//merged Properties from the default, template, custom and master sources
	private Properties props = null;
	//HashMap caching the loaded template Properties by name
	private HashMap<String, Properties> propertiesCache = new HashMap<String, Properties>();
	//image that contains all the ImageContent and defines attributes such as
	//height, width, margin, image type, etc...
	private RootImage rootImage = null; // used for LTR scripts
	private RootImage rootImage_rtl = null; // used for RTL scripts
	//reference to the singleton MessagesManager
	private MessagesManager messagesManager = MessagesManager.getInstance();

	/******************************************************************************
	 * Signature: RootImage buildRootImage(ImageTemplate template, boolean hasEclipseLogo,
	 *                                     boolean hasJavaLogo, boolean isRTL)
	 * 
	 * Description: Construct a RootImage from the specified ImageTemplate to be
	 * used for the processing of all locales.  E.g.
	 *      -create and add all the ImageContent objects
	 *      -specify image type, source, etc...
	 *
	 * Parameters: ImageTemplate template - the ImageTemplate object used to 
	 * define most of the properties of the RootImage
	 *             boolean hasEclipseLogo - whether to add the Eclipse logo
	 *             boolean hasJavaLogo    - whether to add the Java logo
	 *             boolean isRTL          - whether to build the right-to-left variant
	 *
	 * Returns: RootImage - the new RootImage
	 ******************************************************************************/
	private RootImage buildRootImage(
		ImageTemplate template, 
		boolean hasEclipseLogo, 
		boolean hasJavaLogo,
		boolean isRTL
	) throws ExternalProcessException{
		//create the root image
		String src = template.getSrc();
		if (isRTL) {
			StringBuilder src_rtl = new StringBuilder(src);
			// "_rtl" goes before the first '.', e.g. "images/splash.png" becomes
			// "images/splash_rtl.png". A src with no '.' makes insert throw.
			src_rtl.insert(src.indexOf("."), "_rtl");
			src = src_rtl.toString();
		}
		String type = template.getType();
		RootImage rootImage = new RootImage(type, src, template.getMargin());
		
		// Labels are created once and shared by both root images, so the text set in generate
		// appears in whichever image is saved.
		if (productLabel == null) {
			productLabel = new Label(template.getProductTemplate());
		}
		rootImage.add(productLabel);
		if (versionLabel == null) {
			versionLabel = new Label(template.getVersionTemplate());
		}
		rootImage.add(versionLabel);
		if (legalLabel == null) {
			legalLabel = new Label(template.getLegalTemplate());
		}
		rootImage.add(legalLabel);
		
		// bottomX is the edge the logos grow from: the right margin for LTR, the left margin for
		// RTL.
		int bottomX = 0;	
		
		if (isRTL) {
			bottomX = rootImage.getMargin();
		}
		else {
			bottomX = rootImage.getWidth() - rootImage.getMargin();
		}
		
		int bottomY = rootImage.getHeight() - rootImage.getMargin();
		int xOffset = 0;
		
		//add the java logo if necessary
		if (hasJavaLogo){
			Image javaLogo = new Image(LOGO_JAVA_SRC);
			// LTR places each logo left of the running edge, RTL places it right of it. E.g. width
			// 500, margin 10, Java logo 40 wide: LTR draws it at x 450, RTL draws it at x 10 and
			// moves the edge to 50.
			if (!isRTL) {
				bottomX -= javaLogo.getWidth();
			}
			int y = bottomY - javaLogo.getHeight();
			javaLogo.setCoordinate(bottomX, y);
			// The gap applies only when the Java logo comes before the Eclipse logo.
			xOffset = SPACE_BETWEEN_LOGOS;
			rootImage.add(javaLogo);
			if (isRTL) {
				bottomX += javaLogo.getWidth();
			}
		}
		
		//add the eclipse logo if necessary
		if (hasEclipseLogo){
			Image eclipseLogo = new Image(LOGO_ECLIPSE_SRC);
			if (isRTL) {
				bottomX += xOffset;
			}
			else {
				// Continuing the example with an Eclipse logo 60 wide: LTR gives x = 450 - 60 - 20
				// = 370, RTL gives x = 50 + 20 = 70.
				bottomX = bottomX - eclipseLogo.getWidth() - xOffset;
			}
			// Both logos sit on the bottom margin line, so a taller logo reaches higher.
			int y = bottomY - eclipseLogo.getHeight();
			eclipseLogo.setCoordinate(bottomX, y);
			rootImage.add(eclipseLogo);
		}
		
		return rootImage;
	}
	
	/******************************************************************************
	 * Signature: LabelTemplate getLabelTemplate(Properties props, String type, Style style, Color defaultColor)
	 * 
	 * Description: Create a LabelTemplate from the passed in parameters and return it.
	 *
	 * Parameters: Properties props  - the properties used by the LabelTemplate to resolve values
	 *                                 such as font, font size, y coordinate, etc..
	 *             String type       - the type of label being created (product, version or legal)
	 *             Style style       - the font style (plain or bold)
	 *             Color defaultColor - the font color if it is not specified in the properties file
	 *
	 * Returns: LabelTemplate - The new LabelTemplate
	 ******************************************************************************/
	private LabelTemplate getLabelTemplate(Properties props, String type, LabelTemplate.Style style, Color defaultColor){
		return new LabelTemplate(type, props, style, defaultColor);
	}
	
	/******************************************************************************
	 * Signature: ImageTemplate getImageTemplate(Properties props)
	 * 
	 * Description: Create an ImageTemplate from the passed Properties parameter
	 * and return it.
	 *
	 * Parameters: Properties props - the properties used to resolve values such
	 *                                as image source, type, margin size, font, 
	 *                                font size, etc...
	 *
	 * Returns: ImageTemplate - The new ImageTemplate
	 ******************************************************************************/
	private ImageTemplate getImageTemplate(Properties props){
		// These read the merged props field, not the parameter. margin must parse as an int, or
		// NumberFormatException escapes.
		String src = getProperty("src");
		String type = getProperty("type");
		int margin = Integer.parseInt(getProperty("margin"));
		
		LabelTemplate productTemplate = getLabelTemplate(props, "product", LabelTemplate.Style.PLAIN, Color.BLACK);
		LabelTemplate versionTemplate = getLabelTemplate(props, "version", LabelTemplate.Style.PLAIN, Color.BLACK);
		// When no color is configured, the legal text defaults to gray and the other labels to
		// black.
		LabelTemplate legalTemplate = getLabelTemplate(props, "legal", LabelTemplate.Style.PLAIN, Color.GRAY);
		
		ImageTemplate imageTemplate = new ImageTemplate(type, src, margin, productTemplate, versionTemplate, legalTemplate);
		return imageTemplate;
	}
	
	/******************************************************************************
	 * Signature: void init(Properties customProps)
	 * 
	 * Description: Merge the default, template, custom and master properties and
	 *              build the LTR and RTL root images from them
	 *
	 * Parameters: Properties customProps - the custom properties, including the
	 *                                      name of the template to use
	 *
	 * Returns: void
	 ******************************************************************************/
	public void init(Properties customProps) throws ExternalProcessException{
		// A missing "template" key skips the template layer, because getProperties returns null
		// and load ignores it.
		String template = customProps.getProperty("template");
		
		// initialize props to default values
		props = new Properties();
		// The order sets precedence: each later load overwrites equal keys, so master beats
		// custom, custom beats template, and template beats default.
		load(getDefaultProperties());
		
		// override with template specified if any
		load(getTemplateProperties(template));
		
		// override with custom properties
		load(customProps);
		
		// override with master properties
		load(getMasterProperties());
		
		printLog(getClass(), "Initializing with the following properties: " + props);
		
		// Only the exact string "true" enables a logo; "TRUE" or a missing key disables it.
		boolean hasEclipseLogo = "true".equals(getProperty("hasEclipseLogo"));
		boolean hasJavaLogo = "true".equals(getProperty("hasJavaLogo"));

		ImageTemplate imageTemplate = getImageTemplate(props);
		rootImage = buildRootImage(imageTemplate, hasEclipseLogo, hasJavaLogo, false);	
		// Both variants are built up front, so their backgrounds and logos are loaded once here.
		rootImage_rtl = buildRootImage(imageTemplate, hasEclipseLogo, hasJavaLogo, true);	
	}
	
	private void load(Properties srcProperties) {
		if (srcProperties!=null) {
			props.putAll(srcProperties);
		}
	}
	
	protected Properties getTemplateProperties(String template) throws ExternalProcessException {	
		return getProperties(template);
	}
	
	protected Properties getDefaultProperties() throws ExternalProcessException {
		return getProperties("default");
	}
	
	protected Properties getMasterProperties() throws ExternalProcessException {
		return getProperties("master");
	}
	
	/**
	 * Loads "templates/<name>.properties" next to this class and caches it by name, so each file
	 * loads successfully at most once per instance. A null name returns null.
	 */
	private Properties getProperties(String type) throws ExternalProcessException {		
		
		if (type != null) {				
			Properties properties = propertiesCache.get(type);
			if (properties == null) {
				properties = new Properties();
				try (InputStream in = getClass().getResourceAsStream("templates/" + type + ".properties")) {
					properties.load(in);
				}
				catch (IOException e) {
					throw new ExternalProcessException("Error loading properties: " + type, e);
				}
				propertiesCache.put(type, properties);
			}
			return properties;
		}
		else {
			return null;
		}
	}
	
	/******************************************************************************
	 * Signature: boolean generate(String locale, Properties msgProps, String targetFile)
	 * 
	 * Description: Sets the text on all Label objects created and then
	 * calls the RootImage.save() method to write out the image to the specified
	 * target file.
	 *
	 * Parameters: String locale         - the locale being generated
	 *             Properties msgProps   - the translated messages used to look up
	 *                                     the text of each Label
	 *             String targetFile - the target file and path to save the image to
	 * Returns: boolean - true
	 ******************************************************************************/
	public boolean generate(String locale, Properties msgProps, String targetFile) throws ExternalProcessException{
		printLog(getClass(), "Generating " + targetFile);
		
		//initialize the MessagesManager with the translated messages for the current locale
		messagesManager.initialize(msgProps);
		
		String product = getMessage("product");
		String version = getMessage("version");
		String legal = getMessage("legal");
		
		//terminate the MessagesManager
		messagesManager.terminate();
		
		//set the text on the Label objects
		productLabel.setText(product);
		versionLabel.setText(version);
		legalLabel.setText(legal);
		
		// The language prefixes ar, he, iw and ur select the RTL image. Matching is case-sensitive
		// and by prefix only.
		if (locale.startsWith("ar") || locale.startsWith("he") || locale.startsWith("iw") || locale.startsWith("ur")) {
			// Only the RTL image is ever flagged; the LTR image keeps the default false.
			rootImage_rtl.setLocaleRTL(true);
			rootImage_rtl.save(locale, targetFile);
		} else {
			rootImage.save(locale, targetFile);
		}

		// Always true; failures arrive as exceptions.
		return true;
	}

	/******************************************************************************
	 * Signature: String getMessage(String type)
	 * 
	 * Description: Resolves the message key and parameters for the given label
	 * type and looks the message up in the MessagesManager
	 *
	 * Parameters: String type - The label type (product, version or legal)
	 * Returns: The formatted text that corresponds to the label type's message key
	 ******************************************************************************/
	protected String getMessage(String type){
		String key = getProperty(type + ".msgId");
		// Parameters are split on commas without trimming, e.g. "a, b" gives "a" and " b".
		String parms = getProperty(type + ".msgId.parms");
		if(parms != null){
			return messagesManager.getMessage(key, parms.split(","));
		}
		return messagesManager.getMessage(key);
	}

	public String getBaseName(){
		return getProperty("baseName");
	}

	/**
	 * Prefixes each log line with the caller's fully qualified class name.
	 */
	public static void printLog(Class clazz, String log){
		CCLMsgFile.printLog(clazz.getName() + ": " + log);
	}

	public String getProperty(String key){
		return props.getProperty(key);
	}
}
