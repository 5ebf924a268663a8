// Stand-in for the maker's stable library (com.fr.stable.plugin.ExtraReportClassManagerProvider): written from this project's callers.
package com.fr.stable.plugin;

/** The report engine's plug-in contributions. */
public interface ExtraReportClassManagerProvider extends ExtraClassManagerProvider {

    String XML_TAG = "ExtraReportClassManager";
}
