/*
 * Builds a throwaway project in a given folder and runs the program against it. The constructor
 * writes the default English messages and spec, using table and spec to wrap fragments into whole
 * documents. File helpers resolve every name under dir. args builds the command line that main
 * expects; localizer passes it through processCommandLine to get the same CCLMsgLocalizer
 * in-process. Runs that end in System.exit go through a child JVM.
 */
package com.norbevia.localizationkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * A project folder for the tests: src/ holds base_en.xml and base_ldkspec.xml, out/ is the target
 * directory, log.txt the log. Runs go through the program's own entry points.
 */
final class Fixture
{
    /**
     * The path is resolved against the working folder, so tests must start from the folder that
     * holds schemas.
     */
    static final String SCHEMAS = new File("schemas").getAbsolutePath();

    /**
     * One Messages section with an errorCode and one param, and one Strings section with two
     * strings, one containing a non-ASCII é.
     */
    static final String MESSAGES = "<component name=\"APP\">"
        + "<section name=\"ERR\" type=\"Messages\">"
        + "<string name=\"notFound\" errorCode=\"0001\">File <param index=\"1\"/> was not found.</string>"
        + "</section><section name=\"UI\" type=\"Strings\">"
        + "<string name=\"welcome\">Welcome to the café.</string>"
        + "<string name=\"bye\">Bye</string>"
        + "</section></component>";

    /**
     * BMF into bin, Copy into two folders, xml and xml2, and the bundled properties script into
     * java.
     */
    static final String TRANSFORMATIONS = "<transformation process=\"BMF\"><targetDir dir=\"bin\"/></transformation>"
        + "<transformation process=\"Copy\"><targetDir dir=\"xml\"/><targetDir dir=\"xml2\"/></transformation>"
        + "<transformation process=\"xslt\"><xsltOptions script=\"CCLXmlToProperties.xslt\"/>"
        + "<targetDir dir=\"java\"/></transformation>";

    /** A style sheet that writes the count of strings as XML: <names count="3"/>. */
    static final String COUNT_XSLT = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:template match=\"/\"><names count=\"{count(//string)}\"/></xsl:template></xsl:stylesheet>";

    final Path dir;

    Fixture(Path dir) throws IOException
    {
        this.dir = dir;
        write("src/base_en.xml", table(MESSAGES));
        write("src/base_ldkspec.xml", spec("base", TRANSFORMATIONS));
    }

    static String table(String components)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stringTable>" + components + "</stringTable>\n";
    }

    static String spec(String baseName, String transformations)
    {
        // containsBrand is always true; tests that need a non-brand spec remove it with replace.
        return "<messageFiles><messageFile baseName=\"" + baseName + "\" component=\"APP\" containsBrand=\"true\">"
            + "<transformations>" + transformations + "</transformations></messageFile></messageFiles>";
    }

    String path(String name)
    {
        return dir.resolve(name).toString();
    }

    void write(String name, String text) throws IOException
    {
        Path file = dir.resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    String read(String name) throws IOException
    {
        return Files.readString(dir.resolve(name), StandardCharsets.UTF_8);
    }

    boolean exists(String name)
    {
        return Files.exists(dir.resolve(name));
    }

    /** The command line of a run over src/, for French unless more options say otherwise. */
    String[] args(String command, String... more)
    {
        // The command word comes first, followed by source, schemas, target and log inside dir,
        // and then the caller's options.
        List<String> args = new ArrayList<String>(Arrays.asList(command,
            "-DSource_Directory=" + path("src"), "-DAlternate_Schema_Directory=" + SCHEMAS,
            "-DTarget_Directory=" + path("out"), "-DLog_File=" + path("log.txt")));
        args.addAll(Arrays.asList(more));
        // fr is added only when neither -l nor -L is given, so a caller's own locale choice is not
        // mixed with fr.
        if (!args.contains("-l") && !args.contains("-L"))
            args.addAll(Arrays.asList("-l", "fr"));
        return args.toArray(new String[0]);
    }

    /** The localizer that main builds for these options. */
    CCLMsgLocalizer localizer(String... more)
    {
        Properties props = new Properties();
        // The leading run word goes to the files list, which is discarded.
        CCLMsgConfigInfo.processCommandLine(args("run", more), new ArrayList(), props);
        return new CCLMsgLocalizer(new CCLPropertyBundle(props));
    }

    static final class Run
    {
        int exit;
        String out;
    }

    /** Runs a class's main in a child JVM, for runs that end in System.exit. */
    static Run java(String classPath, String mainClass, String... args) throws Exception
    {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", classPath, mainClass));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into the output. The output is read to the end before waitFor,
        // so a full pipe cannot stall the child.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Run run = new Run();
        run.out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        run.exit = process.waitFor();
        return run;
    }

    /** Runs CCLMsgLocalizer.main in a child JVM. */
    static Run runChild(String... args) throws Exception
    {
        // The child gets this JVM's class path, so it loads the same classes and resources.
        return java(System.getProperty("java.class.path"), CCLMsgLocalizer.class.getName(), args);
    }
}
