package com.fr.base.background;

import com.fr.stable.web.Repository;

/**
 * Turns a background picture's path into the form the page shows it in.
 */
public interface BackgroundImageDisplayModeProcessor {

    /**
     * A fixed name other code can use to find this processor.
     */
    String MARK_STRING = "BackgroundImageDisplayModeProcessor";

    String changeDisplayMode(Repository repository, Object clazz, String path);
}
