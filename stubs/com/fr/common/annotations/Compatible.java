// Stand-in for the maker's common annotations: documents that an element is kept only for compatibility with older data.
package com.fr.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Compatible {
}
