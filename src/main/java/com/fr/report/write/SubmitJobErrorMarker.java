/*
 * Keeps the XML of a submit job inside a ClassNotFoundHolder, so the job can be read and written
 * back through the holder. build reads the XML into a fresh marker, whose readXML and writeXML
 * both delegate to the holder, and returns what holder.getTarget gives for that marker. The
 * private constructor makes build the only way to create one, and readXML throws
 * XMLErrorMarkerException when no holder is set. clone, equals and hashCode all take the holder
 * into account.
 */
package com.fr.report.write;

import com.fr.data.ClassSubmitJob;
import com.fr.data.SubmitJob;
import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ClassNotFoundHolder;
import com.fr.xml.XMLErrorMarkerException;

/**
 * 只用来标记重命名的SubmitJob
 * */
public class SubmitJobErrorMarker extends ClassSubmitJob implements XMLable {
    private SubmitJobErrorMarker() {
    }

    private ClassNotFoundHolder<SubmitJob> holder;

    public ClassNotFoundHolder<SubmitJob> getHolder() {
        return holder;
    }

    public static SubmitJob build(XMLableReader reader) {
        SubmitJobErrorMarker ssjem = new SubmitJobErrorMarker();
        ssjem.holder = new ClassNotFoundHolder<SubmitJob>();
        reader.readXMLObject(ssjem);

        return ssjem.holder.getTarget(ssjem);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SubmitJobErrorMarker ssjem = (SubmitJobErrorMarker) super.clone();
        ssjem.holder = this.holder.clone();
        return ssjem;
    }

    /**
     * equals方法
     *
     * @param o Object
     * @return 相等则返回true
     */
    public boolean equals(Object o) {
        return super.equals(o) && (o instanceof SubmitJobErrorMarker) && AssistUtils.equals(this.holder, ((SubmitJobErrorMarker) o).holder);
    }

    /**
     * 返回一个hashCode
     *
     * @return 哈希值
     */
    public int hashCode() {
        return super.hashCode() + AssistUtils.hashCode(holder);
    }

    /**
     * 读取
     *
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
        if (this.holder == null) {
            throw new XMLErrorMarkerException();
        }
        this.holder.readXML(reader);
    }

    /**
     * 写出
     *
     * @param writer 写出器
     */
    public void writeXML(XMLPrintWriter writer) {
        this.holder.writeXML(writer);
    }
}
