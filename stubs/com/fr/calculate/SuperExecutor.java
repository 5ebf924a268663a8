// Stand-in for the maker's calculation library: what chart data definitions ask of the executor
// that calculated a sheet (its result cells, as arrays).
package com.fr.calculate;

import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.FArray;

import java.util.List;

public interface SuperExecutor {

    BoxCEProvider[] collectAndSortAsBoxArray(FArray arr, boolean arrIsMultiDync);

    boolean checkAllBoxCE(FArray arr);

    Object dealChartValueFormula(Object obj);

    Object[][] boxCE2Array2D(FArray arr);

    Object[][] boxCE2Array2D4List(BoxCEProvider[] xArr, BoxCEProvider[] yArr, BoxCEProvider[] xParentArr,
                                  BoxCEProvider[] yParentArr, BoxCEProvider[] orderArr, List xSortBiggerList,
                                  List ySortBiggerList, List orderSortBiggerList);

    Object[][] boxCE2Array2D(BoxCEProvider[] rowHeadArr, BoxCEProvider[] colHeadArr, BoxCEProvider[] keys);
}
