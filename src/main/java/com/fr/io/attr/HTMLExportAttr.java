/*
 * Holds one HTML export option, whether table cells get heavy borders, in a Conf holder keyed by
 * isTDHeavy in this object's namespace. writeXML emits the attribute only when the flag is true,
 * and readXML treats a missing attribute as false, so the flag survives a write and read.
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
 * 导出到HTML属性。
 *
 */
public class HTMLExportAttr extends UniqueKey implements XMLReadable,Cloneable,Serializable {
    public static final String XML_TAG = "HTMLExportAttr";
    private static final String TDHEAVY_TAG = "isTDHeavy";

    private Conf<Boolean> isTDHeavy = Holders.simple(TDHEAVY_TAG, false, getNameSpace());         // 是否使用粗边框

    /**
     * 设置是否使用粗边框
     *
     * @param isTDHeavy 是否使用粗边框
     */
    public void setTDHeavy(boolean isTDHeavy) {
        this.isTDHeavy.set(isTDHeavy);
    }

    /**
     * 返回是否使用粗边框
     *
     * @return 如果使用粗边框则返回ture，否则返回false
     */
    public boolean isTDHeavy() {
        return isTDHeavy.get();
    }

    /**
     * 读取XML数据.
     * @param reader  XML文件Reader
     */
    @Deprecated
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) { // 属性
            // A missing attribute resets the flag to false rather than keeping its current value.
            setTDHeavy(reader.getAttrAsBoolean(TDHEAVY_TAG, false));
        }
    }

    /**
     * 生成XML标记
     * @param writer  XML文件Writer
     */
    @Deprecated
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Left out when false, which is the value readXML assumes when the attribute is absent.
        if (isTDHeavy.get()) {
            writer.attr(TDHEAVY_TAG, isTDHeavy.get());
        }
        writer.end();
    }

    /**
     * 克隆对象.
     * @return 克隆对象
     * @throws CloneNotSupportedException 不支持的克隆
     */
    public Object clone() throws CloneNotSupportedException {

        return super.clone();

    }
}
