package com.fr.io.exporter;

import com.lowagie.text.Element;

/**
 * 把单元格的HTML内容转成导出格式时, 检查解析出的元素能否在这种格式中表示; 不能时抛出异常, 调用者改为导出成图片.
 */
public interface HtmlParseCheck {

    /**
     * @param type    元素类型(Element中的常量)
     * @param element 元素
     * @throws UnsupportedOperationException 不支持这种元素时
     */
    void checkParsedHtmlString(int type, Element element);
}
