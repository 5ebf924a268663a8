// Stand-in for the maker's metrics records: where a recorded function point comes from.
package com.fr.intelli.record;

public enum Original {
    EMBED, PLUGIN
}
