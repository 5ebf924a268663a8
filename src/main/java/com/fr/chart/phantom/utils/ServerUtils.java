package com.fr.chart.phantom.utils;

import com.fr.log.FineLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Prepares the PhantomJS folder: the lib folder with the server's scripts (taken from the class
 * path), the formatter script and the injected scripts; and the server log.
 */
public class ServerUtils {

    public static final String LOG_NAME = "phantom.log";
    public static final String FORMAT_SCRIPT_NAME = "format.js";

    /**
     * Set by each initEnv call that gets a lib folder. It is null until then, and cleanServerLog
     * does nothing while it is null.
     */
    private static File logFile;

    private ServerUtils() {
    }

    /**
     * @return the log file the servers write to (in the last prepared PhantomJS folder)
     */
    public static File getLogFile() {
        return logFile;
    }

    /**
     * Creates the lib folder and copies the scripts into it.
     *
     * @param phantomDir   the PhantomJS folder
     * @param libDir       its lib folder
     * @param scriptList   class path resources of the server scripts (a name or a path)
     * @param formatScript script text written as format.js
     * @param injectJS     class path resources of scripts injected into each page
     * @return the lib folder
     */
    public static File initEnv(String phantomDir, String libDir, List<String> scriptList, String formatScript, List<String> injectJS) {
        File lib = new File(libDir);
        // When the folder cannot be made, nothing is copied and logFile keeps its previous value.
        // The caller still gets the lib path back.
        if (!lib.isDirectory() && !lib.mkdirs()) {
            FineLoggerFactory.getLogger().error("Cannot create " + lib);
            return lib;
        }
        logFile = new File(phantomDir, LOG_NAME);
        // Order matters on name clashes: inject scripts overwrite server scripts of the same file
        // name, and format.js is written last.
        copyResources(lib, scriptList);
        copyResources(lib, injectJS);
        if (formatScript != null && formatScript.length() > 0) {
            try {
                Files.write(new File(lib, FORMAT_SCRIPT_NAME).toPath(), formatScript.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return lib;
    }

    private static void copyResources(File lib, List<String> resources) {
        if (resources == null) {
            return;
        }
        for (String resource : resources) {
            // Class loader resource names take no leading slash, so "/js/a.js" is looked up as
            // "js/a.js" and copied as "a.js".
            String path = resource.startsWith("/") ? resource.substring(1) : resource;
            String name = path.substring(path.lastIndexOf('/') + 1);
            InputStream in = ServerUtils.class.getClassLoader().getResourceAsStream(path);
            // Not on the class path: fall back to a file system path, keeping its file name.
            if (in == null) {
                File file = new File(resource);
                if (!file.isFile()) {
                    FineLoggerFactory.getLogger().error("Phantom script not found: " + resource);
                    continue;
                }
                try {
                    Files.copy(file.toPath(), new File(lib, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                continue;
            }
            try {
                // REPLACE_EXISTING lets a later run overwrite scripts left by an earlier one.
                Files.copy(in, new File(lib, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Empties the server log.
     */
    public static void cleanServerLog() {
        if (logFile != null && logFile.isFile()) {
            try {
                // Truncates to zero bytes rather than deleting, so the file the servers write to
                // stays in place.
                Files.write(logFile.toPath(), new byte[0]);
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
