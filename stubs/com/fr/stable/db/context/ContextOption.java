// Stand-in for the maker's stable library (com.fr.stable.db.context.ContextOption): written from this project's callers.
package com.fr.stable.db.context;

import com.fr.stable.db.DBProvider;

/** What a database context is set up with. */
public interface ContextOption {

    DBProvider getDBProvider();
}
