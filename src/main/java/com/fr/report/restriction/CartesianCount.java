package com.fr.report.restriction;

public class CartesianCount {

    public void clear() {
    }

    public Boolean addOnce() {
        return null;
    }
}
