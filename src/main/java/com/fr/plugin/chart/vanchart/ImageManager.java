package com.fr.plugin.chart.vanchart;

import com.fr.chart.phantom.serverpool.PhantomServerFactory;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.phantom.PhantomServiceUtils;

/**
 * Sends image requests of VanCharts to the PhantomJS server pool.
 */
public class ImageManager {

    private ImageManager() {
    }

    /**
     * @return the image as base64 text, null when there is no server or no answer
     */
    public static String requestWithServiceAction(JSONObject request) {
        // A null request is sent as an empty JSON object rather than failing.
        String result = PhantomServiceUtils.request(request == null ? "{}" : request.toString());
        // An empty answer and the pool's no-service marker both count as no image.
        if (result == null || result.isEmpty() || PhantomServerFactory.NO_SERVICE.equals(result)) {
            return null;
        }
        return result;
    }
}
