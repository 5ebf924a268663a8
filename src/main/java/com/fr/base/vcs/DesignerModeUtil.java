package com.fr.base.vcs;

/**
 * Request modes of the designer.
 */
public class DesignerModeUtil {

    public static final String VCS_MODE = "vcs";

    private DesignerModeUtil() {
    }

    /**
     * Whether the request's "mode" parameter asks for a version (vcs) copy of the template.
     */
    public static boolean isVcsMode(Object mode) {
        // Case is ignored, so "VCS" also counts. Any object is matched by its toString().
        return mode != null && VCS_MODE.equalsIgnoreCase(mode.toString());
    }
}
