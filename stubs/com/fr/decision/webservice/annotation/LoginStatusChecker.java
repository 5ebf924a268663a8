// Plain stand-in for the decision platform (there is no sign-in here): marks a controller method whose caller must be signed in. Nothing reads it here.
package com.fr.decision.webservice.annotation;

import com.fr.decision.webservice.v10.login.TokenResource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface LoginStatusChecker {

    boolean required() default true;

    TokenResource tokenResource() default TokenResource.COOKIE;
}
