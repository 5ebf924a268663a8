/*
 * Maps each marker shape constant to the string name it is stored under, and turns such a name
 * back into a constant; parse returns the first constant whose name matches and falls back to
 * MARKER_NULL when none does.
 */
package com.fr.plugin.chart.marker.type;

import com.fr.general.ComparatorUtils;

public enum  MarkerType {
    MARKER_NULL("NullMarker"),
    MARKER_CIRCLE("RoundFilledMarker"),
    MARKER_SQUARE("SquareFilledMarker"),
    MARKER_DIAMOND("DiamondFilledMarker"),
    MARKER_TRIANGLE("TriangleFilledMarker"),
    MARKER_CIRCLE_HOLLOW("RoundMarker"),
    MARKER_SQUARE_HOLLOW("SquareMarker"),
    MARKER_DIAMOND_HOLLOW("DiamondMarker"),
    MARKER_TRIANGLE_HOLLOW("TriangleMarker"),
    MARKER_STAR("StarFilledMarker");
    String type;
    private static MarkerType[] types;
    
    MarkerType(String type) {
        this.type = type;
    }
    
    public String getType() {
        return type;
    }
    
    /**
     * values() returns a new array on each call, so the array is kept after the first call and
     * reused by every later parse.
     */
    private static MarkerType[] getTypes() {
        if (types == null) {
            types = values();
        } 
        
        return types;
    }
    
    public static MarkerType parse(String s) {
        for (MarkerType type : getTypes()) {
            if (ComparatorUtils.equals(type.getType(), s)) {
                return type;
            }
        }
        return MARKER_NULL;
    }
}
