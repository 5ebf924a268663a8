package com.fr.io.exporter;

/**
 * 用一个具体的导出器完成导出.
 *
 * @param <T> 模板类型
 * @param <E> 导出器类型
 */
public abstract class AbstractExporterWrapper<T, E> implements ExporterWrapper<T> {

    private final E exporter;

    public AbstractExporterWrapper(E exporter) {
        // The wrapped exporter is fixed for the life of the wrapper.
        this.exporter = exporter;
    }

    public E getExporter() {
        return exporter;
    }
}
