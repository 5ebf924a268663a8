package com.fr.base;

import java.util.logging.Logger;

/**
 * The engine's context: the file operations on the workspace, the workspace's file tree,
 * default values, and the engine log.
 */
public class FRContext {

    /**
     * Named "com.fr", the parent of loggers in com.fr packages, so handlers set on it reach theirs
     * too.
     */
    private static final Logger LOGGER = Logger.getLogger("com.fr");
    /**
     * One shared instance of each, made at class load.
     */
    private static final CommonOperator COMMON_OPERATOR = new CommonOperator();
    private static final FileNodes FILE_NODES = new FileNodes();
    private static final DefaultValues DEFAULT_VALUES = new DefaultValues();

    private FRContext() {
    }

    public static CommonOperator getCommonOperator() {
        return COMMON_OPERATOR;
    }

    public static FileNodes getFileNodes() {
        return FILE_NODES;
    }

    public static DefaultValues getDefaultValues() {
        return DEFAULT_VALUES;
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
