package com.fr.web.struct;

/**
 * The script and style files a page component needs, in load order.
 */
public class PathGroup {

    private final Path[] scripts;
    private final Path[] styles;

    /**
     * Keeps the arrays as given, so later changes to them show through.
     */
    public PathGroup(Path[] scripts, Path[] styles) {
        this.scripts = scripts;
        this.styles = styles;
    }

    public Path[] toScriptPathGroup() {
        return scripts;
    }

    public Path[] toStylePathGroup() {
        return styles;
    }
}
