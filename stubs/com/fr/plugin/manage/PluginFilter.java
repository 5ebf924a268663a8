// Plain stand-in for the plug-in framework (no plug-ins are loaded here): picks the plug-ins a listener cares about.
package com.fr.plugin.manage;

public interface PluginFilter<T> {

    boolean accept(T context);
}
