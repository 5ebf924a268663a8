/*
 * Stand-in for the platform's licence events.
 */
package com.fr.regist;

import com.fr.event.Event;

public enum LicenseEvent implements Event<License> {
    CHANGED
}
