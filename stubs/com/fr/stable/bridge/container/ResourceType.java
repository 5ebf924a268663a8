// Stand-in for the maker's stable library (com.fr.stable.bridge.container.ResourceType): written from this project's callers.
package com.fr.stable.bridge.container;

/** The kinds of web resource that can be registered. */
public enum ResourceType {
    JavaScriptFile,
    StyleTypeFile
}
