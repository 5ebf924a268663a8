// Plain stand-in for the decision platform (there is no sign-in here): the global watermark settings. No global watermark is set unless one is given.
package com.fr.decision.config;

import com.fr.decision.security.WatermarkData;

public class WatermarkConfig {

    private static final WatermarkConfig INSTANCE = new WatermarkConfig();

    private WatermarkData watermarkData = new WatermarkData();

    public static WatermarkConfig getInstance() {
        return INSTANCE;
    }

    public boolean isValid() {
        return watermarkData != null && watermarkData.isValid();
    }

    public WatermarkData getWatermarkData() {
        return watermarkData;
    }

    public void setWatermarkData(WatermarkData watermarkData) {
        this.watermarkData = watermarkData;
    }
}
