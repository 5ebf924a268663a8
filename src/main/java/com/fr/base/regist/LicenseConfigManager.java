package com.fr.base.regist;

/**
 * The setting of where the licence is kept. It only records the choice; checking a licence is
 * not its business.
 */
public class LicenseConfigManager {

    private static final LicenseConfigManager INSTANCE = new LicenseConfigManager();

    /**
     * Volatile, so a type set on one thread is seen by other threads without locking. It is File
     * until set.
     */
    private volatile LicenseType type = LicenseType.File;

    private LicenseConfigManager() {
    }

    public static LicenseConfigManager getInstance() {
        return INSTANCE;
    }

    public void setType(LicenseType type) {
        this.type = type;
    }
}
