// Stand-in for the maker's stable library (com.fr.stable.web.Session): written from this project's callers.
package com.fr.stable.web;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface Session {
}
