/*
 * Holds the PDF export password in a Conf holder keyed by pdfpwd in this object's namespace.
 * setPassword stores the encoded form and getPassword decodes it; in XML the stored form is
 * encoded once more, and readXML removes that one layer. writeXML leaves out the attribute when
 * the decoded password is blank.
 */
package com.fr.io.attr;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 导出到PDF属性。
 *
 */
public class PDFExportAttr extends UniqueKey implements XMLReadable,Cloneable,Serializable {
    public static final String XML_TAG = "PDFExportAttr";
    private static final String PASSWD_TAG = "pdfpwd";

    //导出PDF时候的密码
    private Conf<String> password = Holders.simple(PASSWD_TAG,null, getNameSpace());

    public String getPassword() {
        return CodeUtils.passwordDecode(password.get());
    }

    public void setPassword(String pwd) {
        this.password.set(CodeUtils.passwordEncode(pwd));
    }

    /**
     * 生成XML标记
     * @param writer  XML文件Writer
     */
    @Deprecated
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        // only if isn't blank, write it out
        if (StringUtils.isNotBlank(getPassword())){
            // encode more times
            writer.attr(PASSWD_TAG, CodeUtils.passwordEncode(password.get()));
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
            String pwd; //密码
            // A missing pdfpwd attribute leaves the current password unchanged; a present one is
            // decoded once, giving the same encoded form that setPassword would have stored.
            if ((pwd = reader.getAttrAsString(PASSWD_TAG, null)) != null) {
                this.password.set(CodeUtils.passwordDecode(pwd));
            }
        }
    }

    /**
     * 克隆对象
     * @return 克隆
     * @throws CloneNotSupportedException 不支持的转换
     */
    public Object clone() throws CloneNotSupportedException {

        // Uses the superclass clone only; the password holder gets no explicit copy here.
        return super.clone();
    }
}
