package com.fr.plugin.chart.map.data;

public class MapAreaNameValue {

    public MapAreaNameValue(String arg0, Object arg1, Object arg2, double arg3, boolean arg4) {
    }

    public MapAreaNameValue(String arg0, double arg1, double arg2, double arg3, boolean arg4) {
    }

    public MapAreaNameValue(String arg0, double arg1, double arg2, String arg3, double arg4, double arg5, double arg6, boolean arg7) {
    }

    public Object getAreaName() {
        return null;
    }

    public boolean isUseAreaName() {
        return false;
    }

    public Object getLongitude() {
        return null;
    }

    public Object getLatitude() {
        return null;
    }

    public Object getValue() {
        return null;
    }

    public Object getEndAreaName() {
        return null;
    }

    public Object getEndLongitude() {
        return null;
    }

    public Object getEndLatitude() {
        return null;
    }

    public MapAreaNameValue(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, boolean arg7) {
    }

    public MapAreaNameValue(String arg0, Object arg1, Object arg2, Double arg3, boolean arg4) {
    }

    public MapAreaNameValue(String arg0, Double arg1, Double arg2, Double arg3, boolean arg4) {
    }

    public void setValue(Object arg) {
        
    }
}
