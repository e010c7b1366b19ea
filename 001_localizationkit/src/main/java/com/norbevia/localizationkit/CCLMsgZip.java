package com.norbevia.localizationkit;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a list of files into a single zip archive, naming each entry by its path relative to a
 * source directory.
 */
public class CCLMsgZip extends CCLMsgBase
{
	/**
	 * Zip a list of files to targetFile
	 * @param fullPathList -- A list of the full path of files to be added. the srcDir portion of the fullPath is, stripped in the zipped file.
	 * @param srcDir       -- Source directory that will be eliminated in the target file. 
	 * @param targetFile   -- The name of file will be generated after zip function.
	 */
	public void zip( List<String> fullPathList, String srcDir, String targetFile )
	{
		// One 1 KB copy buffer is reused for every file.
		byte[] buf     = new byte[1024];
		// Entry names drop the first nDirLen characters, without checking the prefix. For example,
		// "S:\\Dev\\" is 7 characters, so "S:\\Dev\\June03\\a.h" becomes "June03\\a.h".
		int    nDirLen = srcDir.length();

		try 
		{
			// create target directory if not exist.
			createParentDir(targetFile);

			// An existing target file is overwritten.
			ZipOutputStream out  = new ZipOutputStream(new FileOutputStream(targetFile));

			ListIterator    iter = fullPathList.listIterator();
			
			while( iter.hasNext())
			{
				String fullPathFile = (String)iter.next();

				FileInputStream fi = new FileInputStream(fullPathFile);
				BufferedInputStream bi = new BufferedInputStream(fi);
				
				// Add ZIP entry to output stream.
				String sZipFile = fullPathFile.substring(nDirLen);
				// A repeated entry name makes ZipOutputStream throw a ZipException, which is
				// handled like any other IOException.
				out.putNextEntry(new ZipEntry(sZipFile));
				// Transfer bytes from the input file to the ZIP file

				int len;
				while ((len = bi.read(buf)) > 0) 
				{
					out.write(buf, 0, len);
				}

				// Complete the entry
				out.closeEntry();
				bi.close();
			}

			// Complete the ZIP file
			out.close();
		} 
		catch (IOException e) 
		{
			Object[] oMsgArg = {targetFile}; 
			printError( formatString(getResString("JMS_FIL_WRITE_FAILED"), oMsgArg));
			e.printStackTrace();
			abort( 1);
		}
	}
	


	public static void main(String[] args) 
	{
		CCLMsgZip zippingFile = new CCLMsgZip();
		String targetFile = "S:\\MessageSDKTest\\targetDir\\outfile.zip";
		List fulllist = new ArrayList();
		
		fulllist.add("S:\\Dev\\June03\\i18n_datetimeformat.cpp");
		fulllist.add("S:\\Dev\\June03\\i18n_datetimeformat.h");
		fulllist.add("S:\\Dev\\June03\\i18n_numericformat.cpp");
		fulllist.add("S:\\Dev\\June03\\i18n_numericformat.h");
		
		zippingFile.zip( fulllist, "S:\\Dev\\", targetFile);
	}

}
