// Stand-in for the maker's metrics agent: marks a method whose SQL time and memory are measured
// (read by the maker's instrumentation, which does not run here).
package com.fr.intelli.metrics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Compute {

    boolean computeSql() default false;

    boolean computeMemory() default false;
}
