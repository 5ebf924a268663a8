// Stand-in for the maker's configuration library: names a configuration field (and whether it is
// sensitive, that is kept out of logs).
package com.fr.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Identifier {

    String value();

    boolean sensitive() default false;
}
