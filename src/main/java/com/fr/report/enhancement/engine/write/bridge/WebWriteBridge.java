/*
 * Copies three settings of the fill-in page into JSON: the sheet tab position as a string, and the
 * view-at-left and widget-visibility flags.
 */
package com.fr.report.enhancement.engine.write.bridge;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.WebWrite;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * 填报页面的设置: sheet标签位置, 是否显示控件等.
 */
public class WebWriteBridge implements Bridge {

    private final WebWrite webWrite;

    public WebWriteBridge(WebWrite webWrite) {
        this.webWrite = webWrite;
    }

    @Override
    public void createJSONConfig(Repository repository, Calculator calculator, JSONObject jo) throws JSONException {
        // Every value other than SHEET_BOTTOM, whatever it is, is sent as "top".
        jo.put("sheetPosition", webWrite.getSheetPosition() == WebWrite.SHEET_BOTTOM ? "bottom" : "top");
        jo.put("viewAtLeft", webWrite.isViewAtLeft());
        jo.put("showWidgets", webWrite.isShowWidgets());
    }
}
