package com.fr.js;

public class Commit2DBJavaScript {

    public Object getDBManipulation() {
        return null;
    }
}
