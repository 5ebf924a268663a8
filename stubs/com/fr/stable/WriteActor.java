// Stand-in for the maker's stable library (com.fr.stable.WriteActor): written from this project's callers.
package com.fr.stable;

import com.fr.general.DeclareRecordType;
import com.fr.report.stable.fun.Actor;

/** The actor of fill-in (write) preview: cells keep their relations so that edits recalculate. */
public class WriteActor extends Actor {

    public String description() {
        return "Write";
    }

    public String panelType() {
        return "write";
    }

    public DeclareRecordType getRecordType() {
        return DeclareRecordType.WEB_WRITE_TYPE_WRITE;
    }

    public boolean considerBuildRelation() {
        return true;
    }
}
