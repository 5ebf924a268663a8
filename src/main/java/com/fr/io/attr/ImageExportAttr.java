/*
 * Holds the image export options: the resolution, defaulting to 96, and whether the image is
 * paged, defaulting to false. Both live in Conf holders keyed by their XML attribute names in this
 * object's namespace. writeXML always writes both attributes, and readXML falls back to the same
 * defaults, so a missing attribute resets that option.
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
 * 导出到图片属性。
 *
 */
public class ImageExportAttr extends UniqueKey implements XMLReadable,Cloneable,Serializable {


	public static final String XML_TAG = "ImageExportAttr";
	
	private static final int RESOLUTION = 96;

    private static final boolean TYPE = false;

    private static final String RESOLUTION_TAG = "imageResolution";
    private static final String TYPE_TAG = "imageType";

    private Conf<Integer> resolution = Holders.simple(RESOLUTION_TAG, RESOLUTION, getNameSpace());
    private Conf<Boolean> paging = Holders.simple(TYPE_TAG, TYPE, getNameSpace());

    /**
     * 读取XML数据.
     * @param reader  XML文件Reader
     */
    @Deprecated
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) { // 属性
            // For example, imageResolution="150" sets 150; with no attribute the resolution
            // becomes 96 again, not its previous value.
            setResolution(reader.getAttrAsInt(RESOLUTION_TAG, RESOLUTION));
            setPaging(reader.getAttrAsBoolean(TYPE_TAG, TYPE));
        }
    }

    /**
     * 生成XML标记
     * @param writer  XML文件Writer
     */
    @Deprecated
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Both attributes are written every time, whatever their values, so the element always
        // carries the full setting.
        writer.attr(RESOLUTION_TAG, resolution.get());
        writer.attr(TYPE_TAG, paging.get());
        writer.end();
    }

    /**
     * 获取图片的分辨率
     * @return 图片分辨率的值
     */
    public int getResolution(){
        return resolution.get();
    }

    /**
     * 设置图片的分辨率
     * @param resolution  分辨率的值
     */
    public void setResolution(int resolution){
        this.resolution.set(resolution);
    }

    /**
     * 获取图片是否分页
     * @return 图片是否分页
     */
    public boolean isPaging(){
        return paging.get();
    }

    /**
     * 设置图片是否分页
     * @param paging 是否分页
     */
    public void setPaging(boolean paging){
        this.paging.set(paging);
    }

    /**
     * 克隆对象
     * @return 克隆对象
     * @throws CloneNotSupportedException 不支持的克隆
     */
    public Object clone() throws CloneNotSupportedException {

        // Relies on the superclass clone alone; no field is set on the copy here.
        return super.clone();
    }


}
