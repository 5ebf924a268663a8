// Stand-in for the maker's stable library (com.fr.stable.bridge.container.ResourceRegister): written from this project's callers.
package com.fr.stable.bridge.container;

import com.fr.stable.bridge.Transmitter;

/** A named group of web resource files (scripts or style sheets) that a part registers. */
public abstract class ResourceRegister {

    private final String name;

    public ResourceRegister(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The resource paths of the group. */
    public abstract String[] filePaths();

    /** What reshapes the group's files when they are served together; none by default. */
    public Transmitter getTransmitter() {
        return null;
    }
}
