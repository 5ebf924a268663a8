package com.fr.web.struct;

/**
 * One script or style file of a page, by the resource name the emb op serves it under.
 */
public class Path {

    private final String resource;
    private final boolean script;

    public Path(String resource, boolean script) {
        this.resource = resource;
        this.script = script;
    }

    public String getResource() {
        return resource;
    }

    public boolean isScript() {
        return script;
    }

    /** The URL the page loads it from, relative to the servlet that serves the page. */
    public String toURL() {
        // For example, resource a.js gives ?op=emb&resource=a.js. The name is put in as it stands.
        return "?op=emb&resource=" + resource;
    }

    @Override
    public String toString() {
        return resource;
    }
}
