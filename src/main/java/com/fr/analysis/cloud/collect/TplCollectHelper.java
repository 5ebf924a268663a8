/*
 * Collects statistics about a report or form template: its widget count, frozen rows or columns,
 * hidden cells, formula kinds, dictionary use, embedded image bytes and the JavaScript APIs its
 * scripts name. getPoly queries the previous day's execution records for one template and counts
 * them into range buckets. The bucket list is parsed by createCondition from configuration, with
 * the SECTION text passed as the fallback argument. setPoly then copies the first row of that
 * model into a map under fixed keys. Its column positions 0 to 14 assume the buckets arrive in
 * SECTION's order, five consume, five memory, then five sqlTime. All members are static and no
 * state is kept between calls.
 */
package com.fr.analysis.cloud.collect;

import com.fr.analysis.cloud.DateUtils;
import com.fr.analysis.cloud.bean.ColumnInfo;
import com.fr.analysis.cloud.data.SimpleMemCachedDataModel;
import com.fr.base.io.XMLReadHelper;
import com.fr.decision.log.ExecuteMessage;
import com.fr.form.main.Form;
import com.fr.form.main.WidgetGatherAdapter;
import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.tree.LayerConfig;
import com.fr.general.CloudCenter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.intelli.record.MetricRegistry;
import com.fr.invoke.Reflect;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportPageAttrProvider;
import com.fr.parser.FunctionCall;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.func.SimpleColumnFunc;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.script.Function;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import javax.xml.stream.XMLStreamException;
import com.fr.workspace.WorkContext;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TplCollectHelper {

    /**
     * Map keys written by setPoly; they match the "name" values in SECTION, which getPoly uses as
     * column aliases.
     */
    private static final String EXECUTE_0 = "execute0";
    private static final String EXECUTE_1 = "execute1";
    private static final String EXECUTE_2 = "execute2";
    private static final String EXECUTE_3 = "execute3";
    private static final String EXECUTE_4 = "execute4";

    private static final String MEMORY_0 = "mem0";
    private static final String MEMORY_1 = "mem1";
    private static final String MEMORY_2 = "mem2";
    private static final String MEMORY_3 = "mem3";
    private static final String MEMORY_4 = "mem4";

    private static final String SQL_0 = "sql0";
    private static final String SQL_1 = "sql1";
    private static final String SQL_2 = "sql2";
    private static final String SQL_3 = "sql3";
    private static final String SQL_4 = "sql4";

    private static final String TIME = "time";

    /**
     * Default bucket list as JSON, in three groups of five over consume, memory and sqlTime.
     * getPoly applies each entry as start <= value < end, so a record with consume 3500 is counted
     * in execute1 (2000 <= 3500 < 5000). The last entry of each group has no end.
     */
    private static final String SECTION = "[{\"column\":\"consume\",\"name\":\"execute0\",\"start\":0,\"end\":2000},"
            + "{\"column\":\"consume\",\"name\":\"execute1\",\"start\":2000,\"end\":5000},"
            + "{\"column\":\"consume\",\"name\":\"execute2\",\"start\":5000,\"end\":30000},"
            + "{\"column\":\"consume\",\"name\":\"execute3\",\"start\":30000,\"end\":60000},"
            + "{\"column\":\"consume\",\"name\":\"execute4\",\"start\":60000},"
            + "{\"column\":\"memory\",\"name\":\"mem0\",\"start\":0,\"end\":1048576},"
            + "{\"column\":\"memory\",\"name\":\"mem1\",\"start\":1048576,\"end\":104857600},"
            + "{\"column\":\"memory\",\"name\":\"mem2\",\"start\":104857600,\"end\":536870912},"
            + "{\"column\":\"memory\",\"name\":\"mem3\",\"start\":536870912,\"end\":1073741824},"
            + "{\"column\":\"memory\",\"name\":\"mem4\",\"start\":1073741824},"
            + "{\"column\":\"sqlTime\",\"name\":\"sql0\",\"start\":0,\"end\":2000},"
            + "{\"column\":\"sqlTime\",\"name\":\"sql1\",\"start\":2000,\"end\":5000},"
            + "{\"column\":\"sqlTime\",\"name\":\"sql2\",\"start\":5000,\"end\":30000},"
            + "{\"column\":\"sqlTime\",\"name\":\"sql3\",\"start\":30000,\"end\":60000},"
            + "{\"column\":\"sqlTime\",\"name\":\"sql4\",\"start\":60000}]";

    /**
     * Compared against upper-cased formula content, so "=sql(" and "=Value(" match as well.
     */
    private static final String SQL = "=SQL";
    private static final String VALUE = "=VALUE";
    /**
     * Separator appended after each API name in getJSAPI, for example "FR.ajax;contentPane.on;".
     */
    private static final String COMMA = ";";

    private static final int BUFFER = 1024;

    /**
     * Matched as plain substrings, so "contentPane.on" also matches any text containing it, such
     * as "contentPane.onLoad".
     */
    private static final String[] JS_APIS = new String[] {
            "FR.ajax", "FR.closeDialog", "FR.doHyperlinkByGet", "FR.doHyperlinkByPost", "FR.doURLPrint", "FR.$.isArray",
            "FR.isEmpty", "FR.jsonDecode", "FR.jsonEncode", "FR.showDialog", "FR.remoteEvaluate",

            "FS.Trans.signOut",
            "FS.tabPane.closeActiveTab",
            "FS.tabPane.addItem",
            "contentPane.parameterEl",

            "contentPane.curLGP", "contentPane.currentPageIndex", "contentPane.reportTotalPage", "contentPane.zoom",
            "contentPane.appendReportRC", "contentPane.deleteReportRC", "contentPane.deleteRows",

            "contentPane.emailReport",

            "contentPane.exportReportToExcel", "contentPane.exportReportToImage", "contentPane.exportReportToPDF",
            "contentPane.exportReportToWord",

            "contentPane.fireEvent", "contentPane.flashPrint", "contentPane.getWidgetByName", "contentPane.getCellValue",

            "contentPane.gotoFirstPage", "contentPane.gotoLastPage", "contentPane.gotoPreviousPage",
            "contentPane.gotoNextPage", "contentPane.gotoPage", "contentPane.importExcelData",

            "contentPane.on", "contentPane.pdfPrint", "contentPane.printPreview", "contentPane.pageSetup",
            "contentPane.scale", "contentPane.setCellValue", "contentPane.verifyReport", "contentPane.writeReport",
            "contentPane.verifyAndWriteReport",

            "contentPane.stash",

            "contentPane.refreshAllSheets", "contentPane.loadSheetByIndex", "contentPane.loadSheetByName" };

    /**
     * 获取模板中控件数量
     * 
     * @param form 模板
     * @return 控件数量
     */
    public static int getWidgetSize(Form form) {
        // The list serves only for counting: size() is every widget the traversal hands to
        // dealWith, with dealWithAllCards answering true.
        final List<Widget> widgets = new ArrayList<Widget>();
        // 遍历模板上全部的控件
        Form.traversalWidget(form.getContainer(), new WidgetGatherAdapter() {
            @Override
            public boolean dealWithAllCards() {
                return true;
            }

            @Override
            public void dealWith(Widget widget) {
                widgets.add(widget);
            }
        }, Widget.class);

        return widgets.size();
    }

    /**
     * 设置指标内容
     * 
     * @param model 指标模型
     * @param map 映射
     */
    public static void setPoly(DataModel model, Map<String, Object> map) {
        try {
            // With no rows the map is left untouched, so callers see no keys at all rather than
            // zeros.
            if (model.getRowCount() > 0) {
                // Column indexes follow the order of the bucket list built in getPoly; if
                // configuration reorders or shortens that list, these keys read the wrong buckets
                // or fail.
                map.put(EXECUTE_0, getValue(model, 0, 0));
                map.put(EXECUTE_1, getValue(model, 0, 1));
                map.put(EXECUTE_2, getValue(model, 0, 2));
                map.put(EXECUTE_3, getValue(model, 0, 3));
                map.put(EXECUTE_4, getValue(model, 0, 4));

                map.put(MEMORY_0, getValue(model, 0, 5));
                map.put(MEMORY_1, getValue(model, 0, 6));
                map.put(MEMORY_2, getValue(model, 0, 7));
                map.put(MEMORY_3, getValue(model, 0, 8));
                map.put(MEMORY_4, getValue(model, 0, 9));

                map.put(SQL_0, getValue(model, 0, 10));
                map.put(SQL_1, getValue(model, 0, 11));
                map.put(SQL_2, getValue(model, 0, 12));
                map.put(SQL_3, getValue(model, 0, 13));
                map.put(SQL_4, getValue(model, 0, 14));
            }
        } catch (TableDataException e) {
            // If a read fails partway, the keys already put stay in the map and the rest are
            // missing.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 取得整型指标
     * 
     * @param model 指标模型
     * @param row 行
     * @param colum 列
     * @return 指标值
     */
    private static long getValue(DataModel model, int row, int colum) throws TableDataException {
        // Null, empty text and unparsable text all become 0. Numeric text is parsed as a double
        // and truncated toward zero, so "12.7" gives 12 and "-3.9" gives -3.
        Object obj = model.getValueAt(row, colum);
        if (obj == null) {
            return 0;
        }
        String value = String.valueOf(obj);
        if (StringUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return (long) (Double.parseDouble(value));
        } catch (NumberFormatException ignore) {
            return 0;
        }
    }

    /**
     * 模板冻结类型
     * 
     * @param tpl 模板
     * @return 冻结类型
     */
    public static boolean isUseFrozen(ElementCase tpl) {
        ReportPageAttrProvider reportPageAttr = tpl.getReportPageAttr();
        // True when either frozen columns or frozen rows are enabled in the page attributes.
        return reportPageAttr.isUsePageFrozenColumn() || reportPageAttr.isUsePageFrozenRow();
    }

    /**
     * 是否是聚合/高级聚合运算
     * 
     * @param formulaProvider 公式内容
     * @return 运算类型
     */
    public static boolean isComplexFormula(FormulaProvider formulaProvider) {
        try {
            // Checked first because SQL and VALUE calls count as complex without parsing; null
            // content throws here and ends in the catch, giving false.
            if (isSqlOrValueFormula(formulaProvider)) {
                // =SQL和=VALUE开头的公式认为是高级聚合运算
                return true;
            }

            String content = formulaProvider.getContent();

            // Only the top-level expression is read through reflection, so a nested call such as
            // =1+SUM(A1) is not a FunctionCall here and gives false.
            Object result =
                    Reflect.on(Calculator.createCalculator().parse(content)).field("conditionalExpression").get();
            if (result instanceof FunctionCall) {
                // 通过反射取出函数名，再按函数类型判断
                String functionName = Reflect.on(result).field("name").get();
                // A name the calculator cannot resolve gives false; otherwise only functions of
                // type HA count as complex.
                Function function = Calculator.createCalculator().resolveMethod(functionName);
                if (function == null) {
                    return false;
                }
                return function.getType() == Function.HA;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 是否以=SQL和=VALUE开头
     * 
     * @param formualProvider 公式内容
     * @return 公式类型
     */
    private static boolean isSqlOrValueFormula(FormulaProvider formualProvider) {
        String content = formualProvider.getContent();
        return content.toUpperCase().startsWith(SQL) || content.toUpperCase().startsWith(VALUE);
    }

    /**
     * 从报表服务器中获取执行的指标
     * 
     * @param deployId 模板ID
     * @return 指标数据
     */
    public static DataModel getPoly(String deployId) {
        try {
            // Bucket definitions are read first; a JSON parse failure lands in the catch below and
            // yields the empty model.
            List<ColumnInfo> columnInfos = createCondition();
            // 查询前一天该模板的执行记录
            QueryCondition queryCondition = QueryFactory.create();
            // The time window is [start of previous day, end of previous day), limited to records
            // whose reportId equals deployId.
            queryCondition.addRestriction(RestrictionFactory.and(
                    RestrictionFactory.gte(TIME, DateUtils.getPrevDayFirst().getTime()),
                    RestrictionFactory.lt(TIME, DateUtils.getPrevDayLast().getTime()),
                    RestrictionFactory.eq("reportId", deployId)));

            List<DataColumn> dataColumns = new ArrayList<DataColumn>();
            for (ColumnInfo columnInfo : columnInfos) {
                // Each bucket becomes one COUNT column restricted to [start, end) on its own
                // column and aliased with its name, so the result is one row of counts.
                DataColumn dataColumn = new DataColumn(columnInfo.getColumn(), null, SimpleColumnFunc.COUNT);
                dataColumn.setRestriction(RestrictionFactory.and(
                        RestrictionFactory.gte(columnInfo.getColumn(), columnInfo.getStart()),
                        RestrictionFactory.lt(columnInfo.getColumn(), columnInfo.getEnd())
                ));
                dataColumn.setAlias(columnInfo.getName());
                dataColumns.add(dataColumn);
            }


            return new SimpleMemCachedDataModel(MetricRegistry.getMetric().findWithMetaData(ExecuteMessage.class, queryCondition, dataColumns));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // On any failure the caller gets the empty model, which setPoly treats as having no
            // rows to copy.
            return DataModel.EMPTY_DATAMODEL;
        }
    }

    /**
     * 创建filter
     *
     * @return filter
     * @throws IOException 分段配置解析失败
     */
    private static List<ColumnInfo> createCondition() throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        // The section JSON comes from CloudCenter under the key cloud.analysis.tpl.section, with
        // SECTION passed as the second argument.
        String section = CloudCenter.getInstance().acquireUrlByKind("cloud.analysis.tpl.section", SECTION);
        // The TypeReference keeps the generic element type so each JSON object becomes a
        // ColumnInfo, not a map.
        List<ColumnInfo> columnInfos = objectMapper.readValue(section, new TypeReference<List<ColumnInfo>>() {
        });
        return columnInfos;
    }

    /**
     * 将要保存的单元格是否是隐藏状态
     *
     * @param templateCellElement 要保存的单元格
     * @param col                 所在列
     * @param row                 所在行
     * @return 是否隐藏
     */
    public static boolean isHide(TemplateCellElement templateCellElement, int col, int row) {
        // A position is hidden when it lies below or to the right of the cell's own origin. For
        // example, a cell at row 2, column 3 reports row 4, column 3 as hidden, but row 2, column
        // 3 itself as not hidden.
        return row > templateCellElement.getRow() || col > templateCellElement.getColumn();
    }

    /**
     * 图片的大小
     * @param root 模板路径
     * @return 大小
     */
    public static long imageSize(String root) {
        // Stays 0 when the template has no IM elements or reading fails.
        long scale = 0L;
        try {
            InputStream in = WorkContext.getWorkResource().openStream(root);
            XMLableReader reader = XMLReadHelper.createXMLableReader(in, "UTF-8");
            final ArrayList<Long> list = new ArrayList<Long>();
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader) {
                    // Only child nodes tagged IM are counted; their text is measured in bytes
                    // using the platform default charset.
                    if (reader.isChildNode() && reader.getTagName().equals("IM")) {
                        byte[] bytes = reader.getElementValue().getBytes();
                        list.add((long) bytes.length);
                    }
                }
            });

            reader.close();
            // The sizes are summed only after the whole document has been read and both streams
            // have been closed.
            in.close();

            for (long i : list) {
                scale += i;
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } catch (XMLStreamException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return scale;
    }

    /**
     * 获取js脚本使用的API
     * 
     * @param builder 结果
     * @param script 脚本文件路径
     * @param code 语法
     */
    public static void getJSAPI(StringBuilder builder, String script, String code) {
        // A script path takes precedence; inline code is scanned only when the path is null, and
        // nothing is appended when both are null.
        if (script != null) {
            FileInputStream fis = null;
            BufferedReader in = null;
            try {
                fis = new FileInputStream(script);
                in = new BufferedReader(new InputStreamReader(fis), BUFFER);
                String line = null;
                while ((line = in.readLine()) != null) {
                    // Every API is tested against every line, so an API used on three lines is
                    // appended three times.
                    for (String JS_API : JS_APIS) {
                        if (line.contains(JS_API)) {
                            builder.append(JS_API + COMMA);
                        }
                    }
                }
            } catch (IOException e) {
                // A missing or unreadable file is only logged as a warning; names found before the
                // failure stay in the builder.
                FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        } else if (code != null) {
            // Inline code is checked as one string, so each matching API is appended at most once.
            for (String JS_API : JS_APIS) {
                if (code.contains(JS_API)) {
                    builder.append(JS_API + COMMA);
                }
            }
        }
    }

    /**
     * 是否使用数据字典
     *
     * @param widget 控件
     * @return 是否使用
     */
    public static boolean isUseDictionary(Widget widget) {
        try {
            // A dictionary set directly on the widget is enough; tree editors are checked next
            // because their dictionaries sit on individual layers.
            if (widget instanceof DictionaryContainer && ((DictionaryContainer)widget).getDictionary() != null) {
                return true;
            }
            if (widget instanceof TreeEditor) {
                List<LayerConfig> layerConfigs = ((TreeEditor)widget).getLayerConfigs();
                if (layerConfigs != null) {
                    // Returns on the first layer that has a dictionary; a null layer list counts
                    // as none.
                    for (LayerConfig layerConfig : layerConfigs) {
                        if (layerConfig.getDictionary() != null) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and reported as "no dictionary" rather than thrown.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return false;
    }
}
