/*
 * Renders cells of an editable report as HTML for fill-in pages, building on the editable cell
 * writer by adding attributes and classes to the shared `resTag`. The flag `showEditorAsWidget` is
 * copied from the report case by `setShowWidgetAttr` and stays false until that call. It decides
 * whether editors are drawn directly inside the cell, and that choice changes widget sizing,
 * wrapper skipping, text output and vertical-text handling. Widget configuration JSON is either
 * written inline on the tag or stored in the WB DOM optimizer, keyed by the tag's id. Cells are
 * cast to `WriteCellElement` throughout, so they must be of that type.
 */
package com.fr.write.web.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.js.HyperlinkUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.EditableCellWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;
import com.fr.write.cal.WB;

/**
 * 填报专用的类
 */
public class WriteCellWriter extends EditableCellWriter {
  // 是否直接将编辑控件显示在单元格中
  private boolean showEditorAsWidget = false;

  public WriteCellWriter(Repository repo, int reportIndex,
                         CalculatableReport elementCasePane) {
    super(repo, reportIndex, elementCasePane);
  }

  /**
   * 构造函数
   *
   * @param repo_
   * @param s_index
   * @param settingsProvider
   * @param rp
   */
  public WriteCellWriter(Repository repo_, int s_index,
                         ReportSettingsProvider settingsProvider, CalculatableReport rp) {
    super(repo_, s_index, settingsProvider, rp);
  }

  // 生成单元格位置属性，格式为 行列-报表序号，多个之间用'-'连接
  private static String generateTdPositionAttr(ColumnRow[] position,
                                               int reportIndex) {
    // The result joins "position-reportIndex" pairs with '-'. For positions p and q in report 2 it
    // gives "p-2-q-2", using each position's string form. An empty array gives an empty string.
    StringBuffer strBuffer = new StringBuffer();
    for (int i = 0; i < position.length; i++) {
      if (i > 0) {
        strBuffer.append('-');
      }
      strBuffer.append(position[i] + "-" + reportIndex);
    }
    return strBuffer.toString();
  }

  /**
   * 如果填报的删除功能生效,给单元格加上标签显示删除线
   */
  @Override
  protected boolean isVisible(HtmlWriteCellBox box) {
    // A deleted cell gets the "del" class and counts as not visible. Because
    // `shouldDrawBackground` also calls this method, the class is added on each call.
    if (((WriteCellElement) box.getCell()).isDel()) {
      resTag.cls("del");
      return false;
    }
    return super.isVisible(box);
  }

  // 不可见（如已删除）的单元格不绘制背景
  @Override
  protected boolean shouldDrawBackground(HtmlWriteCellBox box) {
    return isVisible(box);
  }

  /**
   * 得到显示的值
   * <p>
   * 预览内容时，有表现形式的单元格显示表现后的值
   *
   * @param cell     当前单元格
   * @param origin   原始数据
   * @return 显示的值
   */
  @Override
  protected Object getDisplayValue(CellElement cell, Object origin) {
    // The presented value replaces the original only when preview content is on and the cell has a
    // present. Otherwise the base class formats `origin`.
    return cellGUIAttr.isPreviewContent() && ((WriteCellElement) cell).getPresent() != null ?
        //有表现形式时直接显示表现后的内容
        ((WriteCellElement) cell).getShowValue() :
        super.getDisplayValue(cell, origin);
  }

  /**
   * 获取单元格上的控件
   *
   * @param cell 当前单元格
   * @return 单元格的控件
   */
  @Override
  protected Widget getWidgetOfCell(CellElement cell) {
    return ((WriteCellElement) cell).getWidget();
  }

  /**
   * 处理控件，添加控件js提交标记，以及其属性
   *
   * @param wrc       工具类
   * @param cell      当前单元格
   * @param widget    单元格的控件
   * @param hierValue 单元格的值
   * @param position  单元格位置
   * @param ca        计算器
   */
  @Override
  protected void processWidget(WebReportCase wrc, CellElement cell,
                               Widget widget, Object hierValue, ColumnRow position,
                               Calculator ca) {
    //大控件
    if (showEditorAsWidget && widget.isEditor()) {
      //大控件的宽度：单元格宽度减去左右边框宽度的一半
      resTag.attr("widgetWidth", cellWidth - (BaseUtils.getBorderWidth(cell.getStyle().getBorderLeft()) + BaseUtils.getBorderWidth(cell.getStyle().getBorderRight()) + 1) / 2 + "");
      //大控件的高度：单元格高度减去上下边框宽度的一半
      resTag.attr("widgetHeight", cellHeight - (BaseUtils.getBorderWidth(cell.getStyle().getBorderTop()) + BaseUtils.getBorderWidth(cell.getStyle().getBorderBottom()) + 1) / 2 + "");
    } else {
      // Without an in-cell editor the widget takes the full cell width and one pixel less than the
      // height. In the branch above, a width of 80 with 1-pixel left and right borders gives 80 -
      // (1+1+1)/2 = 79, because of integer division.
      resTag.attr("widgetWidth", cellWidth + "");
      resTag.attr("widgetHeight", cellHeight - 1 + "");
    }
    //控件的left, right
    resTag.css("padding-left", "0");
    // Zero horizontal padding keeps the widget from exceeding the width computed above.
    resTag.css("padding-right", "0");

    try {
      // The JSON config is built from the widget as given, before any NameWidget is resolved
      // below, so `controlConfig` describes the named reference.
      JSONObject wjo = widget2ConfigWithJSONStyle(widget, hierValue, position, cell, reportIndex, null, ca);
      if (showEditorAsWidget && widget.isEditor()) {
        // In-cell editors are flagged so the client treats the widget as editable in place.
        wjo.put("isEditable", true);
      }
      String controlConfig = wjo.toString();
      // Only the editor checks inside `addEditAttr2Tag` see the resolved predefined widget; the
      // config string stays unchanged.
      widget = (widget instanceof NameWidget)
          // NameWidget只引用了预定义控件的名字，这时需要查询一下原控件
          ? WidgetManager.getProviderInstance().getWidgetConfig(((NameWidget) widget).getName()).toWidget()
          : widget;

      addEditAttr2Tag(wrc, widget, controlConfig, cell);
      addHasAttr(wjo);
    } catch (JSONException e) {
      // On JSON failure the error is logged and the tag keeps only the size and padding set above,
      // without widget attributes.
      FineLoggerFactory.getLogger().error(e.getMessage(), e);
    }
  }

  /**
   * A cell without a widget has any configuration stored under its tag id removed from the DOM
   * optimizer. This assumes the report case wraps a WB.
   */
  @Override
  protected void processNoneWidget(WebReportCase wrc, CellElement cell,
                                   Object hierValue, ColumnRow position, Calculator ca) {
    ((WB) wrc.getPackee()).getDomOptimizer().removeConfig(resTag.getAttr("id"));
  }

  protected void addEditAttr2Tag(WebReportCase wrc, Widget widget,
                                 String controlConfig, CellElement cell) {
    // Without a report case or widget, no edit attributes are written at all, including
    // "editable".
    if (wrc == null || widget == null) {
      return;
    }
    // In show-widgets mode the full config goes inline on the tag. Otherwise it is stored in the
    // DOM optimizer, and the tag carries only the cell's column-row string as a role.
    if (wrc.isShowWidgets()) {
      //给出属性
      resTag.attr("widget", controlConfig);
      if (widget.isEditor()) {
        //真正显示出控件的单元格
        wrc.setFirstSelectedFlag(resTag);
      }
    } else {
      //属性放到DOM优化器中，这里只放一个行列号标示
      String role = ColumnRow.valueOf(cell.getColumn(), cell.getRow()).toString();
      ((WB) wrc.getPackee()).getDomOptimizer().putConfig(resTag.getAttr("id"), controlConfig);
      if (widget.isEditor()) {
        // Editors get the "editor" role and may become the first selected cell; non-editor widgets
        // get "widget-control" instead.
        resTag.attr("editor", role);
        wrc.setFirstSelectedFlag(resTag);
      } else {
        resTag.attr("widget-control", role);
      }
    }
    //标记控件是否可编辑
    resTag.attr("editable", widget.isEditor() + "");
  }

  private void addHasAttr(JSONObject jo) {
    // Each flag is set only when the config holds the matching key; missing keys leave the
    // attribute absent rather than "false".
    if (jo.has("dependenceMap") || jo.has("dependence")) {
      resTag.attr("hasDependece", "true");
    }
    if (jo.has("watermark")) {
      resTag.attr("hasWatermark", "true");
    }
    if (jo.has("attachment")) {
      resTag.attr("hasAttachment", "true");
    }
  }

  /**
   * 其它一些填报的标记
   *
   * @param box HtmlWriteCellBox对象
   * @param ctx ctx上下文
   */
  @Override
  protected void processOtherAttributes(HtmlWriteCellBox box, Calculator ctx) {
    super.processOtherAttributes(box, ctx);
    WriteCellElement cell = (WriteCellElement) box.getCell();
    ColumnRow position[] = box.getHtmlID();
    // Every cell gets the report index, even when it has no HTML position.
    resTag.attr("idx", reportIndex + "");
    if (position != null) {
      resTag.attr("position", generateTdPositionAttr(position, reportIndex));
    }

    Present present = cell.getPresent();
    if (present != null) {
      //这个单元格是有表现形式的
      resTag.cls("presentable");
      // The present's dependencies are evaluated with the current calculator. They are written as
      // a JSON array only when the list is non-empty.
      String order[] = present.dependence(ctx);

      if (!ArrayUtils.isEmpty(order)) {
        try {
          JSONArray orderArray = new JSONArray(order);
          resTag.attr("presentDep", orderArray.toString());
        } catch (JSONException e) {
          FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
      }
    }
  }

  /**
   * 如果是控件，跳过控件包裹层，不显示单元格的对齐效果
   */
  @Override
  public boolean skipValueWrapper(CellElement cell) {
    // With in-cell editors any widget skips the wrapper; otherwise only widgets that are not
    // editors do.
    if(showEditorAsWidget){
      return getWidgetOfCell(cell) != null;
    }
    return getWidgetOfCell(cell) != null && !getWidgetOfCell(cell).isEditor();
  }

  /**
   * 根据报表设置是否直接显示控件
   */
  @Override
  public void setShowWidgetAttr(WebReportCase wrc) {
    if (wrc != null) {
      // A null report case leaves the flag at its previous value.
      this.showEditorAsWidget = wrc.isShowWidgets();
    }
  }

  /**
   * 值包裹层的高度：单元格高度减去上下边框宽度的一半
   */
  @Override
  public int getHeightOfValueWrapper(CellElement cell) {
    // For a cell height of 20 with top border 1 and bottom border 2, the result is 20 - (1+2+1)/2
    // = 18.
    return cellHeight - (BaseUtils.getBorderWidth(cell.getStyle().getBorderTop()) + BaseUtils.getBorderWidth(cell.getStyle().getBorderBottom()) + 1) / 2;
  }

  /**
   * 如果是大控件，不需要显示value
   */
  @Override
  protected void displayNormalText(CellElement cell, Object obj, Tag tag, int wrapType) {
    Html value = super.getHtmlValue(cell, obj, tag, wrapType);
    // For an in-cell editor, the formatted text goes to "displayValue" unless the cell shows HTML.
    // The value itself is appended only when the cell has a hyperlink group.
    if (showEditorAsWidget && getWidgetOfCell(cell) != null && getWidgetOfCell(cell).isEditor()) {
      //如果不是html显示，则需要将格式化后的结果传给前端
      if (!cellGUIAttr.isShowAsHTML() && value != null) {
        resTag.attr("displayValue", Style.valueToText(obj, cell.getStyle().getFormat()));
      }
      //没有超链时不需要显示value
      if (cell != null && cell.getNameHyperlinkGroup() == null) {
        return;
      }
    }
    // The value is appended only when both the rendered value and the target tag exist.
    if (value != null && tag != null) {
      tag.sub(value);
    }
  }

  @Override
  protected boolean shouldBeDisplayAsVerticalText(CellElement cw, Style defaultStyle, Object showValue) {
    // Text is drawn vertically only when cell content is drawn at all, so a visible in-cell widget
    // suppresses it.
    return shouldDrawContentPic(cw) && super.shouldBeDisplayAsVerticalText(cw, defaultStyle, showValue);
  }

  @Override
  protected Tag dealWithHyperlinkGroup(CellElement cell, Tag valueDiv) throws JSONException {
    Tag aTag = super.dealWithHyperlinkGroup(cell, valueDiv);
    NameJavaScriptGroup jsGroup = cell.getNameHyperlinkGroup();
    // Clicks first stop editing, then evaluate the hyperlink script stored in the "link"
    // attribute. This applies only to a non-empty hyperlink group.
    if (jsGroup != null && jsGroup.size() > 0) {
      aTag.attr("onclick", "_g().stopEditing(),eval($(this).attr('link'))");
      aTag.attr("link", "FR.doHyperlink(event||window.event, " + HyperlinkUtils.writeJSLinkContent(jsGroup, this.repo) + ", true)");
    }
    return aTag;
  }

  // 控件直接显示且可见时，不绘制单元格内容
  private boolean shouldDrawContentPic(CellElement cell) {
    Widget widget = getWidgetOfCell(cell);
    // Content is drawn unless in-cell editors are on and the cell has a visible widget.
    return !showEditorAsWidget || widget == null || !widget.isVisible();
  }


}
