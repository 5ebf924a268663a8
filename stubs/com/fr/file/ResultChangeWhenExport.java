// Stand-in for the maker's file library: a cell value that shows differently once exported.
package com.fr.file;

public interface ResultChangeWhenExport {

    /** The value to export in place of this one. */
    Object changeThis();
}
