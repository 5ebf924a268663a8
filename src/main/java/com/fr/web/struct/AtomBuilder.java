package com.fr.web.struct;

import com.fr.stable.web.BrowserProvider;

/**
 * Builds the file lists of page components and their HTML tags.
 */
public class AtomBuilder {

    private AtomBuilder() {
    }

    public static AtomBuilder create() {
        return new AtomBuilder();
    }

    /**
     * The files the component needs in that browser.
     */
    public PathGroup buildAssembleFilePath(BrowserProvider browser, Component component) {
        // Scripts are flagged as script paths and styles as style paths, each in the order the
        // component lists them.
        return new PathGroup(toPaths(component.scripts(browser), true), toPaths(component.styles(browser), false));
    }

    /**
     * The result matches resources in length and order; an empty array gives an empty array.
     */
    private static Path[] toPaths(String[] resources, boolean script) {
        Path[] paths = new Path[resources.length];
        for (int i = 0; i < resources.length; i++) {
            paths[i] = new Path(resources[i], script);
        }
        return paths;
    }

    /**
     * A script tag for each script and a link tag for each style.
     */
    public String toHtmlTag(Path[] paths) {
        StringBuilder tags = new StringBuilder();
        for (Path path : paths) {
            // Each path's own flag picks the tag, so a mixed array comes out in its given order.
            if (path.isScript()) {
                tags.append("<script type=\"text/javascript\" src=\"").append(path.toURL()).append("\"></script>\n");
            } else {
                tags.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(path.toURL()).append("\"/>\n");
            }
        }
        return tags.toString();
    }
}
