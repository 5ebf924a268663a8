// Stand-in for the maker's verify result: the outcome of one verify formula at one place.
package com.fr.data;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FormulaProvider;

import java.util.Map;

public class VerifyResult {

    private FormulaProvider formula;
    private String message;
    private Verifier.Status type = Verifier.Status.SUCCESS;
    private String[] columnRows;
    private Map sheetColumnRowMap;

    public VerifyResult() {
    }

    public VerifyResult(FormulaProvider formula, String message) {
        this.formula = formula;
        this.message = message;
    }

    public FormulaProvider getFormula() {
        return formula;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Verifier.Status getType() {
        return type;
    }

    public void setType(Verifier.Status type) {
        this.type = type;
    }

    /**
     * Names of the cells the formula refers to, e.g. {"A1", "B2"}.
     */
    public String[] getColumnRows() {
        return columnRows;
    }

    public void setColumnRows(String[] columnRows) {
        this.columnRows = columnRows;
    }

    public Map getSheetColumnRowMap() {
        return sheetColumnRowMap;
    }

    public void setSheetColumnRowMap(Map sheetColumnRowMap) {
        this.sheetColumnRowMap = sheetColumnRowMap;
    }

    /**
     * The text shown for this result: its message, or the formula when it has none.
     */
    public String toMessage(Verifier.Status state) {
        if (message != null && message.length() > 0) {
            return message;
        }
        String f = formula == null ? "" : formula.getContent();
        return state == Verifier.Status.ERROR ? f : state + ": " + f;
    }

    /**
     * Adds this result to the JSON sent back to the page.
     */
    public void mixJSONObject(JSONObject jo, Verifier.Status state, int reportIndex) throws JSONException {
        jo.put("message", toMessage(state));
        jo.put("type", state.name().toLowerCase());
        if (sheetColumnRowMap != null) {
            JSONObject sheets = new JSONObject();
            for (Object o : sheetColumnRowMap.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                sheets.put(String.valueOf(e.getKey()), e.getValue());
            }
            jo.put("sheetColumnRows", sheets);
        }
    }
}
