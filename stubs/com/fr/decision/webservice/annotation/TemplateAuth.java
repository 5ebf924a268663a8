// Plain stand-in for the decision platform (there is no sign-in here): marks a controller method whose template needs authority. Nothing reads it here.
package com.fr.decision.webservice.annotation;

import com.fr.decision.webservice.bean.template.TemplateProductType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface TemplateAuth {

    TemplateProductType product() default TemplateProductType.FINE_REPORT;
}
