package com.fr.base;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named chart colour scheme: its colours, and whether they are used as gradients.
 */
public class ChartColorMatching implements Serializable, Cloneable {

    private String id;
    private boolean gradient;
    /**
     * Starts as an empty list, so the no-argument constructor never yields a null colour list.
     */
    private List<Color> colorList = new ArrayList<Color>();

    public ChartColorMatching() {
    }

    public ChartColorMatching(String id, boolean gradient, List<Color> colorList) {
        this.id = id;
        this.gradient = gradient;
        // The list is stored as passed, not copied, so later changes by the caller show through
        // getColorList.
        this.colorList = colorList;
    }

    public boolean getGradient() {
        return gradient;
    }

    public List<Color> getColorList() {
        return colorList;
    }
}
