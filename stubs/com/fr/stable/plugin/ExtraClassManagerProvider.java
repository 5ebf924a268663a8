// Stand-in for the maker's stable library (com.fr.stable.plugin.ExtraClassManagerProvider): written from this project's callers.
package com.fr.stable.plugin;

import java.util.Set;

/** The objects plug-ins contribute, by the name of the interface they implement. */
public interface ExtraClassManagerProvider {

    String XML_TAG = "ExtraClassManager";

    /** Every contribution under the name (never null). */
    <T> Set<T> getArray(String tag);

    /** The one contribution under the name, or null. */
    <T> T getSingle(String tag);
}
