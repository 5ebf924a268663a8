package com.fr.base;

/**
 * Engine tuning: how many cell cases a sheet keeps in memory.
 */
public class CustomConfig {

    private static final CustomConfig INSTANCE = new CustomConfig();

    /**
     * Read once, at class load, from the system property fr.cellcase.cache; if it is absent or not
     * a number, 10000 is used.
     */
    private int cellcaseCacheSize = Integer.getInteger("fr.cellcase.cache", 10000);

    private CustomConfig() {
    }

    public static CustomConfig getInstance() {
        return INSTANCE;
    }

    public int getCellcaseCacheSize() {
        return cellcaseCacheSize;
    }
}
