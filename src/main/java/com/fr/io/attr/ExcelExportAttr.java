/*
 * Holds the Excel export settings: whether hidden rows and hidden columns are exported, an export
 * password, and a password for protecting cells and report blocks. Each value lives in a Conf
 * holder made by Holders.simple under its XML attribute name and this object's namespace, and the
 * accessors go through those holders. Passwords are kept encoded: setters encode, getters decode,
 * and the XML form adds one more layer that readXML strips off again.
 */
package com.fr.io.attr;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 导出到Excel属性。
 *
 */
public class ExcelExportAttr extends UniqueKey implements XMLable,Cloneable,Serializable{
    public static final String XML_TAG = "ExcelExportAttr";
    private static final String HIDE_ROW_TAG = "hideRow";
    private static final String HIDE_COLUMN_TAG = "hideColumn";
    private static final String PASSWD_TAG = "pwd";
    private static final String PROTECTED_WORD_TAG = "protectedWord";

    // 是否导出隐藏的行，默认不导出隐藏的行
    private Conf<Boolean> isExportHidedRow = Holders.simple(HIDE_ROW_TAG,false,getNameSpace());
    // 是否导出隐藏的列，默认不导出隐藏的列
    private Conf<Boolean> isExportHidedColumn = Holders.simple(HIDE_COLUMN_TAG,false,getNameSpace());
    //导出Excel时候的密码
    private Conf<String> password = Holders.simple(PASSWD_TAG,null,getNameSpace());
    //保护单元格和报表块时的密码
    private Conf<String> protectedWord = Holders.simple(PROTECTED_WORD_TAG,null,getNameSpace());

    public boolean isExportHidedRow() {
        return isExportHidedRow.get();
    }

    public void setExportHidedRow(boolean isExportHidedRow) {
        this.isExportHidedRow.set(isExportHidedRow);
    }

    public boolean isExportHidedColumn() {
        return isExportHidedColumn.get();
    }

    public void setExportHidedColumn(boolean isExportHidedColumn) {
        this.isExportHidedColumn.set(isExportHidedColumn);
    }

    public String getPassword() {
        // The holder keeps the encoded form written by setPassword, so it is decoded before being
        // returned.
        return CodeUtils.passwordDecode(password.get());
    }

    public void setPassword(String pwd) {
        this.password.set(CodeUtils.passwordEncode(pwd));
    }

    public String getProtectedWord() {
        return CodeUtils.passwordDecode(this.protectedWord.get());
    }

    public void setProtectedWord(String protectedWord) {
        this.protectedWord.set(CodeUtils.passwordEncode(protectedWord));
    }

    /**
     * 生成XML标记
     * @param writer  XML文件Writer
     */
    @Deprecated
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The flag is written only when it is false; readXML treats a missing attribute as true,
        // so leaving it out when true still reads back as true.
        if (!isExportHidedColumn()) {
            writer.attr(HIDE_COLUMN_TAG, isExportHidedColumn());
        }

        if (!isExportHidedRow()) {
            writer.attr(HIDE_ROW_TAG, isExportHidedRow());
        }

        // only if isn't blank, write it out
        if (StringUtils.isNotBlank(this.getPassword())){
            // encode more times
            writer.attr(PASSWD_TAG, CodeUtils.passwordEncode(password.get()));
        }
        // The blank check runs on the decoded text, but the value written is the stored encoded
        // form encoded once more; readXML decodes one layer and so restores the stored form.
        if (StringUtils.isNotBlank(this.getProtectedWord())){
            writer.attr(PROTECTED_WORD_TAG, CodeUtils.passwordEncode(protectedWord.get()));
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
            // Defaults are true here to match writeXML, which leaves each hide attribute out only
            // when its flag is true.
            setExportHidedRow(reader.getAttrAsBoolean(HIDE_ROW_TAG, true));
            setExportHidedColumn(reader.getAttrAsBoolean(HIDE_COLUMN_TAG, true));
            String pwd; //密码
            // The attribute carries the doubly encoded text; one decode gives the once-encoded
            // form that getPassword expects, and a missing attribute leaves the current password
            // as it is.
            if ((pwd = reader.getAttrAsString(PASSWD_TAG, null)) != null) {
                this.password.set(CodeUtils.passwordDecode(pwd));
            }
            String protectedWord;
            if ((protectedWord = reader.getAttrAsString(PROTECTED_WORD_TAG, null)) != null){
                this.protectedWord.set(CodeUtils.passwordDecode(protectedWord));
            }
        }
        // Child elements are another way to give the two flags; Boolean.valueOf yields true only
        // for the text "true" in any letter case, so for example "yes" sets the flag to false.
        if (reader.isChildNode()) { // 子节点
            String tagName = reader.getTagName();
            if ("ExportHidedRow".equals(tagName)) {
            	String isExportHidedRow ;
                if ((isExportHidedRow = reader.getElementValue()) != null) {
                    setExportHidedRow(Boolean.valueOf(isExportHidedRow));
                }
            } else if ("ExportHidedColumn".equals(tagName)) {
                String isExportHidedRow; 
                if ((isExportHidedRow = reader.getElementValue()) != null) {
                    setExportHidedColumn(Boolean.valueOf(isExportHidedRow));
                }
            }
        }
    }

    /**
     * 克隆对象.
     * @return 克隆对象
     * @throws CloneNotSupportedException 不支持的克隆
     */
    public Object clone() throws CloneNotSupportedException {
        // Only the two hide flags are set explicitly on the clone, through its setters.
        ExcelExportAttr clone = (ExcelExportAttr)super.clone();
        clone.setExportHidedColumn(isExportHidedColumn());
        clone.setExportHidedRow(isExportHidedRow());

        return clone;
    }
}
