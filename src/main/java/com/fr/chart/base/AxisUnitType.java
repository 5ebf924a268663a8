package com.fr.chart.base;

import com.fr.general.Inter;

/**
 * 数值轴的显示单位: values are divided by the unit before they are shown.
 */
public enum AxisUnitType {
    UNIT_NONE("none", 1, "Fine-Engine_Chart_Unit_None"),
    UNIT_HUNDRED("hundred", 100, "Fine-Engine_Chart_Unit_Hundred"),
    UNIT_THOUSAND("thousand", 1000, "Fine-Engine_Chart_Unit_Thousand"),
    UNIT_TEN_THOUSAND("tenThousand", 10000, "Fine-Engine_Chart_Unit_Ten_Thousand"),
    UNIT_MILLION("million", 1000000, "Fine-Engine_Chart_Unit_Million"),
    UNIT_HUNDRED_MILLION("hundredMillion", 100000000, "Fine-Engine_Chart_Unit_Hundred_Million"),
    UNIT_BILLION("billion", 1000000000, "Fine-Engine_Chart_Unit_Billion");

    private final String stringType;
    /**
     * Values are divided by this, so 25000 at UNIT_TEN_THOUSAND shows as 2.5.
     */
    private final double unit;
    private final String localeKey;

    AxisUnitType(String stringType, double unit, String localeKey) {
        this.stringType = stringType;
        this.unit = unit;
        this.localeKey = localeKey;
    }

    public String getStringType() {
        return stringType;
    }

    public double toDouble() {
        return unit;
    }

    public String toLocaleString() {
        return Inter.getLocText(localeKey);
    }

    /**
     * @return the unit of a saved name (the string type, the constant name or the unit number),
     * UNIT_NONE for an unknown or empty one
     */
    public static AxisUnitType parse(String value) {
        if (value == null) {
            return UNIT_NONE;
        }
        for (AxisUnitType t : values()) {
            // Either form matches, so "tenThousand" and "UNIT_TEN_THOUSAND" give the same unit.
            if (t.stringType.equals(value) || t.name().equals(value)) {
                return t;
            }
        }
        try {
            // Numeric text is matched exactly: "1000" and "1e3" both give UNIT_THOUSAND, while
            // "1500" gives UNIT_NONE.
            double d = Double.parseDouble(value);
            for (AxisUnitType t : values()) {
                if (t.unit == d) {
                    return t;
                }
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        return UNIT_NONE;
    }
}
