package com.fr.write;

/**
 * 自定义类提交器.
 */
public interface WClassSubmiterProvider {
}
