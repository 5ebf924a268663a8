/*
 * Groups the per-format export settings of a report: Excel, PDF, HTML, Word and image. Each
 * sub-object sits in a Conf holder made by Holders.obj under its XML tag name and this object's
 * namespace, starting from a new default instance. readXML is driven once per child node and
 * replaces the matching sub-object with one freshly read from that node. writeXML nests each
 * non-null sub-object's own element inside a ReportExportAttr element. clone gives the copy clones
 * of the Excel, HTML, Word and image sub-objects.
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
 * 报表的部分导出设置项属性
 *
 */
public class ReportExportAttr extends UniqueKey implements XMLReadable,Cloneable,Serializable {

	public static final String XML_TAG = "ReportExportAttr";

    /**
     * Each holder's key is the text of that class's XML tag, and its starting value is a new
     * default instance of the class.
     */
    private Conf<ExcelExportAttr> excelExportAttr = Holders.obj("ExcelExportAttr", new ExcelExportAttr(), ExcelExportAttr.class, getNameSpace());
    private Conf<PDFExportAttr> pdfExportAttr = Holders.obj("PDFExportAttr", new PDFExportAttr(), PDFExportAttr.class, getNameSpace());
    private Conf<HTMLExportAttr> htmlExportAttr = Holders.obj("HTMLExportAttr", new HTMLExportAttr(), HTMLExportAttr.class, getNameSpace());
    private Conf<WordExportAttr> wordExportAttr = Holders.obj("WordExportAttr", new WordExportAttr(), WordExportAttr.class, getNameSpace());
    private Conf<ImageExportAttr> imageExportAttr = Holders.obj("ImageExportAttr", new ImageExportAttr(), ImageExportAttr.class, getNameSpace());

    public ExcelExportAttr getExcelExportAttr(){
        return excelExportAttr.get();
    }

    /**
     * Returns the XML tag name, the same text this object writes as its outer element.
     */
    public String getProperty(){
        return XML_TAG;
    }

    public PDFExportAttr getPDFExportAttr(){
        return pdfExportAttr.get();
    }

    public WordExportAttr getWordExportAttr(){
        return wordExportAttr.get();
    }

    public void setWordExportAttr(WordExportAttr wordExportAttr){
        this.wordExportAttr.set(wordExportAttr);
    }

    public void setExcelExportAttr(ExcelExportAttr excelExportAttr){
        this.excelExportAttr.set(excelExportAttr);
    }

    public void setPDFExportAttr(PDFExportAttr pdfExportAttr){
        this.pdfExportAttr.set(pdfExportAttr);
    }

    public void setHtmlExportAttr(HTMLExportAttr htmlExportAttr){
        this.htmlExportAttr.set(htmlExportAttr);
    }



    /**
     * 获得html导出属性
     * @return html 导出属性
     */
    public HTMLExportAttr getHtmlExportAttr() {
        return htmlExportAttr.get();
    }

    public ImageExportAttr getImageExportAttr() {
        return imageExportAttr.get();
    }

    public void setImageExportAttr(ImageExportAttr imageExportAttr) {
        this.imageExportAttr.set(imageExportAttr);
    }

    /**
     * 读取XML
     * @param reader    读取
     */
    @Deprecated
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled; attributes on the ReportExportAttr element itself are
        // ignored. The tag name picks which sub-object is rebuilt, and an unknown tag changes
        // nothing.
        if(reader.isChildNode()){
            if("ExcelExportAttr".equals(reader.getTagName())){
                // A new instance is filled by the reader and then stored, so earlier Excel
                // settings are replaced as a whole rather than merged.
                ExcelExportAttr excelExportAttr = new ExcelExportAttr();
                reader.readXMLObject(excelExportAttr);
                setExcelExportAttr(excelExportAttr);
            }else if("PDFExportAttr".equals(reader.getTagName())){
                PDFExportAttr pdfExportAttr = new PDFExportAttr();
                reader.readXMLObject(pdfExportAttr);
                setPDFExportAttr(pdfExportAttr);
            }else if ("HTMLExportAttr".equals(reader.getTagName())) {
                HTMLExportAttr htmlExportAttr = new HTMLExportAttr();
                reader.readXMLObject(htmlExportAttr);
                setHtmlExportAttr(htmlExportAttr);
            }else if ("WordExportAttr".equals(reader.getTagName())) {
                WordExportAttr wordExportAttr = new WordExportAttr();
                reader.readXMLObject(wordExportAttr);
                setWordExportAttr(wordExportAttr);
            }else if ("ImageExportAttr".equals(reader.getTagName())) {
                ImageExportAttr imageExportAttr = new ImageExportAttr();
                reader.readXMLObject(imageExportAttr);
                setImageExportAttr(imageExportAttr);
            }

        }
    }

    /**
     * 写入XML
     * @param xmlPrintWriter    写入
     */
    @Deprecated
    public void writeXML(XMLPrintWriter xmlPrintWriter) {
        xmlPrintWriter.startTAG(XML_TAG);
        // The null checks keep a cleared sub-object out of the output; children appear in the
        // order Excel, PDF, HTML, Word, image.
        if(getExcelExportAttr() != null){
            getExcelExportAttr().writeXML(xmlPrintWriter);
        }
        if(getPDFExportAttr() != null){
            getPDFExportAttr().writeXML(xmlPrintWriter);
        }
        if (getHtmlExportAttr() != null) {
            getHtmlExportAttr().writeXML(xmlPrintWriter);
        }
        if (getWordExportAttr() != null) {
            getWordExportAttr().writeXML(xmlPrintWriter);
        }
        if (getImageExportAttr() != null) {
            getImageExportAttr().writeXML(xmlPrintWriter);
        }
        xmlPrintWriter.end();
    }

    /**
     * 复制导出属性
     * @return 复制出来的对象
     * @throws CloneNotSupportedException 不支持clone, 抛出此异常
     */
    public Object clone() throws CloneNotSupportedException {
        // The superclass clone runs first; each non-null sub-object listed below is then cloned
        // and handed to the copy's setter.
        ReportExportAttr clone = (ReportExportAttr)super.clone();
        if(getExcelExportAttr() != null){
            clone.setExcelExportAttr((ExcelExportAttr)getExcelExportAttr().clone());
        }
        if(getHtmlExportAttr() != null){
            clone.setHtmlExportAttr((HTMLExportAttr)getHtmlExportAttr().clone());
        }
        if (getWordExportAttr() != null) {
            clone.setWordExportAttr((WordExportAttr)getWordExportAttr().clone());
        }
        if (getImageExportAttr() != null) {
            clone.setImageExportAttr((ImageExportAttr) getImageExportAttr().clone());
        }
        return clone;
    }
}
