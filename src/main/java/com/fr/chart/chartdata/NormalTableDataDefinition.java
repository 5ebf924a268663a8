/*
 * Reads the category columns of a data set and builds up to three levels of category labels.
 * initAllCateLabels collects the distinct labels of the category column and records which label
 * each row belongs to. It then derives the second- and third-level labels from the extra columns
 * named in moreCateList. getCategoryIndex reads that per-row record, so it is exact only after
 * initAllCateLabels has run on the same data model. The category name and extra column names also
 * round-trip through XML and appear in the JSON data config.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Table data definition whose categories come from one column of the data set (plus up to two
 * further "more category" columns for multi-level category axes).
 */
public abstract class NormalTableDataDefinition extends TableDataDefinition {

    private static final long serialVersionUID = 1L;

    private String categoryName;
    /**
     * Names of the extra category columns: entry 0 feeds secondLabels and entry 1 feeds
     * thirdLabels; later entries are kept and written but not read by levelLabels.
     */
    private List<Object> moreCateList = new ArrayList<Object>();

    /** distinct labels of the category column (the first level) */
    protected Object[] categoryLabels;
    /** second-level category label of each first-level label, or null */
    protected Object[] secondLabels;
    /** third-level category label of each first-level label, or null */
    protected Object[] thirdLabels;

    /**
     * For each row, its index in categoryLabels; rebuilt by initAllCateLabels, not serialized, and
     * dropped on clone.
     */
    private transient int[] rowCategoryIndex;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void addMoreCate(Object cate) {
        moreCateList.add(cate);
    }

    @Override
    public int getMoreCateSize() {
        return moreCateList.size();
    }

    public Object getMoreCateWithIndex(int index) {
        // An index out of range gives null rather than an exception.
        return index >= 0 && index < moreCateList.size() ? moreCateList.get(index) : null;
    }

    public void clearMoreCate() {
        moreCateList.clear();
    }

    /**
     * Adds the distinct values of the named column (processed by the data processor) to the list
     * and returns that column's index, or -1 when the data model has no such column (the list
     * then gets a single null entry).
     */
    protected int add2ColumnListWithName(DataModel dataModel, List list, String columnName, DataProcessor processor)
            throws TableDataException {
        int index = DataCoreUtils.getColumnIndexByName(dataModel, columnName);
        if (index == -1) {
            list.add(null);
            return -1;
        }
        // A processor may supply its own distinct values; without one, distinct keeps the
        // first-occurrence order of the rows.
        Object[] values = processor == null ? distinct(dataModel, index) : processor.getDistinctValues(dataModel, index);
        for (Object value : values) {
            list.add(value);
        }
        return index;
    }

    /**
     * Compares each value with every value kept so far, so the cost grows with the square of the
     * row count. Rows A, B, A, C give A, B, C.
     */
    private static Object[] distinct(DataModel dataModel, int column) throws TableDataException {
        List<Object> result = new ArrayList<Object>();
        for (int row = 0, len = dataModel.getRowCount(); row < len; row++) {
            Object value = dataModel.getValueAt(row, column);
            if (!containsExactly(result, value)) {
                result.add(value);
            }
        }
        return result.toArray();
    }

    private static int indexOfExactly(List<?> list, Object value) {
        for (int i = 0; i < list.size(); i++) {
            if (ComparatorUtils.equals_exactly(list.get(i), value)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean containsExactly(List<?> list, Object value) {
        return indexOfExactly(list, value) != -1;
    }

    /**
     * Fills categoryLabels (distinct values of the category column, or one empty label when there
     * is no category column), the second and third level labels, and remembers the category index
     * of every row for getCategoryIndex.
     */
    public void initAllCateLabels(DataModel dataModel, DataProcessor processor) throws TableDataException {
        int rowCount = dataModel.getRowCount();
        int cateIndex = DataCoreUtils.getColumnIndexByName(dataModel, categoryName);
        // The array is sized before the early return, so with no category column every row keeps
        // index 0, which matches the single empty label.
        rowCategoryIndex = new int[rowCount];
        if (cateIndex == -1) {
            categoryLabels = new Object[]{""};
            secondLabels = null;
            thirdLabels = null;
            return;
        }
        List<Object> labels = new ArrayList<Object>();
        Object[] distinct = processor == null ? distinct(dataModel, cateIndex) : processor.getDistinctValues(dataModel, cateIndex);
        for (Object value : distinct) {
            labels.add(value);
        }
        // A row value missing from the processor's distinct list is appended to the labels, so
        // every row gets a valid index.
        for (int row = 0; row < rowCount; row++) {
            Object value = dataModel.getValueAt(row, cateIndex);
            int index = indexOfExactly(labels, value);
            if (index == -1) {
                labels.add(value);
                index = labels.size() - 1;
            }
            rowCategoryIndex[row] = index;
        }
        categoryLabels = labels.toArray();
        // levelLabels needs categoryLabels and rowCategoryIndex already set, so these two calls
        // must stay last.
        secondLabels = levelLabels(dataModel, 0);
        thirdLabels = levelLabels(dataModel, 1);
    }

    /**
     * Each first-level label takes the level column's value from the first row of that label whose
     * value is not null: rows (A,x), (A,y), (B,z) give [x, z]. It returns null when that level is
     * not configured or its column is missing.
     */
    private Object[] levelLabels(DataModel dataModel, int level) throws TableDataException {
        if (level >= moreCateList.size()) {
            return null;
        }
        // String.valueOf lets names added as any object through addMoreCate, and names read from
        // XML as strings, be looked up alike.
        int column = DataCoreUtils.getColumnIndexByName(dataModel, String.valueOf(moreCateList.get(level)));
        if (column == -1) {
            return null;
        }
        Object[] result = new Object[categoryLabels.length];
        for (int row = 0; row < rowCategoryIndex.length; row++) {
            int index = rowCategoryIndex[row];
            if (result[index] == null) {
                result[index] = dataModel.getValueAt(row, column);
            }
        }
        return result;
    }

    /**
     * Index in categoryLabels of the category of the given row (0 when there is no category
     * column).
     */
    public int getCategoryIndex(DataModel dataModel, int row) throws TableDataException {
        // Fast path after initAllCateLabels; otherwise the row's value is searched in
        // categoryLabels, and an unmatched or absent category gives 0.
        if (rowCategoryIndex != null && row >= 0 && row < rowCategoryIndex.length) {
            return rowCategoryIndex[row];
        }
        int cateIndex = DataCoreUtils.getColumnIndexByName(dataModel, categoryName);
        if (cateIndex == -1 || categoryLabels == null) {
            return 0;
        }
        Object value = dataModel.getValueAt(row, cateIndex);
        for (int i = 0; i < categoryLabels.length; i++) {
            if (ComparatorUtils.equals_exactly(categoryLabels[i], value)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public JSONObject createDataConfig() throws JSONException {
        JSONObject jo = super.createDataConfig();
        // The super class may return no config, in which case nothing is added.
        if (jo != null && categoryName != null) {
            jo.put("category", categoryName);
        }
        return jo;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        if (categoryName != null) {
            // The category name is an attribute of the current element, so it is written before
            // the super class's content; the MoreCate children follow.
            writer.attr("categoryName", categoryName);
        }
        super.writeXML(writer);
        for (Object cate : moreCateList) {
            writer.startTAG("MoreCate").attr("name", String.valueOf(cate)).end();
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The super class reads first; then this element's own attribute or its MoreCate and
        // CategoryName children are handled.
        super.readXML(reader);
        if (reader.isAttr()) {
            String tmp = reader.getAttrAsString("categoryName", null);
            if (tmp != null) {
                this.categoryName = tmp;
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("MoreCate".equals(tagName)) {
                String name = reader.getAttrAsString("name", null);
                if (name != null) {
                    moreCateList.add(name);
                }
            } else if ("CategoryName".equals(tagName)) {
                String tmp = reader.getAttrAsString("value", null);
                if (tmp != null) {
                    this.categoryName = tmp;
                }
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copying the list keeps later addMoreCate calls on either object from reaching the other;
        // dropping the row index makes getCategoryIndex on the clone use its lookup path until
        // initAllCateLabels runs again.
        NormalTableDataDefinition cloned = (NormalTableDataDefinition) super.clone();
        cloned.moreCateList = new ArrayList<Object>(moreCateList);
        cloned.rowCategoryIndex = null;
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // Computed labels are not compared; only the configured names and the super class's state
        // decide equality.
        return obj instanceof NormalTableDataDefinition
                && ComparatorUtils.equals(((NormalTableDataDefinition) obj).categoryName, categoryName)
                && ComparatorUtils.equals(((NormalTableDataDefinition) obj).moreCateList, moreCateList)
                && super.equals(obj);
    }
}
