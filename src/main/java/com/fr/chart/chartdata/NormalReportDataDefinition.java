/*
 * Builds chart data from report formulas: a category formula, up to two extra category levels, and
 * a list of series definitions that each hold a series-name formula and a value formula.
 * createChartData evaluates these formulas directly and lays the results into a series-by-category
 * grid through createValue2DList, array2D4List and the expend helpers. executeData works instead
 * with cell boxes from a SuperExecutor, passing each definition through dealEachDataDefinition,
 * dealSeriesValue and dealAllBoxCE. Both paths reuse an existing row when a series name repeats,
 * trim category labels to the grid width and fill a NormalChartData. readXML, writeXML, clone,
 * equals and dealFormula cover the two lists the instance holds.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 普通类型的表格数据定义.
 *
 */
public class NormalReportDataDefinition extends ReportDataDefinition {

	private static final long serialVersionUID = 3751980558296506586L;
	
	public static final String XML_TAG = "NormalReportDataDefinition";
	
	/**
	 * Series definitions in evaluation order; createValue2DList and executeData cast each entry to
	 * BaseSeriesDefinition, while writeXML and dealFormula cast to SeriesDefinition.
	 */
	private ArrayList seriesList = new ArrayList();
	
	// 多级分类标签, 目前只支持2级.

    private ArrayList moreCateLabels = new ArrayList();
	
	// 添加一个序列定义
	public void add(Object sd) {		
		seriesList.add(sd);
	}	
	
	
	/**
	 * Unlike getMoreCateWithIndex, an out-of-range index here throws instead of yielding null.
	 */
	public Object get(int index) {
		return seriesList.get(index);
	}
	
	public int size() {
		return seriesList.size();
	}
	
	public void addAll(Collection c) {
		seriesList.addAll(c);
	}

    @Override
    public int getMoreCateSize() {
        return moreCateLabels.size();
    }

    public void addMoreCate(Object moreCate){
        moreCateLabels.add(moreCate);
    }

    /**
     * Index 0 is the second category level and index 1 the third. Both chart builders always ask
     * for both indexes, so returning null past the end lets one or zero extra levels work; that
     * null is handed straight to calculateChartDataDefinition.
     */
    public Object getMoreCateWithIndex(int index){
        return index < moreCateLabels.size() ? moreCateLabels.get(index) : null;
    }

    public void clearMoreCate(){
        moreCateLabels.clear();
    }

	@Override
	public ChartData createChartData(Calculator calculator) {
        // Formula path: every list here is filled by evaluating a definition and flattening the
        // resulting FArray with dealFArrayInList.
        ArrayList values2D = new ArrayList();
        ArrayList serLabels = new ArrayList();
        ArrayList categoryLabels = new ArrayList();
        // A second list is built from the same category result because array2D4List clears and
        // refills categoryLabels as column headers, while expendDataToMakeTable reshapes this copy
        // in place.
        ArrayList categoryLabelCopy = new ArrayList();
        ArrayList thirdAxis = new ArrayList();
        ArrayList secondAxis = new ArrayList();

        FArray category = calculateChartDataDefinition(getCategoryName(), calculator);
        dealFArrayInList(categoryLabels, category, calculator);
        dealFArrayInList(categoryLabelCopy, category, calculator);

        FArray moreCate = calculateChartDataDefinition(getMoreCateWithIndex(0), calculator);
        dealFArrayInList(secondAxis, moreCate, calculator);
        FArray moreCates = calculateChartDataDefinition(getMoreCateWithIndex(1), calculator);
        dealFArrayInList(thirdAxis, moreCates, calculator);
        // Repeated values on each extra level are collapsed through a ListSet, so each level value
        // appears once.
        ArrayList secondAxisList = dealNoRepeat(secondAxis);
        ArrayList thirdAxisList = dealNoRepeat(thirdAxis);

        createValue2DList(values2D, calculator, categoryLabelCopy, categoryLabels, secondAxisList,thirdAxisList, serLabels);

        Object values[][] = BaseUtils.list2Array2D(values2D);
        // toArray with an array of values.length slots fills it when the labels fit; e.g. 2 labels
        // and 3 grid rows leave the third series name null.
        Object sr[] = serLabels.toArray(new Object[values.length]);

        Object[] newCategory = null;

        // Column headers are cut to the width of the first grid row, e.g. 6 labels and 4 columns
        // drop the last 2. With fewer labels than columns, toArray pads with nulls. No rows gives
        // no categories.
        if (values.length > 0) {
            while (categoryLabels.size() > values[0].length) {
                categoryLabels.remove(categoryLabels.size() - 1);
            }
            newCategory = categoryLabels.toArray(new Object[values[0].length]);
        } else {
            categoryLabels.clear();
            newCategory = new Object[0];
        }

        return createNormalData(newCategory, sr, values, secondAxisList, thirdAxisList);
    }

    /**
     * For each series definition this evaluates its name and value formulas, builds a grid with
     * array2D4List and appends one string row per series name not yet in serLabels. serLabels and
     * values2D stay parallel: entry i of one names row i of the other.
     */
    private void createValue2DList(ArrayList values2D, Calculator calculator, ArrayList categoryLabelCopy, ArrayList categoryLabels, ArrayList secondAxis,ArrayList thirdAxis, ArrayList serLabels) {
        int size = this.size();
		for(int i = 0; i < size; i++) {
			BaseSeriesDefinition sd = (BaseSeriesDefinition)this.get(i);			
			
			FArray series = calculateChartDataDefinition(sd.getSeriesName(), calculator);
			ArrayList seriesLabels = new ArrayList();
			dealFArrayInList(seriesLabels, series, calculator);
			
			FArray values = calculateChartDataDefinition(sd.getValue(), calculator);
			ArrayList valueList = new ArrayList();
			dealFArrayInList(valueList, values, calculator);
		
			//这样的情况类似于
			//2011	北京	100
			//2011	上海	200
			//2011	天津	300
			Object[][] values1 = array2D4List(categoryLabelCopy, seriesLabels, valueList, categoryLabels, secondAxis, thirdAxis, calculator);
            // An empty grid gives width 0, so new series still get a row but that row stays empty.
            int vector2d =  values1.length == 0 ? 0 : values1[0].length;
			// k advances once per distinct series name of this definition, so a name that repeats in
			// a later definition keeps the row first created for it but still passes its grid row.
			for (int j = 0, k = 0; j < seriesLabels.size(); j++) {
				if (serLabels.indexOf(seriesLabels.get(j)) == -1) {//serLabels中尚未有该名称
					ArrayList vector = new ArrayList();
					serLabels.add(seriesLabels.get(j));
					values2D.add(vector);
					for (int n = 0; n < vector2d; n++) {
						vector.add(Utils.objectToString(values1[k][n]));
					}
				}
				if (seriesLabels.indexOf(seriesLabels.get(j)) == j) {
					k++;
				}
			}
		}
    }

    /**
     * 1 2 3
     * 2 3 1
     * 2 3 2
     * 的形式
     */
    private Object[][] array2D4List(ArrayList categoryList, ArrayList seriesList, ArrayList values, ArrayList categoryLabel, ArrayList secondAxis, ArrayList thirdAxis, Calculator calculator) {
        // Either input list being empty yields a 0x0 grid and leaves categoryLabel untouched.
        if (categoryList.size() == 0 || seriesList.size() == 0) {
            return new Object[0][0];
        }
        categoryLabel.clear();
        List firstCategoryList = new ArrayList();//保存实际的原始值
        List secondCategoryList = new ArrayList();

        ListSet distinctCategory = new ListSet();//保存浓缩去重后的值
        ListSet distinctSeries = new ListSet();

        // This mutates categoryList, seriesList and values in place so that the index-wise pairing
        // below lines up.
        expendDataToMakeTable(categoryList, seriesList, values, calculator);//根据输入参数的长度进行扩展

        int slen1 = categoryList.size();
        int slen2 = seriesList.size();
        // Positions past the end of the reshaped category or series list fall back to their first
        // element, covering value counts the reshaping did not reach.
        String firstCategoryObj = Utils.objectToString(categoryList.get(0));
        String secondSeriesObj = Utils.objectToString(seriesList.get(0));
        int vlen = values.size();
        // Entry m of values is paired with entry m of both lists. E.g. categories [A,B], series
        // [S], values [1,2]: series is widened to [S,S], giving one series S and columns A,B with
        // cells "1","2".
        for (int m = 0; m < vlen; m++) {
            String category = (m < slen1) ? Utils.objectToString(categoryList.get(m)) : firstCategoryObj;
            firstCategoryList.add(category);
            distinctCategory.add(category);
            String seres = (m < slen2) ? Utils.objectToString(seriesList.get(m)) : secondSeriesObj;
            secondCategoryList.add(seres);
            distinctSeries.add(seres);
        }

        List seresList = new ArrayList(distinctSeries);
        if(secondAxis.isEmpty()){
            categoryLabel.addAll(distinctCategory);
        } else {
            // With extra levels each distinct category is repeated once per combination, e.g. 2
            // categories, 3 second-level values and no third level give 6 labels A,B,A,B,A,B.
            int size = distinctCategory.size() * secondAxis.size() * (thirdAxis.isEmpty() ? 1 : thirdAxis.size());
            for(int i = 0; i < size; i++){
                categoryLabel.add(distinctCategory.get(i % distinctCategory.size()));
            }
        }
        // One row per distinct series name, one column per header; cells no value lands on stay
        // null.
        Object[][] values1 = new Object[seresList.size()][categoryLabel.size()];

        if(secondAxis.isEmpty()){
            for (int j = 0; j < vlen; j++) {
                int s = seresList.indexOf(secondCategoryList.get(j));//series对应的索引
                int c = categoryLabel.indexOf(firstCategoryList.get(j));//category对应的索引,categoryStr为"",则值为-1
                // Pairs whose series or category is not found are dropped rather than placed.
                if (s < 0 || c < 0) {
                    continue;
                }
                values1[s][c] = Utils.objectToString(values.get(j));
            }
        } else {
            for (int j = 0; j < vlen; j++) {
                int s = seresList.indexOf(secondCategoryList.get(j));//series对应的索引
                // Here values are placed by position, not by label: j=7 with 6 columns goes to
                // column 1, and a later value in the same cell overwrites an earlier one.
                int c = j % categoryLabel.size();//category对应的索引
                if (s < 0 || c < 0) {
                    continue;
                }
                values1[s][c] = Utils.objectToString(values.get(j));
            }
        }

        return values1;
    }

    /**
     * Reshapes the three lists in place so they have matching lengths for index-wise pairing. Only
     * the first branch whose length test matches runs; if none does, the lists are left as they
     * are.
     */
    private void expendDataToMakeTable(ArrayList categoryList, ArrayList seriesList, ArrayList valuesList, Calculator calculator) {
        // More categories than values means categories repeat, so they are collapsed first and the
        // later tests compare against the distinct count.
        if (categoryList.size() > valuesList.size()) {
            ListSet tmp = new ListSet();
            Iterator it = categoryList.iterator();
            while (it.hasNext()) {
                tmp.add(it.next());
            }
            categoryList.clear();
            categoryList.addAll(tmp);
        }
        if (categoryList.size() == valuesList.size() && seriesList.size() == 1) {
            //1个系列
            String series = Utils.objectToString(seriesList.get(0));
            fillSameObject(seriesList, categoryList.size(), series);
        } else if (seriesList.size() == valuesList.size() && categoryList.size() == 1) {
            //1个分类
            String category = Utils.objectToString(categoryList.get(0));
            fillSameObject(categoryList, seriesList.size(), category);
        } else if (categoryList.size() > valuesList.size() && seriesList.size() == 1) {
            //2*3个分类(堆叠)
            String series = Utils.objectToString(seriesList.get(0));
            fillSameObject(seriesList, categoryList.size(), series);
            // Pads values with Primitive.NULL up to the category count: 6 categories and 4 values
            // run k from 3 while k < 5, adding 2 entries.
            for (int k = valuesList.size() - 1, len = categoryList.size() - 1; k < len; k++) {
                valuesList.add(Primitive.NULL);
            }
        } else if (seriesList.size() > valuesList.size() && categoryList.size() == 1) {
            //3*2个分类(堆叠)
            String category = Utils.objectToString(categoryList.get(0));
            fillSameObject(categoryList, seriesList.size(), category);
            // Same padding against the series count, e.g. 5 series and 2 values add 3 NULL
            // entries.
            for (int k = valuesList.size() - 1, len = seriesList.size() - 1; k < len; k++) {
                valuesList.add(Primitive.NULL);
            }
        } else if (categoryList.size() < valuesList.size() || seriesList.size() < valuesList.size()) {
            expend4MoreValue(categoryList, seriesList, valuesList, calculator);
        }
    }

    /**
     * Replaces the list contents with size copies of one object; size 0 leaves the list empty.
     */
    private void fillSameObject(List list, int size, Object category) {
        list.clear();
        for (int k = 0; k < size; k++) {
            list.add(category);
        }
    }

    /**
     * Drops repeated entries from the list in place through a ListSet.
     */
    private void noRepeat(ArrayList arrayList) {
        ListSet tmp = new ListSet();
        Iterator it = arrayList.iterator();
        while(it.hasNext()) {
            tmp.add(it.next());
        }
        arrayList.clear();
        arrayList.addAll(tmp);
    }

    /**
     * Rebuilds the category and series lists from their distinct values so their positions tile
     * the value list. Integer division sets the block sizes: 7 values over 2 series repeat each
     * series 3 times, giving 6 entries, and array2D4List fills position 6 with the first element.
     */
    private void expend4MoreValue(ArrayList categoryList, ArrayList seriesList, ArrayList valuesList, Calculator calculator) {
        ArrayList categoryCopy = (ArrayList)categoryList.clone();
        ArrayList seriesCopy = (ArrayList)seriesList.clone();
        noRepeat(categoryCopy);
        noRepeat(seriesCopy);
        categoryList.clear();
        seriesList.clear();
        int dir = 0;
        // The direction is the first element of the definition evaluated from the category name
        // with "Dir" appended; a null element keeps direction 0.
        Object dirObj = calculateChartDataDefinition(getCategoryName() + "Dir", calculator).elementAt(0);
        if (dirObj != null) {
            try {
                // A value that does not parse as an integer also keeps direction 0.
                dir = Integer.parseInt(Utils.objectToString(dirObj));
            } catch (Exception ignore) {
                // ignore
            }
        }
        // Direction 0, e.g. categories [A,B,C], series [X,Y] and 6 values: series become
        // X,X,X,Y,Y,Y and categories cycle A,B,C,A,B,C. Any other direction swaps roles:
        // categories A,A,B,B,C,C and series X,Y,X,Y,X,Y.
        if (dir == 0) {
            int everySize = valuesList.size() / seriesCopy.size();
            int size = seriesCopy.size();
            for (int j = 0; j < size; j++) {
                String ss = Utils.objectToString(seriesCopy.get(j));
                for (int k = 0; k < everySize; k++) {
                    seriesList.add(ss);
                }
            }
            int catesSize = valuesList.size() / categoryCopy.size();
            for (int i = 0; i < catesSize; i++) {
                int cSize = categoryCopy.size();
                for (int j = 0; j < cSize; j++) {
                    categoryList.add(categoryCopy.get(j));
                }
            }
        } else {
            int everySize = valuesList.size() / categoryCopy.size();
            int size = categoryCopy.size();
            for (int j = 0; j < size; j++) {
                String ss = Utils.objectToString(categoryCopy.get(j));
                for (int k = 0; k < everySize; k++) {
                    categoryList.add(ss);
                }
            }
            int seriesSize = valuesList.size() / seriesCopy.size();
            for (int i = 0; i < seriesSize; i++) {
                int sSize = seriesCopy.size();
                for (int j = 0; j < sSize; j++) {
                    seriesList.add(seriesCopy.get(j));
                }
            }
        }
    }

    /**
     * Returns the same list object when it is empty, otherwise a new list without repeated
     * entries.
     */
    private ArrayList dealNoRepeat(ArrayList array) {
        if(!array.isEmpty()) {
            ListSet valueSet = new ListSet();
            Iterator it = array.iterator();
            while (it.hasNext()) {
                valueSet.add(it.next());
            }
            return new ArrayList(valueSet);
        }
        return array;
    }

    /**
     * Second-level labels are set only when present, and third-level labels only alongside them,
     * so a third level without a second is not passed on.
     */
    private NormalChartData createNormalData(Object category[], Object sr[], Object values2D[][], ArrayList secondAxis, ArrayList thirdAxis){
        NormalChartData data =  getNormalDataObject();

        if (data != null) {
            data.initsData(category, sr, values2D);
            if(!secondAxis.isEmpty()) {
                data.setSecondCates(secondAxis.toArray(new Object[secondAxis.size()]));
                if(!thirdAxis.isEmpty())  {
                    data.setThirdCates(thirdAxis.toArray(new Object[thirdAxis.size()]));
                }
            }
        }

        // No rows or no category labels are replaced by one empty category, one empty series and a
        // single "null" value.
        if (data == null || values2D.length == 0 || data.getCategoryLabelCount() == 0) {
            //不存在数据
            data.initsData(new Object[]{""}, new Object[]{""}, new Object[][]{{"null"}});
        }

        return data;
    }

    /**
     * Protected factory, so a subclass can return its own NormalChartData type for both
     * chart-building paths.
     */
    protected NormalChartData getNormalDataObject() {
        return new NormalChartData();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The parent reads its part first; each child tag is then matched here. Entries are
        // appended to the lists and the lists are not cleared first.
        super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			// A Series block holds SeriesDefinition children; other child tags inside it are
			// skipped.
			if (tagName.equals("Series")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {							
							if ("SeriesDefinition".equals(reader.getTagName())) {
								add(reader.readXMLObject(new SeriesDefinition()));
							} 
						}
					}				
				});						
			} else if (ComparatorUtils.equals("ReportMoreCate",tagName)){
                reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						// Each "O" child is read as a generic object and becomes the next extra
						// category level in document order.
						if (reader.isChildNode() && ComparatorUtils.equals("O", reader.getTagName())) {
                            addMoreCate(GeneralXMLTools.readObject(reader));
						}
					}				
				});
            }else {
                // Any other tag is handed to comVersion652, which knows the flat SeriesDefinition
                // and SeriesList forms.
                comVersion652(reader, tagName);
            }
		}
    }

    /**
     * A bare SeriesDefinition tag carries name and value as attributes, each turned into a formula
     * string by ChartUtils.string2FormulaStr; a missing attribute is left unset. A SeriesList
     * block adds its SeriesEntry children to the series list.
     */
    private void comVersion652(XMLableReader reader, String tagName) {
        if (ComparatorUtils.equals(tagName, "SeriesDefinition")) {
            SeriesDefinition sd = new SeriesDefinition();
            String name;
            if((name = reader.getAttrAsString("name", null)) != null) {
                sd.setSeriesName(ChartUtils.string2FormulaStr(name));
            }
            String value;
            if((value = reader.getAttrAsString("value", null)) != null) {
                sd.setValue(ChartUtils.string2FormulaStr(value));
            }
            seriesList.add(sd);
        } else if (ComparatorUtils.equals(tagName, "SeriesList")) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        if ("SeriesEntry".equals(reader.getTagName())) {
                            add(reader.readXMLObject(new SeriesEntry()));
                        }
                    }
                }
            });
        }
    }
	
    /**
     * Writes the series block, then the extra levels, then the parent's content, all inside
     * XML_TAG, matching the tags readXML handles. Empty lists write no block.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (!seriesList.isEmpty()) {
			writer.startTAG("Series");
			
			for (int i = 0; i < this.size(); i++) {
				SeriesDefinition sd = (SeriesDefinition)this.get(i);
				sd.writeXML(writer);
			}
			writer.end();
		}
        if (!moreCateLabels.isEmpty()){
            writer.startTAG("ReportMoreCate");
            for(int i = 0, len = moreCateLabels.size(); i < len; i++){
                GeneralXMLTools.writeObject(writer, moreCateLabels.get(i));
            }
            writer.end();
        }
		super.writeXML(writer);
		writer.end();
	}

    /**
     * The parent's formulas are handled first, then each series definition and each extra-level
     * entry is passed to the processor.
     */
    @Override
    public void dealFormula(FormulaProcessor processor) {
        super.dealFormula(processor);

        if (seriesList != null) {
            for (SeriesDefinition series : (ArrayList<SeriesDefinition>)seriesList) {
                series.dealFormula(processor);
            }
        }

        if(moreCateLabels != null) {
            for(Object moreCate : moreCateLabels) {
                processor.dealWith(moreCate);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
		// Two definitions are equal only if both lists match by ComparatorUtils.equals and the
		// parent state matches.
		return o instanceof NormalReportDataDefinition
               && ComparatorUtils.equals(((NormalReportDataDefinition) o).seriesList, this.seriesList)
               && ComparatorUtils.equals(((NormalReportDataDefinition) o).moreCateLabels, this.moreCateLabels)
               && super.equals(o);
	}
	
    @Override
    public Object clone() throws CloneNotSupportedException {
		// The parent's clone shares the list fields, so new lists are built holding
		// StableUtils.cloneObject of each entry; the clone does not share list objects with this
		// instance.
		NormalReportDataDefinition cloned = (NormalReportDataDefinition) super.clone();
		
		if (this.seriesList != null) {
			ArrayList seriesList = new ArrayList();
			for (int i = 0, len = this.seriesList.size(); i < len; i++) {
				seriesList.add((StableUtils.cloneObject(this.seriesList.get(i))));
			}
			cloned.seriesList = seriesList;
		}

        if (this.moreCateLabels != null) {
			ArrayList moreCates = new ArrayList();
			for (int i = 0, len = this.moreCateLabels.size(); i < len; i++) {
				moreCates.add((StableUtils.cloneObject(this.moreCateLabels.get(i))));
			}
			cloned.moreCateLabels = moreCates;
		}
		
		return cloned;
	}
	
	/**
	 * 得到图表数据
	 *  @return 图表数据
	 */
	@Override
	public ChartData executeData(SuperExecutor executor, BoxCEProvider gpc, Calculator calculator, CalculatorKey cal_Key) {
       // Cell-box path: each formula result is flattened into a label list and is also collected
       // by the executor into a sorted BoxCEProvider array, whose positions later decide how
       // values are laid out.
       ArrayList values2D = new ArrayList();
       ArrayList serLabels = new ArrayList();
       ArrayList categoryLabels = new ArrayList();
       ArrayList thirdAxis = new ArrayList();
       ArrayList secondAxis = new ArrayList();
       
       //获得分类公式的求值结果
       FArray category = calculateChartDataDefinition(getCategoryName(), calculator);
       dealFArrayInList(categoryLabels, category, calculator);
       BoxCEProvider[] catePros = executor.collectAndSortAsBoxArray(category, false);
       
       //获得更多分类公式的求值结果，最多两个公式
       FArray moreCate = calculateChartDataDefinition(getMoreCateWithIndex(0), calculator);
       dealFArrayInList(secondAxis, moreCate, calculator);
       BoxCEProvider[] moreCatePros = executor.collectAndSortAsBoxArray(moreCate, false);
       
       FArray moreCates = calculateChartDataDefinition(getMoreCateWithIndex(1), calculator);
       dealFArrayInList(thirdAxis, moreCates, calculator);
       BoxCEProvider[] moreCatePrs = executor.collectAndSortAsBoxArray(moreCates, false);
        
      // Repeated values on each extra level are collapsed, as dealNoRepeat does in the formula
      // path.
      ArrayList secondAxisList = calculateSecondCateList(secondAxis);
      ArrayList thirdAxisList = calculateThirdCateList(thirdAxis);
      
       //然后遍历每一个数值Definition
       int size = this.size();
       // Each definition appends rows to serLabels and values2D, reusing the row of a series name
       // already present.
       for (int i = 0; i < size; i++) {
       	BaseSeriesDefinition sd = (BaseSeriesDefinition)this.get(i);
       	dealEachDataDefinition(sd, serLabels, values2D, executor, moreCates, catePros, moreCatePros, moreCatePrs, categoryLabels, secondAxisList, thirdAxisList, calculator,gpc, cal_Key);
       }
       // Without a second level, repeated category values collapse to one label each; with one,
       // the label list is kept as it was filled during series handling.
       if(secondAxisList.isEmpty()) {
           ListSet tmpListSet = new ListSet();
           for(int i = 0;i < categoryLabels.size(); i++) {
               tmpListSet.add(categoryLabels.get(i));
           }
           categoryLabels = new ArrayList(tmpListSet);
       }
       Object values[][] = BaseUtils.list2Array2D(values2D);
       
       // This path turns null cells into the string "null" before building data, while the formula
       // path leaves nulls in place.
       dealNullValue(values);
       NormalChartData data = calculateNormalData(values, thirdAxisList, serLabels, categoryLabels, secondAxisList);

       // Same placeholder data as createNormalData when no series rows or no category labels
       // remain.
       if (data == null || values.length == 0 || data.getCategoryLabelCount() == 0) {
           //不存在数据
           data.initsData(new Object[]{""}, new Object[]{""}, new Object[][]{{"null"}});
       }

       return data;
	}

    private void dealNullValue(Object[][] values) {
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < values[i].length; j++) {
                values[i][j] = values[i][j] == null ? "null" : values[i][j];
             }
       }
    }

    /**
     * Same label trimming and second/third level rules as createChartData and createNormalData,
     * applied to the cell-box results.
     */
    private NormalChartData calculateNormalData(Object[][] values, ArrayList thirdAxis, ArrayList serLabels, ArrayList categoryLabels, ArrayList secondAxis) {
        Object sr[] = serLabels.toArray(new Object[values.length]);
        Object[] newCategory = null;

        if (values.length > 0) {
            while (categoryLabels.size() > values[0].length) {
                categoryLabels.remove(categoryLabels.size() - 1);
            }
            newCategory = categoryLabels.toArray(new Object[values[0].length]);
        } else {
            categoryLabels.clear();
            newCategory = new Object[0];
        }
        NormalChartData data =  getNormalDataObject();

        if (data != null) {
            data.initsData(newCategory, sr, values);
            if(!secondAxis.isEmpty()) {
                data.setSecondCates(secondAxis.toArray(new Object[secondAxis.size()]));
                if(!thirdAxis.isEmpty())  {
                    data.setThirdCates(thirdAxis.toArray(new Object[thirdAxis.size()]));
                }
            }
        }
        return data;
    }

    /**
     * The calculator must already hold a LinkedList under cal_Key. Series names are gathered into
     * a ListSet, so repeats count once, and dealSeriesValue then places this definition's values.
     */
    private void dealEachDataDefinition(BaseSeriesDefinition sd, ArrayList serLabels, ArrayList values2D, SuperExecutor executor, FArray category, BoxCEProvider[] catePros, BoxCEProvider[] moreCate1, BoxCEProvider[] moreCate2, ArrayList categoryLabels, ArrayList secondAxis, ArrayList thirdAxis,Calculator calculator, BoxCEProvider gpc, CalculatorKey cal_Key) {
        //将值的BoxCEProvider加入List
        LinkedList seriesBoxList = (LinkedList) calculator.getAttribute(cal_Key);
        // gpc is on the list only while the series-name formula is evaluated and is removed before
        // the value formula runs.
        seriesBoxList.add(gpc);
        //获得序列公式的求值结果
        FArray series = calculateChartDataDefinition(sd.getSeriesName(), calculator);
        //移除值的BoxCEProvider，下次调用一样的步骤
        seriesBoxList.removeLast();
        //一下是求序列Name
        ListSet seresNameSet = new ListSet();
        //序列公式得到的值在采样中可能是网格，也可能是网格与公式混杂序列
        //所以统一预处理转成BoxCEProvider[]吧
        BoxCEProvider[] seriesBox = executor.collectAndSortAsBoxArray(series, true);
        // When every series result is a cell box, names come from the sorted box array; otherwise
        // they come from the raw result, where an element may be a list of boxes mixed with plain
        // values.
        boolean allBoxCE = executor.checkAllBoxCE(series);
        if (allBoxCE) {
        	//如果序列值均是网格预先处理
        	for (int z = 0, len = seriesBox.length; z < len; z++) {
        		// Primitive values, such as empty cells, produce no series name.
        		if (!(seriesBox[z].getValue() instanceof Primitive)) {
        			seresNameSet.add(Utils.objectToString(executor.dealChartValueFormula(seriesBox[z].getValue())));
        		}
        	}
        } else {
            //否则的话在序列公式求值结果中遍历
        	for(int z = 0, len = series.length(); z < len; z ++) {
        		if (series.elementAt(z) instanceof List) {//网格值
        			List serList = (List)series.elementAt(z);
        			for (int j = 0, l = serList.size(); j < l; j ++) {
        				if (serList.get(j) instanceof BoxCEProvider) {//网格大小表达式
        					seresNameSet.add(Utils.objectToString(executor.dealChartValueFormula(((BoxCEProvider)serList.get(j)).getValue())));
        				}
        			}
        		} else if (series.elementAt(z) instanceof Primitive) {
        			continue;
        		} else {
        			seresNameSet.add(Utils.objectToString(executor.dealChartValueFormula(series.elementAt(z))));
        		}
        	}        	
        }
        //处理值
        dealSeriesValue(seresNameSet, allBoxCE, executor, calculateChartDataDefinition(sd.getValue(), calculator), seriesBox, catePros, moreCate1, moreCate2, categoryLabels, secondAxis, thirdAxis,serLabels, values2D);
    }

    private void dealSeriesValue(ListSet seresNameSet, boolean boxCollect, SuperExecutor executor, FArray value, BoxCEProvider[] seriesBox, BoxCEProvider[] catePros, BoxCEProvider[] moreCate1, BoxCEProvider[] moreCate2, ArrayList categoryLabels, ArrayList secondAxis, ArrayList thirdAxis,ArrayList serLabels, ArrayList values2D) {
        // Values that are all cell boxes go through grid reshaping in dealAllBoxCE. Otherwise
        // every value is appended to the single row of the first series name, and with no names
        // the values are dropped.
        if (executor.checkAllBoxCE(value)) {
            //如果值中都是网格的话先预处理下
            dealAllBoxCE(boxCollect, seresNameSet, serLabels, values2D, executor, value, seriesBox, catePros, moreCate1, moreCate2, categoryLabels, secondAxis, thirdAxis);
        } else {
            if (seresNameSet.size() > 0) {
                int index = 0;
            	int seresIndex = serLabels.indexOf(seresNameSet.get(index));
            	ArrayList vector;
            	if (seresIndex != -1) {
            		vector = (ArrayList)values2D.get(seresIndex);
            	} else {
            		vector = new ArrayList();
            		serLabels.add(seresNameSet.get(index));
            		values2D.add(vector);
            	}
	            //如果值数组是网格与值混杂，那么存的值可能就是List，我们需要转一下
	        	for(int i = 0, len = value.length(); i < len; i++) {
	        		// A list element holds the boxes of a grid cell; only its BoxCEProvider
	        		// entries add values.
	        		if (value.elementAt(i) instanceof List) {//网格值
	        			List seresList = (List)value.elementAt(i);
	        			for (int j = 0, l = seresList.size(); j < l; j ++) {
	        				if (seresList.get(j) instanceof BoxCEProvider) {//网格大小表达式
	        					vector.add(executor.dealChartValueFormula(((BoxCEProvider)seresList.get(j)).getValue()));
	        				}
	        			}
	        		} else if (value.elementAt(i) instanceof Primitive) {
	        			// Primitive entries add no value, so the row can be shorter than the value
	        			// result.
	        			continue;
	        		} else {
	        			vector.add(executor.dealChartValueFormula(value.elementAt(i)));
	        		}
	        	}
            }
        }
    }

    private void dealAllBoxCE(boolean boxCollect, ListSet seresNameSet, ArrayList serLabels, ArrayList values2D, SuperExecutor executor, FArray value1, BoxCEProvider[] serBox, BoxCEProvider[] categoryBox, BoxCEProvider[] moreCate1, BoxCEProvider[] moreCate2, ArrayList categoryLabels, ArrayList secondAxis, ArrayList thirdAxis) {
        // The executor's 2D form of the value boxes; each grid row becomes one series row.
        Object[][] valueArray2D = executor.boxCE2Array2D(value1);
        //如果有序列列，框架给二维数组的第一维放置各序列的值
        //自动归并可能最后合成一列，序列的值就是放在二维数组的第一列
        //序列和分类都不合并返回二维数组
        //现在在这里套用
        if (boxCollect) {
            // With box-based series names the grid is reshaped from box positions; without them a
            // single column is turned into one row, e.g. 4x1 becomes 1x4, when at most one name is
            // known.
            valueArray2D = dealSeriesNameBox(executor, value1, serBox, valueArray2D, categoryBox, moreCate1, moreCate2, categoryLabels, secondAxis, thirdAxis);
        } else {
            int seresNum = valueArray2D.length;
            if (seresNameSet.size() <= 1 && seresNum >= 1 && valueArray2D[0].length == 1) {
                    // 只有一列时转成一行
                    Object[][] newValueArray2D = new Object[1][seresNum];
                    for (int j = 0; j < seresNum; j ++) {
                        newValueArray2D[0][j] = valueArray2D[j][0];
                    }
                    valueArray2D = newValueArray2D;
            } 
        }
        // Rows are named by position from seresNameSet, reusing an existing row for a known name;
        // rows beyond the names get a null label. The else branch runs only with box-based names,
        // at most one category label and a name count unlike the row count.
        if (categoryLabels.size() > 1 || !boxCollect || seresNameSet.size() == valueArray2D.length) {
            ArrayList vector = new ArrayList();
            int seresLength = valueArray2D.length;
            // The first row's width is used for every row, so the grid is treated as rectangular.
            int valueArray2DLen = seresLength == 0 ? 0 : valueArray2D[0].length;
            for(int i = 0; i < seresLength; i++) {
            	if (i < seresNameSet.size()) {
            		int seresIndex = serLabels.indexOf(seresNameSet.get(i));
            		if (seresIndex != -1) {
            			vector = (ArrayList)values2D.get(seresIndex);
            		} else {
            			vector = new ArrayList();
            			serLabels.add(seresNameSet.get(i));
            			values2D.add(vector);
            		}
            	} else {
            		vector = new ArrayList();
            		serLabels.add(null);
            		values2D.add(vector);
            	}
                for(int j = 0; j < valueArray2DLen; j++) {
                    vector.add(executor.dealChartValueFormula(valueArray2D[i][j]));
                }				
            }
        } else {
            dealWithSingleCategory(serLabels, serBox, valueArray2D, executor, values2D);
        }
    }

    /**
     * Names come from the series boxes, skipping Primitive values, and grid row i takes the name
     * at i plus the count of rows already present. E.g. with serLabels [a] and names [x,b,a,""],
     * rows 0..2 map to b (new row), a (appended to row 0, a stacked series) and blank (new
     * null-labelled row).
     */
    private void dealWithSingleCategory(ArrayList serLabels, BoxCEProvider[] serBox, Object[][] valueArray2D, SuperExecutor executor, ArrayList values2D) {
        ArrayList serList = new ArrayList();
        for(int i = 0, serLen = serBox.length; i < serLen; i++) {
        	if (!(serBox[i].getValue() instanceof Primitive)) {
        		serList.add(Utils.objectToString(executor.dealChartValueFormula(serBox[i].getValue())));
        	}
        }
        ArrayList vector = new ArrayList();
        int seresLength = valueArray2D.length;
        int valueArray2DLen = seresLength == 0 ? 0 : valueArray2D[0].length;
        int llen = serLabels.size();
        for(int i = 0; i < seresLength; i++) {
        	if (i + llen < serList.size()) {
        		String ser = (String)serList.get(i + llen);
        		if (StringUtils.isBlank(ser)) {
        			vector = new ArrayList();
        			serLabels.add(null);//串最后是""的也算一个序列,所以 "a","b","a","" 4下不是3	
        			values2D.add(vector);
        		} else {
        			int seresIndex = serLabels.indexOf(ser);
        			if (seresIndex != -1) {//这个序列已经存在,说明是一个堆叠序列
        				vector = (ArrayList)values2D.get(seresIndex);
        			} else {
        				vector = new ArrayList();
        				serLabels.add(ser);
        				values2D.add(vector);
        			}
        		}
        	} else {
        		vector = new ArrayList();
        		serLabels.add(null);
        		values2D.add(vector);
        	}
        	for(int j = 0; j < valueArray2DLen; j++) {
        		vector.add(executor.dealChartValueFormula(valueArray2D[i][j]));
        	}				
        }
    }

    /**
     * Decides from box positions which executor reshaping fits. A column layout needs a one-row
     * grid whose first category, series and value boxes share a column, with category, series and
     * value ending at the same column (column plus span). The row layout mirrors this with rows,
     * spans and a one-column grid.
     */
    private Object[][] dealSeriesNameBox(SuperExecutor executor, FArray value1, BoxCEProvider[] ser, Object[][] valueArray2D, BoxCEProvider[] cate, BoxCEProvider[] moreCate1, BoxCEProvider[] moreCate2, ArrayList categoryLabels, ArrayList secondAxis, ArrayList thirdAxis) {
        BoxCEProvider[] value = executor.collectAndSortAsBoxArray(value1, true);
        boolean hasColSerName = true;
        hasColSerName = (valueArray2D.length == 1 && (cate.length > 0)) ? true : false;
        hasColSerName = hasColSerName && (ser.length > 0) ? true : false;
        if (hasColSerName) {
        	hasColSerName = (hasColSerName && (cate[0].getColumn() == ser[0].getColumn())) ? true : false;
        	hasColSerName = (hasColSerName && (ser[0].getColumn() == value[0].getColumn())) ? true : false;
        }
        boolean hasColCateName = (cate.length > 0) ? ((cate[cate.length - 1].getColumn() + cate[cate.length - 1].getColumnSpan())== (ser[ser.length - 1].getColumn() + ser[ser.length - 1].getColumnSpan())) : false;
        boolean allHasCol = (hasColSerName == true && hasColCateName == true);
        // ser and value are indexed without length checks, so this path assumes both are
        // non-empty.
        boolean outerValueHasCol = ser[ser.length - 1].getColumn() + ser[ser.length - 1].getColumnSpan() == value[value.length - 1].getColumn() + value[value.length - 1].getColumnSpan();
        boolean allCol = (allHasCol == true && outerValueHasCol == true);
        boolean hasRowSerName = true;
        hasRowSerName = (valueArray2D.length > 0 && valueArray2D[0].length == 1) ? true : false;
        hasRowSerName = (hasRowSerName && (cate.length > 0)) ? true : false;
        hasRowSerName = (hasRowSerName && (ser.length > 0)) ? true : false;
        if (hasRowSerName) {
        	hasRowSerName = (hasRowSerName && (cate[0].getRow() == ser[0].getRow())) ? true : false;
        	hasRowSerName = (hasRowSerName && (ser[0].getRow() == value[0].getRow())) ? true : false;
        }
        boolean hasRowCateName = (cate.length == 0) ? false : cate[cate.length - 1].getRow() + cate[cate.length - 1].getRowSpan() == ser[ser.length - 1].getRow() + ser[ser.length - 1].getRowSpan();
        boolean allHasRow = (hasRowSerName == true && hasRowCateName == true);
        boolean outerValueHasRow = ser[ser.length - 1].getRow() + ser[ser.length - 1].getRowSpan() == value[value.length - 1].getRow() + value[value.length - 1].getRowSpan();
        boolean allRow = (allHasRow == true && outerValueHasRow == true);

        // For a one-row or one-column grid, either matching layout or any second-level labels uses
        // boxCE2Array2D4List; otherwise boxCE2Array2D builds the grid from categories, series and
        // values. A multi-row grid with categories may be transposed in calculateValue2D; other
        // grids are returned unchanged.
        if (valueArray2D.length == 1 || (valueArray2D.length > 0 && valueArray2D[0].length == 1)) {
        	//单行
        	if (allCol) {// 协作2  先序后类
        		//此时也用value的二维矩阵填数据
        		valueArray2D = executor.boxCE2Array2D4List(cate, moreCate1, moreCate2, ser, value, categoryLabels, secondAxis, thirdAxis);
        	} else if (allRow) {// 协作1 先序后类
        		valueArray2D = executor.boxCE2Array2D4List(cate, moreCate1, moreCate2, ser, value, categoryLabels, secondAxis, thirdAxis);
        	} else {// 非协作
        		if (secondAxis.isEmpty()) {
        		// 非协作	可能序列数据在分类处,也可能在值处,分类是最实际的值,可以以分类为准以二维数组填值
        			valueArray2D = executor.boxCE2Array2D(cate, ser, value);
        		} else {
        			valueArray2D = executor.boxCE2Array2D4List(cate, moreCate1, moreCate2, ser, value, categoryLabels, secondAxis, thirdAxis);
        		}
        	}
        } else if (cate != null && cate.length > 0) {//多行并且有分类
        	valueArray2D = calculateValue2D(cate, value, ser, valueArray2D);
        }
        return valueArray2D;
    }

    /**
     * Transposes the grid, e.g. 3x2 into 2x3 via value2D[j][i], when the first value box sits
     * right of the first category box or below the first series box. It also transposes when the
     * grid is categories by series and the two counts differ.
     */
    private Object[][] calculateValue2D(BoxCEProvider[] cate, BoxCEProvider[] value, BoxCEProvider[] ser, Object[][] valueArray2D) {
        boolean colCate2 = valueArray2D.length > 0 && cate.length != ser.length;
        boolean colCate3 = (cate.length == valueArray2D.length && ser.length == valueArray2D[0].length);
    	//分类太长的时候
    	//当分类在值一列左边时,那么分类的值就是重复的序列名,可以放序列的区域
    	//这就不达到我们自动序列分类合并的效果,即分类长了
    	//这时就不要分类转成二维矩阵,要值转成二维矩阵
    	//再根据值最后合成的时候,分类最后合成的时候的起始位置情况来判断
    	//也就相当与值转成的二维矩阵需要转置用
    	boolean dealColWarp1 =
    		//值在用作分类的网格右边,或在用作序列的网格下面
    		(ComparatorUtils.equals(cate[0], value[0].getLeftPE()) || ComparatorUtils.equals(ser[0], value[0].getUpPE()))
    		//以及左上都有
    		&& ((cate.length > 0 && ser.length > 0) && value.length > 0);
    	
    	boolean dealColWarp2 =
    		cate.length > 0 && value.length > 0 && cate[0].getColumn() == value[0].getColumn() - 1 && cate[0].getRow() == value[0].getRow();
    	
    	boolean dealRowWarp1 =
    		//值在用作序列的网格下面
    		ser.length > 0 && value.length > 0 && ser[0].getRow() == value[0].getRow() - 1 && ser[0].getColumn() == value[0].getColumn();
    	
    	boolean dealRowWarp2 = (dealColWarp1 || dealColWarp2);

        // && binds tighter than ||, so colCate2 and colCate3 must both hold to count as one
        // condition.
        if (dealRowWarp2 || dealRowWarp1 || colCate2 && colCate3) {
            Object[][] value2D = new Object[valueArray2D[0].length][valueArray2D.length];
            for(int i = 0; i < valueArray2D.length; i++) {
                for(int j = 0; j < valueArray2D[0].length; j++) {
                    value2D[j][i] = valueArray2D[i][j];
                }
            }
            valueArray2D = value2D;
        }
        return valueArray2D;
    }

    /**
     * Same collapsing as dealNoRepeat for the second level: empty input comes back as the same
     * list, otherwise a new list without repeats.
     */
    private ArrayList calculateSecondCateList(ArrayList mc) {
        if(!mc.isEmpty()) {
            ListSet valueSet = new ListSet();
            Iterator it = mc.iterator();
            while (it.hasNext()) {
                valueSet.add(it.next());
            }
            return new ArrayList(valueSet);
        }
        return mc;
    }
	
	/**
	 * Same collapsing for the third level, returning the input list itself when it is empty.
	 */
	private ArrayList calculateThirdCateList(ArrayList moreCates) {
        if(!moreCates.isEmpty()) {
            ListSet valueSet = new ListSet();
            Iterator it = moreCates.iterator();
            while (it.hasNext()) {
                valueSet.add(it.next());
            }
            return new ArrayList(valueSet);
        }
        return moreCates;
    }

}
