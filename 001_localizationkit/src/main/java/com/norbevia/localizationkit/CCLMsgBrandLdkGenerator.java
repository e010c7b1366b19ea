/*
 * Builds a combined brand localization spec: it scans srcDir for *_ldkspec.xml files, moves each
 * messageFile element marked containsBrand="true" into a new messageFiles document, and writes
 * that document to brand_ldkspec.xml in targetDir. execute drives the run, processLdkSpec parses
 * one spec, processMessageFileElement moves one element, copies its source-locale message file and
 * records its XSLT script paths in dependentProcesses, and copyRequiredProcesses copies those
 * scripts after the scan. dependentProcesses is reset at the start of each execute, so an instance
 * carries state for one run at a time.
 */
package com.norbevia.localizationkit;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultAttribute;

public class CCLMsgBrandLdkGenerator extends CCLMsgBase
{
	public static final String EXECUTE_COMMAND = "genbrandldkspec";
	
	private static final String ATTRIBUTE_CONTAINS_BRAND = "containsBrand";
	private static final String ELEMENT_MESSAGEFILES = "messageFiles";
	private static final String MESSAGEFILE_FULL_PATH = "messageFiles/messageFile";
	private static final String BRAND_LDKSPEC_FILENAME = "brand_ldkspec.xml";
	private static final String DEFAULT_LOCALE = "en";
	
	/**
	 * A set, so a script named by several message files is copied once; null until execute runs.
	 */
	Set<String> dependentProcesses = null;
	
	public boolean execute(String srcDir, String targetDir, String srcLocale)
	{
		boolean success = true;
		dependentProcesses = new HashSet<String>();

		String ldkOutFile = targetDir + File.separator + BRAND_LDKSPEC_FILENAME;
		// The output file is created before the source directory is listed, and closed on every path.
		try (FileWriter writer = new FileWriter(ldkOutFile))
		{
			OutputFormat fmt = OutputFormat.createPrettyPrint();
			XMLWriter xmlWriter = new XMLWriter(writer, fmt);

			printLog("srcDir: " + srcDir);
			printLog("targetDir: " + targetDir);
			printLog("ldkOutFile: " + ldkOutFile);
			if (srcLocale == null)
			{
				// A null locale falls back to "en", which picks message files such as
				// errors_en.xml.
				srcLocale = DEFAULT_LOCALE;
			}
			printLog("srcLocal: " + srcLocale);

			Document combined_ldkSpecs = generateBrandLdkSpecSkeleton();

			// iterate over all files in srcDir
			File[] fileArray = new File(srcDir).listFiles(new LdkSpecFilenameFilter());
			// A source directory that cannot be listed fails the run; the empty skeleton is written.
			if (fileArray == null)
			{
				Object[] args = { srcDir };
				printError(formatString(getResString("JMS_FIL_NOT_FOUND"), args));
				success = false;
				// An empty array skips the loop so the skeleton is still written.
				fileArray = new File[0];
			}
			for (File srcFile : fileArray)
			{
				// The && short-circuits, so after the first failing spec the remaining files are
				// not processed at all.
				success = success && processLdkSpec(srcDir, targetDir, srcLocale, combined_ldkSpecs, srcFile);
			}

			// Scripts gathered so far are copied even when the run has already failed.
			copyRequiredProcesses(srcDir, targetDir);

			printLog("Writing brand ldkspec to " + ldkOutFile + ".");
			xmlWriter.write(combined_ldkSpecs);

			// Release the writer
			xmlWriter.close();
			printLog("-> Finished writing.");

			return success;
		}
		catch (IOException e2)
		{
			Object[] args2 = { ldkOutFile };
			// Covers failures both when opening the output file and when writing the document.
			printError(formatString(getResString("JMS_FIL_WRITE_FAILED"), args2));
			e2.printStackTrace();
			return false;
		}
	}

	private void copyRequiredProcesses(String srcDir, String targetDir)
	{
		printLog("Copying " + dependentProcesses.size() + " required process files...");
		for (String processPath : dependentProcesses)
		{
			copyFile(srcDir, targetDir, processPath);
		}
	}

	private boolean processLdkSpec(String srcDir, String targetDir, String srcLocale, Document combined_ldkSpecs, File srcFile)
	{
		boolean success = true;
		// Matching entries that are not regular files, such as directories, are skipped and count
		// as success.
		if (srcFile.isFile())
		{
			// parse for XPath
			Document xmlDoc = null;
			SAXReader reader = new SAXReader();
			try
			{
				xmlDoc = reader.read(srcFile);
			}
			catch (DocumentException e)
			{
				Object[] args = { srcFile };
				printError(formatString(getResString("JMS_DOM_DOCUMENT_EXCEPTION"), args));
				e.printStackTrace();
				return false;
			}

			printLog("Scanning " + srcFile.getName() + " for brand nodes.");
			// Selects messageFile children of a root messageFiles element whose containsBrand
			// attribute is exactly 'true'.
			List brandMessageFiles = xmlDoc.selectNodes(MESSAGEFILE_FULL_PATH + "[@" + ATTRIBUTE_CONTAINS_BRAND + "='true']");
			int brandMsgFileCount = brandMessageFiles.size();
			printLog("-> found " + brandMsgFileCount + " brand node(s). " + (brandMsgFileCount > 0 ? "processing..." : "Skipping."));
			if (brandMsgFileCount > 0)
			{
				Iterator iter = brandMessageFiles.iterator();
				while (iter.hasNext())
				{
					Node node = (Node) iter.next();
					if (node instanceof Element)
					{
						// Short-circuits as in execute, so elements after a failed one are left in
						// their source document.
						success = success && processMessageFileElement(srcDir, targetDir, srcLocale, combined_ldkSpecs, (Element) node);
					}
				}
			}
		}
		return success;
	}

	private void addProcessDependency(String text)
	{
		printLog("Registering required process file: " + text);
		// Adding an already registered path leaves the set unchanged.
		this.dependentProcesses.add(text);
	}

	private boolean processMessageFileElement(String srcDir, String targetDir, String srcLocale, Document combined_ldkSpecs, Element messageFileEl)
	{
		try
		{
			Element compositElement = messageFileEl.getParent();
			// The element is detached first because dom4j refuses to add a node that still has a
			// parent.
			compositElement.remove(messageFileEl);

			combined_ldkSpecs.getRootElement().add(messageFileEl);

			String messageBasename = messageFileEl.attributeValue("baseName");
			// baseName "errors" with locale "en" gives "errors_en.xml"; a missing baseName
			// attribute gives "null_en.xml".
			String messageFilename = messageBasename + "_" + srcLocale + ".xml";
			copyFile(srcDir, targetDir, messageFilename);

			// Matches process attributes ending in .xslt, plus the xsltOptions script attribute of
			// transformations whose process is exactly 'xslt'.
			String processXPath = "transformations/transformation/@process[ends-with(.,'.xslt')]"
					+ " | transformations/transformation[@process='xslt']/xsltOptions/@script";

			List processes = messageFileEl.selectNodes(processXPath);
			Iterator iter = processes.iterator();
			Node node = null;
			while (iter.hasNext())
			{
				node = (Node) iter.next();
				// Only attribute nodes are registered; their text is the script path relative to
				// srcDir.
				if (node instanceof DefaultAttribute)
				{
					addProcessDependency(((DefaultAttribute) node).getText());
				}
			}
			return true;
		}
		catch (Exception e)
		{
			// Any exception fails only this element, and the caller stops processing further ones.
			printError("Error processing MessageFileElement: " + e.getMessage());
			return false;
		}
	}

	private Document generateBrandLdkSpecSkeleton()
	{
		// The document holds a comment with the header text followed by the messageFiles root,
		// which points its schema location at LocalizationSpec.xsd one directory up.
		Document doc = DocumentHelper.createDocument();
		Element messageFiles = DocumentHelper.createElement(ELEMENT_MESSAGEFILES);

		List nodeList = new ArrayList();
		nodeList.add(DocumentHelper.createComment(getCopyrightHeader()));
		nodeList.add(messageFiles);

		doc.setContent(nodeList);
		messageFiles.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		messageFiles.addAttribute("xsi:noNamespaceSchemaLocation", "../LocalizationSpec.xsd");
		return doc;
	}

	private String getCopyrightHeader()
	{
		// The year is taken at run time, so each generated file carries the year it was built.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		String copyrightHeader = "Licensed Materials - Property of Acme\n";
		copyrightHeader = copyrightHeader + "Acme Products: LDK\n";
		copyrightHeader = copyrightHeader + "(C) Copyright Acme Corp. " + thisYear + ".\n\n";
		copyrightHeader = copyrightHeader + "US Government Users Restricted Rights - Use, duplication or\n";
		copyrightHeader = copyrightHeader + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n";
		return copyrightHeader;
	}

	

	private void copyFile(String srcDir, String targetDir, String messageFilename)
	{
		// The same relative name is joined under both directories, and the copy is always logged.
		copyFile(srcDir + File.separator + messageFilename, targetDir + File.separator + messageFilename, true);
	}

	private class LdkSpecFilenameFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			// The output name brand_ldkspec.xml is left out, so with targetDir equal to srcDir the
			// newly created output is not listed as an input.
			return name != null && name.endsWith("_ldkspec.xml") && !name.equals(BRAND_LDKSPEC_FILENAME);
		}
	}

	/**
	 * Command-line arguments are parsed into properties; a config bundle is built only when some
	 * were given, else the config gets null.
	 */
	public static void main(String[] args)
	{
		CCLMsgBrandLdkGenerator generator = new CCLMsgBrandLdkGenerator();

		Properties msgProps = new Properties();
		List cmdLineArgs = new ArrayList();
		CCLMsgConfigInfo.processCommandLine(args, cmdLineArgs, msgProps);

		CCLPropertyBundle cfgBundle = null;
		if (!msgProps.isEmpty())
		{
			cfgBundle = new CCLPropertyBundle(msgProps);
		}
		CCLMsgConfigInfo mainConfigInfo = new CCLMsgConfigInfo(cfgBundle);
		generator.execute(mainConfigInfo.getSrcDir(), mainConfigInfo.getTargetDir(), mainConfigInfo.getSrcLocale());
	}
}
