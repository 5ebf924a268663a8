package com.fr.report.web.style;

import java.io.File;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The custom style files (scripts and style sheets) the pages load after the engine's own: the
 * .js and .css files of the folder the setting fr.custom.style.dir names, in name order.
 */
public class CustomStyleFilePathManager {

    public static final String DIR_PROPERTY = "fr.custom.style.dir";

    private static final CustomStyleFilePathManager INSTANCE = new CustomStyleFilePathManager();

    private CustomStyleFilePathManager() {
    }

    public static CustomStyleFilePathManager getInstance() {
        return INSTANCE;
    }

    public String[] getCustomStyleJSPath() {
        return paths(".js");
    }

    public String[] getCustomStyleCSSPath() {
        return paths(".css");
    }

    private String[] paths(String suffix) {
        // The property is read on every call, so a change is seen on the next call; when it is
        // unset, the result is an empty array.
        String dir = System.getProperty(DIR_PROPERTY);
        File[] files = dir == null ? null : new File(dir).listFiles();
        List<String> paths = new ArrayList<String>();
        if (files != null) {
            // Sorting by file path makes the load order follow the file names.
            Arrays.sort(files);
            for (File file : files) {
                // The suffix check ignores case, so .JS files count too; folders are skipped even
                // when their names match.
                if (file.isFile() && file.getName().toLowerCase(Locale.ENGLISH).endsWith(suffix)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths.toArray(new String[paths.size()]);
    }
}
