/*
 * Contract for a form's report block, from computing it to paging and output. Computing starts
 * with executeAll or executeGivenElements, each given the widget session and a parameter map, and
 * getResultBook returns a result book for a parameter map. A page set comes either from parameters
 * and a session (generateNewPageSet) or from a FormElementCaseResultProvider
 * (generateCachedPageset). toJsonTag and toHtmlTag then write one page of it to a PrintWriter. The
 * block can also export to a stream, draw itself as a BufferedImage, and read and write its style
 * as XML.
 */
package com.fr.form;

import com.fr.data.TableDataSource;
import com.fr.form.ui.Widget;
import com.fr.general.DeclareRecordType;
import com.fr.page.PageSetCreator;
import com.fr.page.PageSetProvider;
import com.fr.report.ResultWorkBookProvider;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.core.WidgetSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

/**
 * 表单中的报表块: 计算, 分页, 输出到网页和导出.
 */
public interface FormElementCaseProvider {

    String getName();

    void setName(String name);

    void setTabledataSource(TableDataSource ds);

    /**
     * Like executeAll, but also given an array of names in queryName; both take the same session
     * and parameter map.
     */
    void executeGivenElements(String[] queryName, WidgetSessionIDInfor sessionIDInfor, Map<String, Object> parameterMap);

    void executeAll(WidgetSessionIDInfor sessionIDInfor, Map<String, Object> parameterMap);

    ResultWorkBookProvider getResultBook(Map<String, Object> parameterMap);

    boolean renameTableData(String oldName, String newName);

    void export(OutputStream outputStream, FormElementCaseResultProvider elementCaseResult, PageSetCreator pageSetCreator,
                HttpServletRequest req, TemplateSessionIDInfo sessionIDInfo, DeclareRecordType declareRecordType);

    Object getCellElementValue(int column, int row);

    int resolveExpandAttr(WidgetSessionIDInfor sessionIDInfor, String range);

    Object resolveVariable(WidgetSessionIDInfor sessionIDInfor, ColumnRowRange range, CalculatorProvider parent);

    PageSetProvider generateNewPageSet(Map<String, Object> parameterMap, WidgetSessionIDInfor sessionIDInfor);

    PageSetProvider generateCachedPageset(FormElementCaseResultProvider result);

    /**
     * Takes the same arguments as toHtmlTag; only toHtmlTag declares a checked Exception, so only
     * its callers must handle one.
     */
    void toJsonTag(int pageIndex, HttpServletRequest req, TemplateSessionIDInfo sessionIDInfo, PrintWriter writer, String reportId, PageSetProvider pageSet);

    void toHtmlTag(int pageIndex, HttpServletRequest req, TemplateSessionIDInfo sessionIDInfo, PrintWriter writer, String reportId, PageSetProvider pageSet) throws Exception;

    void writeStyleXML(XMLPrintWriter writer);

    void readStyleXML(XMLableReader reader);

    BufferedImage toImage(Calculator cal, int width, int height);

    /**
     * Overload of toImage that also takes the parameter map and a boolean passed as isTransdent.
     */
    BufferedImage toImage(Calculator cal, int width, int height, Map<String, Object> parameterMap, boolean isTransdent);

    String[] dependenceBlocks();

    String[] dependence(CalculatorProvider calculator);

    void asFormElementCase(PageSetProvider pages);

    FormElementCaseProvider generateElementFromImage(Widget widget, int maxWidth, int maxHeight, BufferedImage image);

    void convertCellElementDictionary(Map dic);
}
