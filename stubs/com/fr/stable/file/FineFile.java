// Stand-in for the maker's stable library (com.fr.stable.file.FineFile): written from this project's callers.
package com.fr.stable.file;

/** A file value held in a cell. */
public interface FineFile {

    byte[] getBytes();
}
