package com.fr.web.core;

/**
 * Hands out ascending ids for the nodes of one tree.
 */
public class IdGenerator {

    private int id = 0;

    public int generateId() {
        // Pre-increment, so the first id handed out is 1 and 0 never names a node.
        return ++id;
    }
}
