/*
 * Renders chart images for export rather than for the designer. getImage calls requestImage
 * directly on the caller's thread when there is no image or the size changed, with no throttling
 * or delay. run() requests an image, decodes the base64 result, and, if the session is still
 * registered, stores it as a PNG attachment keyed by session ID plus image ID and registers that
 * key with the session. endRequestImage sets requestEnd, which other code can poll; the locale set
 * through setLocale drives both the locale script and the JSON language field.
 */
package com.fr.plugin.chart.vanchart.imgevent.export;

import com.fr.base.PhantomConf;
import com.fr.base.chart.chartdata.CallbackEvent;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentFileBase;
import com.fr.cache.AttachmentSource;
import com.fr.cache.factory.AttachmentFileFactory;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONHelper;
import com.fr.plugin.chart.phantom.PhantomServiceUtils;
import com.fr.plugin.chart.vanchart.BackgroundImageParam;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.plugin.chart.vanchart.imgevent.ImageEvent;
import com.fr.plugin.chart.vanchart.imgevent.ImageUtils;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.session.SessionIDInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Locale;

public class ExportImageEvent extends ImageEvent implements Runnable {

    /**
     * Volatile so polling through isRequestEnd sees the write in endRequestImage; clone copies it
     * and equals compares it.
     */
    private volatile boolean requestEnd = false;

    /**
     * Appended to sessionID to form the attachment key; run resets it to an empty string when
     * done.
     */
    private String imageID = "";

    /**
     * Default locale until setLocale is called.
     */
    private Locale locale = Locale.CHINA;

    private String sessionID = "";

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionID() {
        return this.sessionID;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public boolean isRequestEnd(){
        return this.requestEnd;
    }

    public void setRequestEnd(boolean requestEnd){
        this.requestEnd = requestEnd;
    }


    public BufferedImage getImage(VanChartGlyph imageAttr, int width, int height, CallbackEvent callback) {
        getImageAttr().updateAttr(imageAttr, width, height);
        // Requests only when there is no image or the requested size differs from the cached one.
        if (getBase64Image().isNullImage() || getBase64Image().isPixelChanged(width, height)) {
            requestImage(callback, (new Date()).getTime());
        }
        return ImageUtils.generateImage(getBase64Image());
    }

    /**
     * 生成时需要的 locale
     */
    @Override
    protected String getLocaleJS() {
        return PhantomServiceUtils.getLocalJs(locale);
    }


    /**
     * 生成时需要的 vanchart json
     */
    @Override
    protected JSONObject createVanChartJSON(VanChartGlyph glyph, int width, int height) throws JSONException {
        BackgroundImageParam param = new BackgroundImageParam();
        // ExportImageRepository stands in for a web request, and the language field is added from
        // this event's locale.
        return glyph.toLocalJSONObject(new ExportImageRepository(), width, height, param).put("language", ToJSONHelper.getLocaleString(locale));
    }

    /**
     * 生成时需要的 request json
     */
    @Override
    protected JSONObject createRequestJson() throws JSONException {
        // Adds the export zoom factor from PhantomConf to the base request.
        return super.createRequestJson().put("zoom", PhantomConf.getInstance().getZoom());
    }

    /**
     * 生成图片结束时进行的操作
     *
     * @param callback 重绘接口
     */

    @Override
    protected void endRequestImage(CallbackEvent callback) {
       synchronized (this) {
           this.requestEnd = true;
       }
    }

    /**
     * 克隆实现
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ExportImageEvent imageEvent = (ExportImageEvent) super.clone();
        // Only requestEnd is copied explicitly; other state comes from the base clone.
        imageEvent.setRequestEnd(this.isRequestEnd());
        return imageEvent;
    }


    /**
     * 两个obj相等
     *
     * @return 是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExportImageEvent) {
            ExportImageEvent imageEvent = (ExportImageEvent) obj;
            return super.equals(imageEvent) && ComparatorUtils.equals(imageEvent.isRequestEnd(), this.isRequestEnd());
        }
        return false;
    }

    @Override
    public void run() {
        String base64Image = exportImage();

        if (base64Image != null){
            BufferedImage image = ImageUtils.generateImage(base64Image);
            // Nothing is stored if decoding failed or the session is no longer in the pool.
            if (!(image == null) && SessionPoolManager.hasSessionID(sessionID)){
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                IOUtils.writeImage(image, "png", os);
                // Example: session "s1" with image ID "img" gives key "s1img".
                String attachmentKey = sessionID + this.imageID;
                AttachmentFileBase result = AttachmentFileFactory.createFile(new ByteArrayInputStream(os.toByteArray()));
                Attachment attachment = new Attachment(attachmentKey, "image", "attach.png", result);

                // Removing first means a re-export under the same key replaces the earlier
                // attachment.
                AttachmentSource.removeAttachment(attachmentKey);
                AttachmentSource.putAttachment(attachmentKey, attachment);
                SessionIDInfo sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, SessionIDInfo.class);
                if (sessionIDInfor != null) {
                    // Registration only happens when session info of this type is found.
                    sessionIDInfor.registerAttachmentID(attachmentKey);
                }
            }
        }

        // Cleared even when nothing was stored, so a reused instance needs a new image ID before
        // the next run.
        imageID = "";

    }

    private String exportImage(){

        // No callback is passed; the base64 is read right after requestImage returns.
        requestImage(null, (new Date()).getTime());
        return getBase64Image().getBase64();
    }
}
