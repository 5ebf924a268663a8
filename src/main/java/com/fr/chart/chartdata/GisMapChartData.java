package com.fr.chart.chartdata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data of a GIS map: per address (or "lng,lat" text) the named values, and per address the
 * display name.
 */
public class GisMapChartData extends TopChartData {

    private HashMap<Object, MapAreaValue> addressTittleValue = new HashMap<Object, MapAreaValue>();
    private HashMap<String, String> addressName = new HashMap<String, String>();
    private boolean address = true;
    private boolean lngFirst = true;

    public GisMapChartData() {
    }

    /**
     * Replaces the data.
     *
     * @param tittleValues address to its named values
     * @param names        address to its display name
     * @param isAddress    whether the keys are addresses (else coordinates)
     * @param lngFirst     whether coordinates are written longitude first
     */
    public void addGisMapData(HashMap tittleValues, HashMap names, boolean isAddress, boolean lngFirst) {
        // Null maps become empty ones. The given maps are kept as they are, so later changes to
        // them show here.
        this.addressTittleValue = tittleValues == null ? new HashMap<Object, MapAreaValue>() : tittleValues;
        this.addressName = names == null ? new HashMap<String, String>() : names;
        this.address = isAddress;
        this.lngFirst = lngFirst;
    }

    public boolean isAddress() {
        return address;
    }

    public boolean isLngFirst() {
        return lngFirst;
    }

    /**
     * Returns the live map; changes affect the chart data.
     */
    public HashMap<Object, MapAreaValue> getAddressTittleValue() {
        return addressTittleValue;
    }

    public HashMap<String, String> getAddressName() {
        return addressName;
    }

    /**
     * A fresh list in HashMap order each call. Indexes stay stable only while the map is
     * unchanged.
     */
    private List<Object> keys() {
        return new ArrayList<Object>(addressTittleValue.keySet());
    }

    @Override
    public int getCategoryLabelCount() {
        return addressTittleValue.size();
    }

    @Override
    public Object getCategoryOriginalLabel(int index) {
        // An index out of range gives null.
        List<Object> keys = keys();
        return index >= 0 && index < keys.size() ? keys.get(index) : null;
    }

    /**
     * Shows the display names of the addresses through the category present (a map has no series
     * labels to present).
     */
    @Override
    public void dealPresent(com.fr.base.present.Present cpr, com.fr.base.present.Present spr, com.fr.script.Calculator calculator) {
        if (cpr == null) {
            return;
        }
        for (java.util.Map.Entry<String, String> entry : addressName.entrySet()) {
            // Names are replaced in place, so a second call presents the already presented text
            // again.
            entry.setValue(com.fr.base.Utils.objectToString(cpr.present(entry.getValue(), calculator)));
        }
    }

    /**
     * A map shows every address, however many: nothing is thinned out.
     */
    @Override
    public void dealHugeData() {
    }

    /**
     * Discard and aggregate settings are ignored: every address is kept.
     */
    @Override
    public void dealDiscard(int categoryNumIndex, int seriesNumIndex, boolean aggregateOtherCategory,
                            boolean aggregateOtherSeries, boolean discardNullCategory, boolean discardNullSeries) {
    }
}
