/*
 * Contract for writing content of type T, with named parameters, to a stream.
 */
package com.fr.io.exporter;

import java.io.OutputStream;
import java.util.Map;

/**
 * 把某种模板导出到流.
 *
 * @param <T> 模板类型
 */
public interface ExporterWrapper<T> {

    void export(OutputStream outputStream, T content, Map<String, Object> parameters) throws Exception;
}
