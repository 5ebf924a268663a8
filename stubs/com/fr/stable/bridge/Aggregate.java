// Stand-in for the maker's stable library (com.fr.stable.bridge.Aggregate): written from this project's callers.
package com.fr.stable.bridge;

/** The files registered under one resource name, with the transmitter that serves them. */
public interface Aggregate {

    String[] getFiles();

    Transmitter getTransmitter();
}
