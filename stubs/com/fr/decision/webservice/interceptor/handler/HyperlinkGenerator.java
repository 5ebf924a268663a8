// Plain stand-in for the decision platform (there is no sign-in here): what a hyperlink token is made of: the linked template, the main template it
// comes from, the signature and key of the link.
package com.fr.decision.webservice.interceptor.handler;

import com.fr.decision.webservice.bean.template.TemplateProductType;

public class HyperlinkGenerator {

    private String hyperlinkTemplateId;
    private String digitalSignature;
    private String hyperlinkKey;
    private TemplateProductType mainTempProductType;
    private String mainTemplateId;

    public String getHyperlinkTemplateId() {
        return hyperlinkTemplateId;
    }

    public void setHyperlinkTemplateId(String hyperlinkTemplateId) {
        this.hyperlinkTemplateId = hyperlinkTemplateId;
    }

    public String getDigitalSignature() {
        return digitalSignature;
    }

    public void setDigitalSignature(String digitalSignature) {
        this.digitalSignature = digitalSignature;
    }

    public String getHyperlinkKey() {
        return hyperlinkKey;
    }

    public void setHyperlinkKey(String hyperlinkKey) {
        this.hyperlinkKey = hyperlinkKey;
    }

    public TemplateProductType getMainTempProductType() {
        return mainTempProductType;
    }

    public void setMainTempProductType(TemplateProductType mainTempProductType) {
        this.mainTempProductType = mainTempProductType;
    }

    public String getMainTemplateId() {
        return mainTemplateId;
    }

    public void setMainTemplateId(String mainTemplateId) {
        this.mainTemplateId = mainTemplateId;
    }
}
