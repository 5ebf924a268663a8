// Stand-in for the maker's widget library: the filter a combo box applies to its entries as the
// user types (the widgets' own filters implement it).
package com.fr.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;

public interface DataFilter {

    /**
     * Puts into jsonData the dictionary entries that match the filter text, from startIndex on and
     * at most limit of them (0 for no limit), without repeats when removeRepeat is set.
     */
    void filterAndPutData(Calculator calculator, JSONArray jsonData, int startIndex, int limit, String filter,
                          boolean removeRepeat, Dictionary dictionary, Object context) throws Exception;
}
