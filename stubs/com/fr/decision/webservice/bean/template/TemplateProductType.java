// Plain stand-in for the decision platform (there is no sign-in here): which product a template belongs to.
package com.fr.decision.webservice.bean.template;

public enum TemplateProductType {
    FINE_REPORT, DECISION
}
