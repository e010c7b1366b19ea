/*
 * Supplies shared plumbing for the message-kit tools: localized message text from a resource
 * bundle, console output with an optional log file, and helpers that list, copy, create and delete
 * files. The bundle, its name and locale, the streams and the log writer are all static, so every
 * instance and subclass shares them, and changing the bundle name or locale through any instance
 * reloads the one bundle for all. The file helpers report problems with getResString and
 * formatString, and many failures end the process through abort instead of returning an error.
 * Messages reach a log file only after createLogWriter has opened one.
 */
package com.norbevia.localizationkit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class CCLMsgBase
{
    // Constants
    public static final String LOCALE_INFO_SEPARATOR = "_";
    public static final String XML_ENCODING = "UTF8";

    // Static fields
    private static String m_resFileName = "cclmsgsdk";
    protected static Locale m_resLocale = Locale.ENGLISH;
    /**
     * Loaded during class initialization from the default name and English, so a missing bundle
     * makes the class itself fail to load.
     */
    private static ResourceBundle m_resource = ResourceBundle.getBundle(m_resFileName, m_resLocale);
    
    private static PrintStream m_errStream = System.err;
    private static PrintStream m_outStream = System.out;
    /**
     * Null means no log file, and printError and printLog then write only to their streams.
     */
    private static BufferedWriter m_logWriter = null;

    // Ctors
    public CCLMsgBase()
    {
        
    }
    
    public CCLMsgBase(String resFileName)
    {
        // Replaces the shared bundle and its name, so getResFileName and later setResLocale calls
        // use this name too.
        m_resFileName = resFileName;
        m_resource = ResourceBundle.getBundle(resFileName, m_resLocale);
    }

    // Abort the program
    public void abort(int ret, String str)
    {
        // The message is printed, and logged if a log file is open, before the process exits.
        printError(str);
        abort(ret);
    }
    
    // Abort the program
    public static void abort(int ret)
    {
        // System.exit does not return normally, so no caller code after abort runs.
        System.exit(ret);
    }

    public void printError(String str)
    {
        // Errors always reach the error stream, and the log copy is flushed line by line so the
        // file holds every message even if abort follows.
        m_errStream.println(str);
        
        try
        {
            if (m_logWriter != null)
            {
                m_logWriter.write(str);
                m_logWriter.newLine();
                m_logWriter.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A log file that cannot be written ends the run rather than dropping messages.
            abort(1);
        }
    }
    
    public void printWarning(String str)
    {
        // Warnings go only to the out stream and are never written to the log file.
        m_outStream.println(str);
    }
    
    public static void printLog(String str)
    {
        // Static, unlike printError, so it can be called without an instance.
        m_outStream.println(str);
        
        try
        {
            if (m_logWriter != null)
            {
                m_logWriter.write(str);
                m_logWriter.newLine();
                m_logWriter.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            abort(1);
        }
    }
    
    public String getResString(String strID)
    {
        String retStr = null;
        try
        {
            // An unknown key raises MissingResourceException and a non-String value raises
            // ClassCastException, and both land in the catch below.
            retStr = (String)m_resource.getObject(strID);
        }
        catch (Throwable e)
        {
            // The key and the bundle name fill placeholders {0} and {1} of the failure message.
            Object[] args = {strID, getResFileName()};
            printError(formatString(getResString("JMS_GEN_RES_STRING_FAILED"), args));
            e.printStackTrace();
            abort(1);
        }
        
        // Single quotes are doubled because MessageFormat treats a lone quote as the start of
        // quoted text: "can't open {0}" becomes "can''t open {0}", which formats with "x" to
        // "can't open x".
        return replaceToken(retStr, "'", "''");
    }
    
    public String formatString(String str, Object[] args)
    {
        // Placeholders such as {0} and {1} are filled by index from args.
        return MessageFormat.format(str, args);
    }
        
    public ResourceBundle getResource()
    {
        return m_resource;
    }

    public PrintStream getOutStream()
    {
        return m_outStream;
    }

    public void setOutStream(PrintStream outStream)
    {
        m_outStream = outStream;
    }

    public String getResFileName()
    {
        return m_resFileName;
    }

    public void setResFileName(String resFileName)
    {
        m_resFileName = resFileName;
        // The bundle is reloaded under the new name with the current locale.
        m_resource = ResourceBundle.getBundle(m_resFileName, m_resLocale);
    }

    public Locale getResLocale()
    {
        return m_resLocale;
    }

    public void setResLocale(Locale resLocale)
    {
        m_resLocale = resLocale;
        // The bundle is reloaded under the current name, so both setters keep name, locale and
        // bundle in step.
        m_resource = ResourceBundle.getBundle(m_resFileName, m_resLocale);
    }
    
    public void setResLocale(String localeInfo)
    {
        Locale newLocale = null;
        
        // Separators are dropped and empty parts vanish, so "en_US" gives two tokens, and "en__X"
        // also gives two, making X the country.
        StringTokenizer st = new StringTokenizer(localeInfo, LOCALE_INFO_SEPARATOR, false);
        List localeTokenList = new ArrayList();
        while (st.hasMoreTokens())
        {
            localeTokenList.add(st.nextToken());
        }
        
        // Only one to three parts are handled; an empty string or four or more parts leave
        // newLocale null for the call below.
        switch (localeTokenList.size())
        {
            case 1:
            {
                newLocale = new Locale((String)localeTokenList.get(0), "");
                break;
            }
            case 2:
            {
                newLocale = new Locale((String)localeTokenList.get(0), (String)localeTokenList.get(1));
                break;
            }
            case 3:
            {
                // Three parts map to language, country and variant, e.g. "de_DE_EURO".
                newLocale = new Locale((String)localeTokenList.get(0), (String)localeTokenList.get(1), (String)localeTokenList.get(2));
                break;
            }
        }
        
        setResLocale(newLocale);
    }
        
    public void copyDir(String src, String dest, boolean showInfo)
    {
        ArrayList fileList = new ArrayList();
        // Collects the canonical path of every regular file beneath src.
        getFileList(new File(src), fileList);
                
        String destFile;
        for (int i = 0; i < fileList.size(); i++)
        {
            destFile = fileList.get(i).toString();
            // The relative part is cut off by src's length, so src must already be canonical: with
            // src "/a/b" and file "/a/b/x/y.txt" the target is dest + "/x/y.txt".
            copyFile(destFile, dest + destFile.substring(src.length()), showInfo);
        }
    }
    
    public void getFileList(File file, List fileList)
    {        
        String fileName = null;
        try
        {
            // The canonical path is computed first so the not-found message can name it.
            fileName = file.getCanonicalPath();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            abort(1);
        }
        
        // A missing path is only reported; recursion carries on with its siblings.
        if (file.exists())
        {
            if (file.isDirectory())
            {
                String filelist[] = file.list();
                
                for (int i = 0; i < filelist.length; i++)
                {
                    getFileList(new File(file, filelist[i]), fileList);            
                }
            }
            else
            {
                // Only regular files are added, so empty directories do not appear in the list.
                fileList.add(fileName);
            }
        }
        else
        {
            Object[] args = {fileName};
            printError(formatString(getResString("JMS_FIL_NOT_FOUND"), args));
        }
    }
    
    public void copyFile(String src, String dest)
    {
        copyFile(src, dest, true);
    }
    
    public void copyFile(String src, String dest, boolean showInfo)
    {
        File srcFile = new File(src);
        
        // A missing source is reported and skipped rather than aborting.
        if (!srcFile.exists())
        {
            Object[] args = {src};
            printError(formatString(getResString("JMS_FIL_NOT_FOUND"), args));
            return;
        }
        
        // Opening the destination empties it, so a file is never copied onto itself.
        if (CCLMsgConfigInfo.comparePaths(src, dest))
        {
            return;
        }
        
        // The parent directories must exist before the output stream can be opened.
        createParentDir(dest);
        
        File destFile = new File(dest);
        String srcFileName = null;
        String destFileName = null;
        InputStream ins = null;
        OutputStream outs = null;
        try
        {
            ins = new BufferedInputStream(new FileInputStream(srcFile));
            // Opening the output stream truncates any existing destination file.
            outs = new BufferedOutputStream(new FileOutputStream(destFile));
            
            int i = 0;
            // Copies byte by byte; the buffered streams keep this from becoming one system call
            // per byte.
            while ((i = ins.read()) != -1)
            {
                outs.write(i);
            }
            
            // The output is closed first so its buffered bytes reach the file before the timestamp
            // is set.
            outs.close();
            ins.close();
        }
        catch (IOException e)
        {
            Object[] args = {src, dest};
            // Any read or write failure ends the process, so the steps below run only after a
            // complete copy.
            abort(1, formatString(getResString("JMS_FIL_COPY_FAILED"), args));
        }
        
        // The copy keeps the source's modification time.
        destFile.setLastModified(srcFile.lastModified());
        
        try
        {
            srcFileName = srcFile.getCanonicalPath();
            destFileName = destFile.getCanonicalPath();
            Object[] args = {srcFileName, destFileName};
            // Canonical paths are resolved even when showInfo is false; only the log line depends
            // on it.
            if (showInfo)
            {
                printLog(formatString(getResString("JMS_LOG_COPY"), args));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            abort(1);
        }
    }
    
    public String createParentDir(String dest)
    {
        File destFile = new File(dest);
        String canonicalFileName = null;
        String parentName = null;
        try
        {
            canonicalFileName = destFile.getCanonicalPath();
            // The parent comes from the canonical file, so "logs/../out/a.txt" yields the out
            // directory.
            parentName = destFile.getCanonicalFile().getParent();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            abort(1);
        }
    
        File dir = new File(parentName);
        if (!dir.exists())
        {
            try
            {
                // SecurityException is the failure mapped to its own message below; any other
                // throwable gets the generic directory message.
                dir.mkdirs();
            }
            catch (SecurityException e)
            {
                Object[] args = {parentName};
                abort(1, formatString(getResString("JMS_FIL_GEN_DIR_FAILED2"), args));
            }
            catch (Throwable e)
            {
                Object[] args = {parentName};
                abort(1, formatString(getResString("JMS_FIL_GEN_DIR_FAILED1"), args));
            }
        }
        // Returns dest's canonical path once its parent directory exists.
        return canonicalFileName;
    }
    
    public boolean deleteDir(File dir)
    {
        // Children are removed depth first because File.delete only removes empty directories.
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                File child = new File(dir, children[i]);
                boolean success = deleteDir(child);
                if (!success)
                {
                    try
                    {
                        Object[] args = {child.getCanonicalPath()};
                        // A child that cannot be deleted ends the process, naming that child.
                        abort(1, formatString(getResString("JMS_FIL_DEL_DIR_FAILED"), args));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        abort(1);
                    }
                    return false;
                }
            }
        }
    
        // The directory is now empty so delete it
        return dir.delete();
    }
    
    // Replace one token with another in a string
    public String replaceToken(String plainStr, String from, String to)
    {
        StringBuffer sb = new StringBuffer();
        // With returnDelims true each occurrence of a character in from comes back as its own
        // token, so only a one-character from can ever equal a token and be replaced; an empty
        // plainStr yields "".
        StringTokenizer st = new StringTokenizer(plainStr, from, true);
        while (st.hasMoreTokens())
        {
            String theStr = st.nextToken();
            if (theStr.compareTo(from) == 0)
            {
                sb.append(to);
            }
            else
            {
                sb.append(theStr);
            }
        }
        
        return sb.toString();
    }
    
    public Writer getLogWriter()
    {
        return m_logWriter;
    }

    public void createLogWriter(String logFileName)
    {
        // An earlier log file is closed before it is replaced or logging is turned off.
        try
        {
            if (m_logWriter != null)
                m_logWriter.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if (logFileName != null)
        {
            try
            {
                createParentDir(logFileName);
                // Append mode keeps lines from earlier runs in the same log file.
                m_logWriter = new BufferedWriter(new FileWriter(logFileName, true));
            }
            catch (IOException e)
            {
                e.printStackTrace();
                abort(1);
            }
        }
        else
        {
            // Passing null turns file logging off after the old writer is closed.
            m_logWriter = null;
        }
    }
    
    public static String getJarManifestInfo(String jarFileName, String key)
    {
        String retStr = null;
        
        // try-with-resources closes the jar even on the early return below.
        try (JarFile jarFile = new JarFile(jarFileName))
        {
            Manifest jarFileManifest = jarFile.getManifest();
            // A jar without a manifest has no key to give.
            if (jarFileManifest == null)
                return null;
            Attributes mainSection = jarFileManifest.getMainAttributes();
            
            String keyName;
            String keyValue;
            for (Iterator i = mainSection.keySet().iterator(); i.hasNext(); )
            {
                Attributes.Name name = (Attributes.Name)i.next();
                keyValue = mainSection.getValue(name);
                keyName = name.toString();
                
                // The match ignores case, so the key "implementation-version" finds
                // "Implementation-Version".
                if (keyName.toLowerCase().compareTo(key.toLowerCase()) == 0)
                {
                    retStr = keyValue;
                }
            }
        }
        catch (IOException e)
        {
        }
        
        // An unreadable jar or one without a manifest yields null, the same as a missing key.
        return retStr;
    }
}
