// Stand-in for the decision platform's map data kinds: the folder under which each kind of map
// file is kept (a parametric map names its file with "param/<parameter>").
package com.fr.decision.webservice.v10.map.geojson;

public enum MapDataType {
    GEOGRAPHIC("geographic"), IMAGE("image"), PARAM("param");

    private final String stringType;

    MapDataType(String stringType) {
        this.stringType = stringType;
    }

    public String getStringType() {
        return stringType;
    }
}
