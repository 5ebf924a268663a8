package com.fr.plugin.chart.range.glyph;

public class GradualColorDist {

    public Object getPosition() {
        return null;
    }

    public Object getColor() {
        return null;
    }

    public Object toJSON() {
        return null;
    }
}
