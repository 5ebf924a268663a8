package com.fr.plugin.chart.custom;

import com.fr.chart.chartglyph.DataSheetGlyph;

import com.fr.chart.chartglyph.DataSheet;
import com.fr.general.FRFont;
import java.text.Format;

public class VanChartCustomDataSheetGlyph extends DataSheetGlyph {

    public VanChartCustomDataSheetGlyph(FRFont arg0, Format arg1, DataSheet arg2) {
    }
}
