// Stand-in for the maker's metrics agent: marks a class whose @Focus/@Compute methods are measured
// (read by the maker's instrumentation, which does not run here).
package com.fr.record.analyzer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableMetrics {
}
