/*
 * A DataSheetGlyph subclass whose constructor takes a font, a format and a data sheet.
 */
package com.fr.plugin.chart.custom;

import com.fr.chart.chartglyph.DataSheetGlyph;

import com.fr.chart.chartglyph.DataSheet;
import com.fr.general.FRFont;
import java.text.Format;

public class VanChartCustomDataSheetGlyph extends DataSheetGlyph {

    public VanChartCustomDataSheetGlyph(FRFont font, Format format, DataSheet dataSheet) {
    }
}
