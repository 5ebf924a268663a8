/*
 * Page settings of a report: header and footer heights, the background and whether it is exported,
 * the paper, centring on the page, the shrink mode, the page order and the frozen column/row for
 * writing, with XML support and a JSON configuration.
 */
package com.fr.page;
import com.fr.stable.xml.XMLable;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.unit.UNIT;
import com.fr.general.Background;

import com.fr.stable.ColumnRow;

public interface ReportSettingsProvider extends XMLable {

    UNIT getHeaderHeight();

    UNIT getFooterHeight();

    Background getBackground();

    PaperSettingProvider getPaperSetting();

    boolean isHorizontalCenterOnPage();

    boolean isVerticalCenterOnPage();

    int getShrinkToFitMode();

    void setPaperSetting(PaperSettingProvider paperSettingProvider);

    ColumnRow getWriteFrozenColumnRow();

    int getPageOrder();

    boolean isExportBackground();

    void setPageOrder(int pageOrder);

    JSONObject createJSONConfig(Repository repository);

    void setHeaderHeight(UNIT height);

    void setFooterHeight(UNIT height);
}
