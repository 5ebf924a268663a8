/*
 * A page result sheet that carries a ReportContext2 for resolving column/row ranges and shrinks
 * itself to fit the paper as a form element-case result. Fitting is skipped when the calculator's
 * device parameter names a mobile device. The device is read from a current parameter name first
 * and from a deprecated one as fallback.
 */
package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.FormProvider;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.fit.FitUtil;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.web.Device;

public class ElementCaseResultWorkSheet extends PageRWorkSheet implements FormElementCaseResultProvider {

    public static final String PAPER_WHDTH = "_paperWidth";
    public static final String PAPER_HEIGHT = "_paperHeight";
    private ReportContext2 se;

    public ElementCaseResultWorkSheet() {

    }

    public ElementCaseResultWorkSheet(ReportContext2 se) {
        this.se = se;
    }

    public ReportContext2 getSe() {
        return se;
    }

    public void setSe(ReportContext2 se) {
        this.se = se;
    }

    /**
     * Requires a context set through the constructor or setSe.
     */
    public Object resolveColumnRowRange(ColumnRowRange columnRowRange) {
        return se.resolveColumnRowRange(columnRowRange);
    }

    @Override
    public void shrinkToFitPaper(Calculator calculator) {
        //移动设备不做缩放
        if (Device.parse(getDeviceType(calculator)).isMobile()) {
            return;
        }
        // The calculator's TableDataSource attribute is cast to FormProvider, and the sheet is
        // fitted using its block name.
        FitUtil.fitFormElementCaseResultSheet((FormProvider) calculator.getAttribute(TableDataSource.KEY),
                this, getBlock().getBlockName());
    }

    private static final String DEPRECATED_DEVICE = "__device__";
    private static final String DEVICE = "deviceType";

    /**
     * An evaluation error is logged and the lookup falls through. A blank result of "deviceType"
     * leads to trying "__device__". The returned value may still be null or blank.
     */
    private String getDeviceType(Calculator calculator){
        String deviceType = null;
        try {
            deviceType = GeneralUtils.objectToString(calculator.eval(DEVICE));
        } catch (UtilEvalError e) {
            FineLoggerFactory.getLogger().error("unknown parameter: " + DEVICE);
        }

        if(StringUtils.isNotBlank(deviceType)){
            return deviceType;
        }

        try {
            deviceType = GeneralUtils.objectToString(calculator.eval(DEPRECATED_DEVICE));
        } catch (UtilEvalError e) {
            FineLoggerFactory.getLogger().error("unknown parameter: " + DEPRECATED_DEVICE);
        }

        return deviceType;
    }
}
