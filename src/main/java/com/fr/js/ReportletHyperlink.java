/*
 * Builds the click action that opens a report or form template through a client-side
 * FR.doHyperlinkByPost or FR.doHyperlinkByGet4Reportlet call, and saves its settings to XML.
 * actionJS puts one JSON argument together from the checked-out template URL, the parameters from
 * createPara, the target frame, the window features and the title. createPara gathers the
 * parameter-interface flag, extended parameters when enabled, the configured parameters, and a
 * hyperlink token when template authority is on. An optional ReportletHyperlinkDialogAttr adds
 * dialog position and title to the window features and is written, read, compared and cloned along
 * with the link.
 */
package com.fr.js;

import com.fr.base.Parameter;
import com.fr.base.Utils;
import com.fr.decision.config.TemplateAuthConfig;
import com.fr.decision.webservice.bean.template.TemplateProductType;
import com.fr.decision.webservice.interceptor.handler.HyperlinkGenerator;
import com.fr.decision.webservice.interceptor.handler.TemplateRequestChecker;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionPoolManager;

/**
 * 用于打开报表块.
 */
public class ReportletHyperlink extends Hyperlink {
    private static final String DIALOG_TITLE = "FINE_REPORTLET_HYPERLINK_DIALOG_TITLE";
    private static final String POST_METHOD = "FR.doHyperlinkByPost";
    private static final String GET_METHOD = "FR.doHyperlinkByGet4Reportlet";
    private String reportPath = StringUtils.EMPTY;
    private boolean extendParameters = false;
    /**
     * True for a new link, but readXML sets it to false when the showPI attribute is absent;
     * writeXML writes the attribute only when it is true, so either value survives a round trip.
     */
    private boolean showParameterInterface = true;
    private boolean byPost = false;
    /**
     * Null when there are no dialog settings; each use here checks for null first.
     */
    private ReportletHyperlinkDialogAttr attr;

    public ReportletHyperlink() {

    }

    public ReportletHyperlinkDialogAttr getAttr() {
        return attr;
    }

    public void setAttr(ReportletHyperlinkDialogAttr attr) {
        this.attr = attr;
    }

    public ReportletHyperlink(String path) {
        this(path, "");
    }

    public ReportletHyperlink(String path, String frame) {
        setReportletPath(path);
        setTargetFrame(frame);
    }


    public String getReportletPath() {
        return reportPath;
    }

    /**
     * 设置用于打开的报表块.
     *
     * @param path 报表块路径 path
     */
    public void setReportletPath(String path) {
        this.reportPath = path;
    }


    public boolean isExtendParameters() {
        return extendParameters;
    }

    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }

    public boolean isShowParameterInterface() {
        return showParameterInterface;
    }

    public void setShowParameterInterface(boolean showParameterInterface) {
        this.showParameterInterface = showParameterInterface;
    }


    public boolean isByPost() {
        return byPost;
    }

    public void setByPost(boolean byPost) {
        this.byPost = byPost;
    }

    protected boolean isPost() {
        return isByPost();
    }

    /**
     * 点击弹出的Dialog的动作javascript.
     *
     * @return 动作函数.
     */
    public String actionJS(Repository repository) {
        try {
            // Any failure while building the call, JSON errors included, is logged and turns into
            // an empty script string.
            return createReportPath(repository);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return StringUtils.EMPTY;
    }

    @Override
    public JSONObject createJSONObject(Repository repository) throws JSONException {
        JSONObject jo = super.createJSONObject(repository);
        jo.put("reportlet", reportPath);
        jo.put("__pi__", showParameterInterface);

        return jo;
    }

    @Override
    protected String getHyperlinkType() {
        return "report";
    }

    private String createLetPath(String path, Repository repository) {
        if (path == null) {
            return StringUtils.EMPTY;
        }

        // Any path containing .frm anywhere is checked out as a formlet and everything else as a
        // reportlet: "sales/a.frm" gives formlet, "sales/a.cpt" gives reportlet.
        String type = path.contains(".frm") ? "formlet" : "reportlet";
        return repository.checkoutObject(path, type);
    }

    private String createReportPath(Repository repository) throws Exception {
        StringBuilder sb = new StringBuilder();

        // byPost only chooses which client function receives the JSON argument; the argument is
        // built the same way for both.
        if (this.byPost) {
            sb.append(POST_METHOD);
        } else {
            sb.append(GET_METHOD);
        }

        sb.append("(");

        JSONObject jo = JSONObject.create();

        String path = getReportletPath();
        JSONObject jp = createPara(repository);

        jo.put("url", createLetPath(path, repository));
        jo.put("para", jp);
        jo.put("target", getTargetFrame());
        jo.put("feature", features4NewWindow(repository));
        jo.put("title", getTitle());

        sb.append(jo.toString());
        sb.append(")");
        return sb.toString();
    }


    public JSONObject features4NewWindow(Repository repository) {
        JSONObject jo = super.features4NewWindow(repository);
        try {
            // Without dialog settings the superclass features are returned unchanged.
            if (attr != null) {
                jo.put("isCenter", attr.isCenter());
                if (!attr.isCenter()) {
                    // Offsets are sent only for a dialog that is not centered, and negative values
                    // are clamped to zero, so a top of -20 is sent as 0.
                    jo.put("top", attr.getTop() > 0 ? attr.getTop() : 0);
                    jo.put("left", attr.getLeft() > 0 ? attr.getLeft() : 0);
                }
                Object genTitle = attr.getTitle();
                String titleString = StringUtils.EMPTY;
                // A formula title uses its computed result, and a null result gives an empty
                // title; any other title object is converted directly. This title key replaces any
                // title the superclass put there.
                if (genTitle instanceof FormulaProvider) {
                    Object value = ((FormulaProvider) genTitle).getResult();
                    if (value != null) {
                        titleString = GeneralUtils.objectToString(value);
                    }
                } else {
                    titleString = Utils.objectToString(genTitle);
                }
                jo.put("title", titleString);
            }
        } catch (Exception e) {
            // Errors are logged and the features built so far are still returned.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    protected JSONObject createPara(Repository repository) throws JSONException {
        JSONObject jo = JSONObject.create();
        // The parameter-interface flag is always sent, then extended parameters only when enabled,
        // then the configured parameters through para2JSON.
        jo.put("__pi__", showParameterInterface);

        if (isExtendParameters()) {
            putExtendParameters(repository, jo);
        }

        para2JSON(jo);

        // 填权限TOKEN这个参数给预览那边使用
        if (TemplateAuthConfig.getInstance().getTempAuthOpen()) {
            // The token is made from the current request and a generator that describes this link
            // and the template it is opened from.
            jo.put("fine_hyperlink", TemplateRequestChecker.generateHyperlinkToken(repository.getHttpServletRequest(), createHyperlinkGenerator(repository)));
        }

        return jo;
    }


    private HyperlinkGenerator createHyperlinkGenerator(Repository repository) {
        HyperlinkGenerator generator = new HyperlinkGenerator();
        // The link's own template is identified by its reportlet path.
        generator.setHyperlinkTemplateId(reportPath);

        // 设置数字签名
        String digitalSignature = GeneralUtils.objectToString(repository.getReportParameterMap().get("fine_digital_signature"));
        generator.setDigitalSignature(digitalSignature);

        // 当前链接的访问key
        String hyperlinkKey = GeneralUtils.objectToString(repository.getReportParameterMap().get("fine_hyperlink"));
        generator.setHyperlinkKey(hyperlinkKey);

        // 获取主模板的信息, 这里分两大类. 从门户带来的, 和FineReport带来的
        String decisionMainTemplate = GeneralUtils.objectToString(repository.getReportParameterMap().get("entryId"));
        // A non-empty entryId marks the main template as a decision-platform entry; otherwise the
        // session is looked up and its relative path used. If neither is available the main
        // template fields stay unset.
        if (StringUtils.isNotEmpty(decisionMainTemplate)) {
            generator.setMainTempProductType(TemplateProductType.DECISION);
            generator.setMainTemplateId(decisionMainTemplate);
        } else {
            SessionProvider sessionProvider = SessionPoolManager.getSessionIDInfor(repository.getSessionID(), SessionProvider.class);
            if (sessionProvider != null) {
                generator.setMainTempProductType(TemplateProductType.FINE_REPORT);
                generator.setMainTemplateId(sessionProvider.getRelativePath());
            }
        }

        return generator;
    }


    /**
     * 写xml代码.
     *
     * @param writer 写对象
     */
    public void writeXML(XMLPrintWriter writer) {
        // The JavaScript element wraps the superclass content, the ReportletName element and the
        // optional Attr element, and the last end call closes it.
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("ReportletName");
        if (isExtendParameters()) {
            writer.attr("extendParameters", isExtendParameters());
        }
        if (isShowParameterInterface()) {
            writer.attr("showPI", isShowParameterInterface());
        }
        if (this.byPost) {
            writer.attr("byPost", true);
        }
        // Backslashes are stored as forward slashes, so "dir\a.cpt" is written as "dir/a.cpt".
        writer.textNode(getReportletPath().replaceAll("\\\\", "/")).end();

        if (this.attr != null) {
            writer.startTAG("Attr");
            this.attr.writeXML(writer);
            writer.end();
        }

        writer.end();
    }

    /**
     * 读取 xml.
     *
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
        // Acts only on a JavaScript element; each child element goes to the superclass reader
        // first and is then checked for the two tags this class owns.
        if (ComparatorUtils.equals(reader.getTagName(), "JavaScript")) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    ReportletHyperlink.super.readXML(reader);
                    String rootTagName = reader.getTagName();
                    if (ComparatorUtils.equals("ReportletName", rootTagName)) {
                        // Missing attributes read as false, matching writeXML, which leaves out
                        // each flag that is false.
                        setExtendParameters(reader.getAttrAsBoolean("extendParameters", false));
                        setShowParameterInterface(reader.getAttrAsBoolean("showPI", false));
                        setByPost(reader.getAttrAsBoolean("byPost", false));
                        String value = null;
                        // A blank element keeps the current path rather than clearing it.
                        if (StringUtils.isNotBlank(value = reader.getElementValue())) {
                            value = value.replaceAll("\\\\", "/");
                            setReportletPath(value);
                        }

                    } else if (ComparatorUtils.equals(rootTagName, "Attr")) {
                        attr = (ReportletHyperlinkDialogAttr) reader.readXMLObject(new ReportletHyperlinkDialogAttr());
                    }
                }
            });
        }
    }

    /**
     * 判断bc是否相等
     *
     * @param ob 比较的对象
     * @return 两个对象是否相等
     */
    public boolean equals(Object ob) {
        return super.equals(ob)
                && ob instanceof ReportletHyperlink
                && AssistUtils.equals(Boolean.valueOf(extendParameters), Boolean.valueOf(((ReportletHyperlink) ob).extendParameters))
                && AssistUtils.equals(reportPath, ((ReportletHyperlink) ob).reportPath)
                && AssistUtils.equals(Boolean.valueOf(byPost), Boolean.valueOf(((ReportletHyperlink) ob).byPost))
                && AssistUtils.equals(Boolean.valueOf(showParameterInterface), Boolean.valueOf(((ReportletHyperlink) ob).showParameterInterface))
                && AssistUtils.equals(attr, ((ReportletHyperlink) ob).attr);
    }

    @Override
    public ParameterProvider[] getExtraParameterizedConfig() {
        if (this.attr != null) {
            Object title = this.attr.getTitle();
            if (title instanceof FormulaProvider) {
                // A formula dialog title is exposed as a single parameter named by DIALOG_TITLE,
                // which replaces the superclass list rather than adding to it.
                return new ParameterProvider[]{new Parameter(DIALOG_TITLE, title)};
            }
        }
        return super.getExtraParameterizedConfig();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportletHyperlink link = (ReportletHyperlink) super.clone();
        if (this.attr != null) {
            // The dialog settings are cloned so the copy can change them without affecting this
            // link.
            link.attr = (ReportletHyperlinkDialogAttr) this.attr.clone();
        }
        return link;
    }
}
