/*
 * Builds the click action that opens a web address through a client-side FR.doHyperlinkByGet call,
 * and stores the address and the parameter-extension flag in XML. actionJS renders the stored URL
 * with TemplateUtils.render and packs it into one JSON argument together with the parameters from
 * createPara, the target frame, the window features and the title. createJSONObject adds the same
 * rendered URL to the superclass JSON.
 */
package com.fr.js;

import com.fr.base.TemplateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 定义一个链接，跳转到指定的网页.
 */
public class WebHyperlink extends Hyperlink {
    private String url = StringUtils.EMPTY;
    /**
     * When true, createPara puts the extended parameters in before the configured ones.
     */
    private boolean extendParameters = false;

    public WebHyperlink() {

    }

    public WebHyperlink(String path) {
        this(path, "");
    }

    public WebHyperlink(String path, String frame) {
        setURL(path);
        setTargetFrame(frame);
    }

    /**
     * 返回打开的URL.
     */
    public String getURL() {
        return this.url;
    }

    /**
     * 设置跳转的URL.
     */
    public void setURL(String url) {
        this.url = url;
    }

    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }

    public boolean isExtendParameters() {
        return this.extendParameters;
    }

    @Override
    public String actionJS(Repository repository) {
        try {
            return createWebPath(repository);
        } catch (Exception e) {
            // A failure in rendering or in JSON building is logged and yields an empty script.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return StringUtils.EMPTY;
    }

    @Override
    public JSONObject createJSONObject(Repository repository) throws JSONException {
        JSONObject jo = super.createJSONObject(repository);
        try {
            jo.put("url", createPrefixURL());
        } catch (Exception e) {
            // If rendering fails the error is logged and the object is returned without a url key.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return jo;
    }

    @Override
    public String getHyperlinkType() {
        return "web";
    }

    private String createWebPath(Repository repository) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("FR.doHyperlinkByGet(");
        JSONObject jo = JSONObject.create();
        jo.put("url", createPrefixURL());
        jo.put("para", createPara(repository));
        jo.put("target", getTargetFrame());
        jo.put("feature", features4NewWindow());
        jo.put("title", getTitle());
        sb.append(jo.toString());
        sb.append(")");
        return sb.toString();
    }

    /**
     * 根据输入的URL和占位符，创建最终链接的地址
     *
     * @return 输入公式的URL
     */
    private String createPrefixURL() throws Exception {
        return TemplateUtils.render(getURL());
    }

    protected JSONObject createPara(Repository repository) throws JSONException {
        JSONObject jo = JSONObject.create();

        if (isExtendParameters()) {
            putExtendParameters(repository, jo);
        }

        para2JSON(jo);
        return jo;
    }

    /**
     * 读取 xml.
     *
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String content = null;
            String tagName = reader.getTagName();
            if (tagName.equals("URL")) {
                // Blank values are ignored, which keeps the current URL or flag. Boolean.valueOf
                // gives true only for "true" in any letter case, so "yes" reads as false.
                if (StringUtils.isNotBlank(content = reader.getElementValue())) {
                    this.setURL(content);
                }
            } else if (tagName.equals("extendParameters")) {
                if (StringUtils.isNotBlank(content = reader.getElementValue())) {
                    this.setExtendParameters(Boolean.valueOf(content));
                }
            }
        }
    }

    /**
     * 写xml代码.
     *
     * @param writer 写对象
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        // The URL element is always written. extendParameters is written only when true, and this
        // reads back the same because a missing element leaves a new link's flag at false.
        writer.startTAG("URL").
                textNode(this.getURL()).
                end();
        if (isExtendParameters()) {
            writer.startTAG("extendParameters").
                    textNode(String.valueOf(isExtendParameters())).
                    end();
        }
        writer.end();
    }

    /**
     * 判断bc是否相等
     *
     * @param ob 比较的对象
     * @return 两个对象是否相等
     */
    public boolean equals(Object ob) {
        return super.equals(ob)
                && ob instanceof WebHyperlink
                && AssistUtils.equals(url, ((WebHyperlink) ob).url)
                && AssistUtils.equals(Boolean.valueOf(extendParameters), Boolean.valueOf(((WebHyperlink) ob).extendParameters));
    }

    /**
     * 是否POST.
     *
     * @return false
     */
    protected boolean isPost() {
        // Always reports false, whatever else is set on this link.
        return false;
    }
}
