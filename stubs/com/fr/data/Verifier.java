// Stand-in for the maker's verifier: checks of filled-in data run before a submit.
package com.fr.data;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLable;

public interface Verifier extends XMLable {

    /**
     * Calculator attribute: the list to which custom verifiers add their VerifyResults.
     */
    CalculatorKey KEY = CalculatorKey.createKey("$VERIFIER_RESULTS");

    enum Status {
        SUCCESS, WARNING, ERROR
    }

    void execute(Calculator c) throws Exception;

    boolean isValid();

    /**
     * True for verifiers made of formula items that the write sheet evaluates itself.
     */
    boolean isBuiltInVerify();

    void addVerifyItem(VerifyItem item);

    VerifyItem getVerifyItem(int i);

    int getVerifyItemsCount();

    void clearVerifyItems();

    Object __mod_column_row(MOD_COLUMN_ROW mod);

    String getName();

    void setName(String name);

    JSONObject toJSONObjectContent() throws JSONException;

    Object clone() throws CloneNotSupportedException;
}
