/*
 * Contract for per-format template statistics collectors: extension names the handled file format,
 * and collect processes one file node.
 */
package com.fr.analysis.cloud.collect;

import com.fr.base.extension.FileExtension;
import com.fr.file.filetree.FileNode;

import java.io.Serializable;

public interface TemplateInfoCollect extends Serializable {

    /**
     * 收集支持的模板文件格式
     *
     * @return 模板文件格式
     */
    FileExtension extension();

    /**
     * 具体模板信息收集
     *
     */
    void collect(FileNode node) throws Exception;
}
