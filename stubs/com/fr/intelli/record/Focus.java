// Stand-in for the maker's metrics agent: marks a method whose use is counted as a function point
// (read by the maker's instrumentation, which does not run here).
package com.fr.intelli.record;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Focus {

    String id();

    String text();

    Original source() default Original.EMBED;
}
