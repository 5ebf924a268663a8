/*
 * Defines a meter chart plot: it turns meter chart data into a single series of points, one per
 * category, and hands a MeterStyle to the MeterPlotGlyph that draws them. The MeterStyle is the
 * plot's main state; the text attribute and category-name accessors read and write through it, and
 * it is cloned, compared, saved and loaded with the plot. No legend is supported, and sample and
 * null data come from fixed one-category sets.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.MeterPlotGlyph;
import com.fr.chart.chartglyph.MeterStyle;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

public class MeterPlot extends Plot {
   private static final long serialVersionUID = 1L;
   /**
    * Public and not final; it is both the tag written by writeXML and the name returned by
    * getPlotDataPaneName.
    */
   public static String XML_TAG = "MeterPlot";
   protected MeterStyle meterStyle = new MeterStyle();
   /**
    * Shared sample returned by defaultChartData: one category with a localized label and the value
    * 120.
    */
   private static final MeterChartData METERDATA = new MeterChartData(new String[]{Inter.getLocText("Fine-Engine_Chart_Type_Meter")}, new String[]{"120"});

   public MeterPlot() {
      this.resetNullLegendAttr();
   }

   public void setMeterStyle(MeterStyle meterStyle) {
      this.meterStyle = meterStyle;
   }

   public MeterStyle getMeterStyle() {
      return this.meterStyle;
   }

   public PlotGlyph createPlotGlyph(ChartData cd) {
      MeterPlotGlyph mpg = new MeterPlotGlyph();
      this.install4PlotGlyph(mpg, cd);
      return mpg;
   }

   /**
    * Passes this plot's MeterStyle to the glyph after the parent install.
    */
   public void install4PlotGlyph(MeterPlotGlyph mpg, ChartData cd) {
      super.install4PlotGlyph(mpg, cd);
      mpg.setMeterStyle(this.meterStyle);
   }

   protected void addSeries2PlotGlyph(PlotGlyph mpg, ChartData cd) {
      // ChartXMLUtils.chartData4Meter turns cd into MeterChartData before the points are built.
      MeterChartData mcd = ChartXMLUtils.chartData4Meter(cd);
      this.addSeriesByIndex(mpg, mcd);
   }

   /**
    * Builds one series at index 0 and one point per category label, in index order. A null value
    * becomes 0 with the null flag set, so the point still exists; values 120 and null give points
    * 120 and 0 flagged null. Labels are created only after all points, through
    * createDataPointLabel.
    */
   protected void addSeriesByIndex(PlotGlyph mpg, MeterChartData mcd) {
      int length = mcd.getCategoryLabelCount();
      DataSeries ds = this.createDataSeries(0);
      mpg.addSeries(ds);

      for(int j = 0; j < length; ++j) {
         DataPoint dp = this.createDataPoint();
         dp.setCategoryIndex(j);
         dp.setSeriesIndex(0);
         double d = 0.0D;
         Number n = mcd.getValue(j);
         if (n != null) {
            d = n.doubleValue();
         } else {
            dp.setValueIsNull(true);
         }

         dp.setValue(d);
         // The displayed category name uses the present label, while the original label is kept
         // separately on the point.
         if (j < mcd.getCategoryLabelCount()) {
            String label = Utils.objectToString(mcd.getCategoryPresentLabel(j));
            dp.setCategoryName(label);
            label = Utils.objectToString(mcd.getCategoryOriginalLabel(j));
            dp.setCategoryOriginalName(label);
         }

         ds.addDataPoint(dp);
      }

      this.createDataPointLabel(mpg);
   }

   public boolean isSupportSeriesFilter() {
      return false;
   }

   public boolean matchPlotType(Plot plot) {
      return plot instanceof MeterPlot;
   }

   public ChartData defaultChartData() {
      return METERDATA;
   }

   public void clearConditionAttrAndRenewLegend(Plot plot) {
      super.clearConditionAttrAndRenewLegend(plot);
      this.resetNullLegendAttr();
   }

   public String getPlotDataPaneName() {
      return XML_TAG;
   }

   /**
    * Formulas in the meter style are processed after the parent's, only when a style is set.
    */
   public void dealFormula(FormulaProcessor fp) {
      super.dealFormula(fp);
      if (this.getMeterStyle() != null) {
         this.getMeterStyle().dealFormula(fp);
      }

   }

   public boolean isSupportDataSeriesCondition() {
      return false;
   }

   public boolean isSupportDataLabelAttr() {
      return false;
   }

   public boolean isSupportTooltipInInteractivePane() {
      return false;
   }

   public boolean isHaveAxis() {
      return false;
   }

   /**
    * Unlike defaultChartData, returns a new one-category set on each call, with an empty label and
    * value 0.
    */
   public ChartData createNullChartData() {
      return new MeterChartData(new String[]{""}, new String[]{"0"});
   }

   /**
    * The style is written inside the MeterPlot tag after the parent's content; readXML picks it up
    * again from its MeterStyle child.
    */
   public void writeXML(XMLPrintWriter writer) {
      writer.startTAG(XML_TAG);
      super.writeXML(writer);
      if (this.meterStyle != null) {
         this.meterStyle.writeXML(writer);
      }

      writer.end();
   }

   public void readXML(XMLableReader reader) {
      super.readXML(reader);
      if (reader.isChildNode() && "MeterStyle".equals(reader.getTagName())) {
         // A MeterStyle child replaces the style with a newly read object rather than updating the
         // old one.
         this.meterStyle = (MeterStyle)reader.readXMLObject(new MeterStyle());
      }

   }

   public boolean equals(Object obj) {
      return obj instanceof MeterPlot && super.equals(obj) && ComparatorUtils.equals(((MeterPlot)obj).getMeterStyle(), this.meterStyle);
   }

   public Object clone() throws CloneNotSupportedException {
      // Copies the style so changes to the clone's text and style settings stay separate from the
      // original.
      MeterPlot mp = (MeterPlot)super.clone();
      if (this.meterStyle != null) {
         mp.setMeterStyle((MeterStyle)this.meterStyle.clone());
      }

      return mp;
   }

   public boolean isMeterPlot() {
      return true;
   }

   /**
    * These text and category-name accessors work on the current MeterStyle, so they follow
    * whichever style setMeterStyle or readXML installed last.
    */
   public TextAttr getValueTextAttr() {
      return this.meterStyle.getValueTextAttr();
   }

   public TextAttr getUnitTextAttr() {
      return this.meterStyle.getUnitTextAttr();
   }

   public TextAttr getCategoryNameTextAttr() {
      return this.meterStyle.getTitleTextAttr();
   }

   public void setValueTextAttr(TextAttr valueTextAttr) {
      this.meterStyle.setValueTextAttr(valueTextAttr);
   }

   public void setUnitTextAttr(TextAttr unitTextAttr) {
      this.meterStyle.setUnitTextAttr(unitTextAttr);
   }

   public void setCategoryNameTextAttr(TextAttr categoryNameTextAttr) {
      this.meterStyle.setTitleTextAttr(categoryNameTextAttr);
   }

   public void setShowCateName(boolean showCateName) {
      this.meterStyle.setShowCateName(showCateName);
   }

   public boolean isShowCateName() {
      return this.meterStyle.isShowCateName();
   }

   public String getPlotSmallIconPath() {
      // The icon path ends with getDetailType, so subclasses that override it get their own icon;
      // here it is 0.
      return "com/fr/design/images/toolbar/meter/" + this.getDetailType();
   }

   public ChartTypeValueCollection getPlotType() {
      return ChartTypeValueCollection.METER;
   }

   public int getDetailType() {
      return 0;
   }

   public boolean isSupportLegend() {
      return false;
   }

   public String getPlotID() {
      return "FineReportMeterChart";
   }

   /**
    * Maps localized labels to the CATEGORY and VALUE formulas, building a new map on each call.
    */
   public HashMap<String, BaseFormula> getHyperLinkEditorMap() {
      HashMap<String, BaseFormula> map = new HashMap();
      map.put(Inter.getLocText("Fine-Engine_Report_CategoryName"), BaseFormula.createFormulaBuilder().build("CATEGORY"));
      map.put(Inter.getLocText("Fine-Engine_Chart_Series_Value"), BaseFormula.createFormulaBuilder().build("VALUE"));
      return map;
   }
}
