package com.fr.view;

import com.fr.json.JSONObject;
import java.util.List;

public class AnalysisSort {

    public static AnalysisSort parse(JSONObject jSONObject) {
        return null;
    }

    public void sort(List list) {
    }
}
