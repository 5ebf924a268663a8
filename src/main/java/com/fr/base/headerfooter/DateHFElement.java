package com.fr.base.headerfooter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Today's date.
 */
public class DateHFElement extends TextHFElement {

    public DateHFElement() {
        super(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }
}
