/*
 * Holds scatter data as three parallel arrays: series names in items, and per-series rows of X and
 * Y values, where scatterX[i][j] and scatterY[i][j] give point j of series i. Y values are read
 * through the inherited getDataValue, and X rows reach the parent through getXValue2D. dealDiscard
 * rebuilds all three arrays. It drops series that have no numeric point, applies the inherited
 * discard rules to the X rows, Y rows and names, and writes the results back. dealPresent replaces
 * the series labels using the category present.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.present.Present;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 散点数据
 * 
 * 
 */
public class ScatterChartData extends TopChartData implements ChartData {
    private Object[] items;
    private Object[][] scatterX;
    private Object[][] scatterY;
    
    public ScatterChartData() {

    }
    
    public ScatterChartData(Object[] items, Object[][] scatterX, Object[][] scatterY){
    	initsData(items, scatterX, scatterY);
	}

    /**
     * 初始化数据
     */
    public void initsData(Object[] items, Object[][] scatterX, Object[][] scatterY){
    	this.items = items;
        this.scatterX = scatterX;
        this.scatterY = scatterY;
	}

	
    protected Object[] getSeriesItems() {
        return this.items;
    }

    protected Object[][] getXValue2D() {
        return this.scatterX;
    }

    public Number getY(int seriesIndex, int itemIndex){
    	return getDataValue(seriesIndex, itemIndex, this.scatterY);
    }
    
    public Object getCategoryOriginalLabel(int pos){
    	// Scatter points have no category labels, so every position yields an empty string.
    	return "";
    };
     
    public int getCategoryLabelCount(){
    	// Counts the points of the first series only; for scatterX {{1,2,3},{4}} this returns 3,
    	// and it returns 0 when there is no series at all.
    	return scatterX.length == 0 ? 0 : scatterX[0].length;
    }
    
    @Override
    public void dealHugeData() {
        
    }

    /**
     * primary是否为真,false,丢弃包括选中区域的所有数据
     * @param categoryNumIndex
     * @param seriesNumIndex
     * @param primary
     * @param secondary
     * @param discardNullCategory
     * @param discardNullSeries
     */
    public void dealDiscard(int categoryNumIndex, int seriesNumIndex, boolean primary, boolean secondary, boolean discardNullCategory,
                            boolean discardNullSeries) {
        // When neither a series nor a category is selected and null series are kept, nothing is
        // discarded and the data is left as it is.
        if(!discardNullSeries && seriesNumIndex == -1 && categoryNumIndex == -1){
            return;
        }
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and the later
        // removals would throw.
        List<Object> newScatSeries = new ArrayList<Object>(Arrays.asList(items));
        List newScatXArray = new ArrayList();
        List newScatYArray = new ArrayList();

        // 去除空系列
        checkIsNullSeries(newScatSeries, newScatXArray, newScatYArray);

        // X、Y轴数据
        dealDiscardOther2DValue(categoryNumIndex, seriesNumIndex, primary, secondary, newScatXArray);
        dealDiscardOther2DValue(categoryNumIndex, seriesNumIndex, primary, secondary, newScatYArray);

        // 图例数据
        dealDiscardOtherList(seriesNumIndex, secondary, newScatSeries, true);

        // Each row list is replaced in place by its array (remove, then add at the same index), so
        // the lists hold Object[] rows for the toArray calls below; the Y loop relies on both
        // lists having the same number of rows.
        for (int i = 0; i < newScatXArray.size(); i++) {
            newScatXArray.add(i, ((List) newScatXArray.remove(i)).toArray());
            newScatYArray.add(i, ((List) newScatYArray.remove(i)).toArray());
        }
        items = newScatSeries.toArray();
        scatterX = (Object[][]) newScatXArray.toArray(new Object[newScatXArray.size()][]);
        scatterY = (Object[][]) newScatYArray.toArray(new Object[newScatYArray.size()][]);
    }

	private void checkIsNullSeries(List<Object> newScatSeries,
			List<List<Object>> newScatXArray, List<List<Object>> newScatYArray) {
		// Starts true for each series and stays true only while no point has a numeric X or Y; a
		// series with no points at all stays true and is removed.
		boolean[] array = new boolean[newScatSeries.size()];
        Arrays.fill(array, true);

        for (int i = 0; i < items.length; i++) {
            List<Object> xList = new ArrayList<Object>();
            List<Object> yList = new ArrayList<Object>();
            newScatXArray.add(xList);
            newScatYArray.add(yList);
            // Walks the length of the X row and indexes Y with the same j, so each Y row must be
            // at least as long as its X row.
            for (int j = 0; j < scatterX[i].length; j++) {
                xList.add(scatterX[i][j]);
                yList.add(scatterY[i][j]);
                boolean b = Utils.objectToNumber(scatterX[i][j], true) != null ||
                            Utils.objectToNumber(scatterY[i][j], true) != null;
                array[i] = array[i] && !b;
            }
        }
        // Removes from the end so earlier indices stay valid, keeping names, X rows and Y rows
        // aligned.
        for (int i = array.length - 1; i >= 0; --i) {
            if (array[i]) {
                newScatSeries.remove(i);
                newScatXArray.remove(i);
                newScatYArray.remove(i);
            }
        }
	}

    public void dealPresent(Present seriesPresent, Present categoryPresent,
            Calculator calculator) {
        // Nothing changes when categoryPresent is null; otherwise the series labels are rebuilt in
        // order from the formatted original items.
        if (categoryPresent != null) {
            clearSeries();
            for (int i = 0; i < getItemCount(); i++) {
            	String present = Utils.objectToString(categoryPresent.present(getOriginalItem(i), calculator));
                addSeriesPresent(present);
            }
        }
    }

}
