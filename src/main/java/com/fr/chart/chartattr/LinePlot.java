/*
 * Defines a category line chart: it builds a LinePlotGlyph from sorted data with axes and a curve
 * flag, supplies sample data for previews, and saves the curve flag inside a CategoryPlot XML tag.
 * The plot is kept unstacked: the constructor clears stacking, and readXML clears it again, along
 * with y-axis percentage, whenever it reads a child node.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class LinePlot extends CategoryPlot {
   private static final long serialVersionUID = 8277372084403680598L;
   private static final int LINE_CHART = 0;
   private boolean isCurve;
   /**
    * Preview sample: two series named N and C with six string values each, paired by
    * defaultChartData with a date or string category list.
    */
   private static final Object[] LINE_SERIES_NAME;
   private static final Object[][] LINE_VALUE;

   public LinePlot() {
      this.isCurve = false;
      this.setStacked(false);
   }

   /**
    * Trend lines are offered only while the plot is unstacked.
    */
   public boolean isSupportTrendLine() {
      return !this.isStacked();
   }

   public boolean isSupportMoreCate() {
      return true;
   }

   public boolean isSupportZoomCategoryAxis() {
      return true;
   }

   public boolean isSupportAxisReverse() {
      return true;
   }

   public boolean isSupportSeriesDrag() {
      return true;
   }

   /**
    * Data is sorted before installing, so series and points are built from the sorted order; axes
    * are installed afterwards, and the x-axis glyph is then set to draw between ticks.
    */
   public PlotGlyph createPlotGlyph(ChartData cd) {
      LinePlotGlyph lpg = new LinePlotGlyph();
      this.sortChartData(cd);
      this.install4PlotGlyph(lpg, cd);
      this.installAxisGlyph(lpg, cd);
      lpg.getxAxisGlyph().setDrawBetweenTick(true);
      return lpg;
   }

   public void install4PlotGlyph(LinePlotGlyph lpg, ChartData cd) {
      super.install4PlotGlyph(lpg, cd);
      lpg.setCurve(this.isCurve);
   }

   public void setCurve(boolean isCurve) {
      this.isCurve = isCurve;
   }

   public boolean isCurve() {
      return this.isCurve;
   }

   protected LineMarkerIcon getLegendMarkerIcon(DataSeries ds, Color[] legendColors) {
      return this.getLegendMarkerIcon4Line(ds, legendColors);
   }

   /**
    * Null never matches; otherwise the plot must be a LinePlot and also pass the parent's GUI
    * match.
    */
   public boolean match4GUI(Plot plot) {
      if (plot == null) {
         return false;
      } else {
         return plot instanceof LinePlot && super.match4GUI(plot);
      }
   }

   public boolean matchPlotType(Plot plot) {
      return plot instanceof LinePlot;
   }

   public ChartData defaultChartData() {
      // Chooses date categories when the x axis is a date axis and string categories otherwise;
      // the x axis must be a CategoryAxis or the cast fails.
      return ((CategoryAxis)this.getxAxis()).isDate() ? new NormalChartData(ChartUtils.LONG_CATEGORY_DATE, LINE_SERIES_NAME, LINE_VALUE) : new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, LINE_SERIES_NAME, LINE_VALUE);
   }

   public void readXML(XMLableReader reader) {
      super.readXML(reader);
      // Inside Show, showLine or showMarker set to false rewrites the condition collection through
      // ChartXMLCompatibleUtils, passing true for the line case and false for the marker case. Any
      // child node, not only Show, then resets y-axis percentage and stacking.
      if (reader.isChildNode()) {
         if ("Show".equals(reader.getTagName())) {
            this.setCurve(reader.getAttrAsBoolean("Curve", false));
            if (!reader.getAttrAsBoolean("showLine", true)) {
               ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
            }

            if (!reader.getAttrAsBoolean("showMarker", true)) {
               ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
            }
         }

         if (this.getyAxis() != null) {
            this.getyAxis().setPercentage(false);
         }

         this.setStacked(false);
      }

   }

   public void writeXML(XMLPrintWriter writer) {
      // Written under the CategoryPlot tag; the only addition is the curve flag in a Show child,
      // which readXML reads back.
      writer.startTAG("CategoryPlot");
      super.writeXML(writer);
      writer.startTAG("Show").attr("Curve", this.isCurve).end();
      writer.end();
   }

   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public boolean equals(Object obj) {
      return obj instanceof LinePlot && super.equals(obj) && ((LinePlot)obj).isCurve() == this.isCurve;
   }

   public String getPlotSmallIconPath() {
      return "com/fr/design/images/toolbar/line/0";
   }

   public ChartTypeValueCollection getPlotType() {
      return ChartTypeValueCollection.LINE;
   }

   public int getDetailType() {
      return 0;
   }

   protected boolean isSupportAxisLabelWrapShow() {
      return true;
   }

   public boolean isSupportTooltipSeriesType() {
      return true;
   }

   /**
    * Exact class match, so unlike matchPlotType, subclasses of LinePlot are not accepted.
    */
   public boolean accept(Class<? extends Plot> plotType) {
      return ComparatorUtils.equals(LinePlot.class, plotType);
   }

   public String getPlotID() {
      return "FineReportLineChart";
   }

   static {
      LINE_SERIES_NAME = new Object[]{"N", "C"};
      LINE_VALUE = new Object[][]{{"5", "40", "18", "14", "70", "85"}, {"36", "75", "53", "57", "40", "45"}};
   }
}
