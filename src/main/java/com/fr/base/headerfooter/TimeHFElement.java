package com.fr.base.headerfooter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time of day.
 */
public class TimeHFElement extends TextHFElement {

    public TimeHFElement() {
        super(new SimpleDateFormat("HH:mm:ss").format(new Date()));
    }
}
