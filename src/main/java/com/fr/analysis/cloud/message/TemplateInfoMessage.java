package com.fr.analysis.cloud.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The metric record of one template's facts (sheet count, formulas, widgets ...) as the collectors
 * gather them, keyed by template ID.
 */
public class TemplateInfoMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String templateId;
    /**
     * Stamped when the object is created, not when it is sent or stored.
     */
    private long time = System.currentTimeMillis();
    private Map<String, Object> facts = new HashMap<String, Object>();

    public static TemplateInfoMessage build(String templateId, Map<String, Object> facts) {
        TemplateInfoMessage m = new TemplateInfoMessage();
        m.templateId = templateId;
        if (facts != null) {
            // The facts are copied into the message's own map, so later changes to the caller's
            // map do not reach it. A null map gives no facts.
            m.facts.putAll(facts);
        }
        return m;
    }

    public String getTemplateId() {
        return templateId;
    }

    public long getTime() {
        return time;
    }

    public Map<String, Object> getFacts() {
        // This is the live map: changes made through it change the message.
        return facts;
    }
}
