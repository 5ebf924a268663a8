/*
 * Holds one Word export option, whether reports with columns are exported as framed tables, in a
 * Conf holder keyed by WordTable in this object's namespace. writeXML writes the WordTable
 * attribute only when it is true, and readXML defaults a missing attribute to false, so the flag
 * survives a write and read.
 */
package com.fr.io.attr;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 导出到WORD属性。
 *
 */
   
public class WordExportAttr extends UniqueKey implements XMLReadable,Cloneable,Serializable {
    public static final String XML_TAG = "WordExportAttr";
    private static final String WORD_TABLE_TAG = "WordTable";

    // 是否导出含有分栏的报表为导出带表格框的报表
    private Conf<Boolean> isExportAsTable = Holders.simple(WORD_TABLE_TAG, false, getNameSpace());
    
    public boolean isExportAsTable() {
        return isExportAsTable.get();
    }

    public void setExportAsTable(boolean isExportAsTable) {
        this.isExportAsTable.set(isExportAsTable);
    }

    /**
     * 生成XML标记
     * @param writer  XML文件Writer
     */
    @Deprecated
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (isExportAsTable()) {
            writer.attr(WORD_TABLE_TAG, isExportAsTable());
        }
        writer.end();
    }

    /**
     * 读取XML数据.
     * @param reader  XML文件Reader
     */
    @Deprecated
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) { // 属性
            // A missing attribute resets the flag to false, not to its prior value.
            setExportAsTable(reader.getAttrAsBoolean(WORD_TABLE_TAG, false));
        }
    }

    /**
     * 克隆对象.
     * @return 克隆对象
     * @throws CloneNotSupportedException 不支持的克隆
     */
    public Object clone() throws CloneNotSupportedException {
        // Only the superclass clone is used; nothing is set on the copy here.
        return super.clone();
    }
}
