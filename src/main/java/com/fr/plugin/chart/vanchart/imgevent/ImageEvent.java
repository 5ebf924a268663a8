/*
 * Drives one round trip of server-side chart rendering. requestImage turns the chart and size held
 * in the ImageAttr into a request JSON, sends it through ImageManager, and stores the returned
 * base64 picture in the Base64Image. It then lets the subclass react in endRequestImage.
 * Subclasses supply the chart option JSON and the locale script that go into the request. Writes
 * to the stored picture are serialized on this object and ordered by a request key.
 */
package com.fr.plugin.chart.vanchart.imgevent;

import com.fr.base.chart.chartdata.CallbackEvent;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.vanchart.ImageManager;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;

import java.io.Serializable;

public abstract class ImageEvent implements Serializable, FCloneable {

    //保存Base64编码的图片
    private Base64Image base64Image = new Base64Image(); // 拿来画的

    //标志是否需要重新生成
    private ImageAttr imageAttr = new ImageAttr();

    public ImageEvent() {
    }

    public Base64Image getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(Base64Image base64Image) {
        this.base64Image = base64Image;
    }


    public ImageAttr getImageAttr() {
        return imageAttr;
    }

    public void setImageAttr(ImageAttr imageAttr) {
        this.imageAttr = imageAttr;
    }

    public Object clone() throws CloneNotSupportedException {
        ImageEvent imageEvent = (ImageEvent) super.clone();
        // Both parts are cloned, so the copy's image and attributes can be updated without
        // touching this event's.
        imageEvent.setBase64Image((Base64Image) getBase64Image().clone());
        imageEvent.setImageAttr((ImageAttr) getImageAttr().clone());
        return imageEvent;
    }

    public boolean equals(Object object) {
        return object instanceof ImageEvent &&
                ComparatorUtils.equals(((ImageEvent) object).getBase64Image(), this.getBase64Image())
                && ComparatorUtils.equals(((ImageEvent) object).getImageAttr(), this.getImageAttr());
    }

    public void requestImage(final CallbackEvent callBack, final long key) {
        if (imageAttr == null) {
            return;
        }
        final int width = imageAttr.getWidth();
        final int height = imageAttr.getHeight();
        // A JSONException while building or storing skips endRequestImage, so the callback is not
        // notified for that request.
        try {
            JSONObject jsonObject = createRequestJson();
            requestBase64Image(jsonObject, width, height, key);
            endRequestImage(callBack);
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    protected abstract void endRequestImage(CallbackEvent callBack);

    protected abstract String getLocaleJS();

    protected JSONObject createRequestJson() throws JSONException {
        JSONObject jo = JSONObject.create();
        VanChartGlyph vanChartGlyph = getImageAttr().getVanChartGlyph();
        if (vanChartGlyph == null) {
            // Without a chart, for example after deserialization drops the transient glyph, an
            // empty object is sent with no size or option.
            return jo;
        }
        int width = getImageAttr().getWidth();
        int height = getImageAttr().getHeight();
        JSONObject option = createVanChartJSON(vanChartGlyph, width, height);
        jo.put("custom", false);
        jo.put("width", width);
        jo.put("height", height);
        jo.put("option", option);
        jo.put("js", getLocaleJS());
        return jo;
    }

    protected abstract JSONObject createVanChartJSON(VanChartGlyph vanChartGlyph, int width, int height) throws JSONException;

    private void requestBase64Image(JSONObject jsonObject, int width, int height, long key) throws JSONException {
        String imageBase64 = ImageManager.requestWithServiceAction(jsonObject);
        // The service call runs outside the lock and only the update of the stored picture is
        // guarded, so concurrent requests on the same event cannot interleave their field writes.
        synchronized (this) {
            // A null or empty reply is replaced by a placeholder whatever the key. That
            // placeholder carries key 0, so any later real reply is accepted.
            if (StringUtils.isEmpty(imageBase64)) {
                Base64Image base64Image = new Base64Image();
                base64Image.createDefaultImage(imageBase64, width, height);
                setBase64Image(base64Image);
            } else if (getBase64Image() == null){
                Base64Image base64Image = new Base64Image(imageBase64, width, height, key);
                setBase64Image(base64Image);
            } else if (getBase64Image().getImageKey() <= key) {
                getBase64Image().setImageKey(key);
                getBase64Image().setBase64(imageBase64);
                getBase64Image().setWidth(width);
                getBase64Image().setHeight(height);
            }
        }
    }
}
