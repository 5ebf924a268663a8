/*
 * Starts the report fill-in module on top of the base module. It adds two write services and two
 * client script files to what the base module supplies. `start` runs the base startup and then
 * `init`, which registers the following in order: a result actor, an auto-submit action provider,
 * an XML attribute target, marked classes, the JSON cell-build chains, and finally a script
 * resource when AMD loading is supported. All of these registrations go into global factories and
 * pools keyed by string names or enum pairs.
 */
package com.fr.write.module;

import com.fr.base.entity.AMDConstants;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.extension.AttributeTargetPool;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.WClassSubmiter;
import com.fr.report.write.web.action.WriteAutoSubmitAction;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.Service;
import com.fr.web.core.actions.FrWriteService;
import com.fr.web.core.actions.CustomEventAction;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.core.reserve.FormatActionFactory;
import com.fr.web.output.json.JSONOutlet;
import com.fr.web.output.json.cell.CellColRowBuildAction;
import com.fr.web.output.json.cell.CellNameHyperlinkGroupBuildAction;
import com.fr.web.output.json.cell.CellStyleBuildAction;
import com.fr.web.output.json.cell.JSONCellOutletFactory;
import com.fr.write.cal.WB;
import com.fr.write.web.output.json.cell.CellStateBuildAction;
import com.fr.write.web.output.json.cell.CellWidgetBuildAction;
import com.fr.write.web.output.json.cell.WriteCellValueBuildAction;
import com.fr.write.web.output.json.cell.WriteCellValueBuildV1Action;

/**
 * 填报模块的启动类
 */
public class WriteModule extends BaseModule {
  @Override
  public Service[] service4Register() {
    // The write services are appended after the base module's services, so the base services keep
    // their order at the front of the array.
    return ArrayUtils.addAll(super.service4Register(), new Service[]{new FrWriteService(), new CustomEventAction()});
  }

  @Override
  public void start() {
    // The base startup runs before any write-specific registration, so `init` always runs after it
    // when reached through `start`.
    super.start();

    init();
  }

  public void init() {
    //填报结果
    ActorFactory.registerActor("write", new WriteActor());
    //注册自动提交动作
    FormatActionFactory.registerActionProvider("submit", WriteAutoSubmitAction.class);
    //xml tag的解析
    this.registerXML4Write();
    //填报相关类注册
    this.registerData4Write();
    //json生成时单元格的构建动作
    this.registerJsonOutletCellBuild();
    //系统结束启动做的事
    startFinish();
  }

  private void registerJsonOutletCellBuild() {
    // Both chains list the same six build steps in the same order and differ only in the value
    // step. The image-URL chain uses the V1 value action in place of the original one.
    Class[] originalActions = new Class[]{
            CellColRowBuildAction.class,
            WriteCellValueBuildAction.class,
            CellStyleBuildAction.class,
            CellNameHyperlinkGroupBuildAction.class,
            CellWidgetBuildAction.class,
            CellStateBuildAction.class};
    Class[] imageUrlActions = new Class[]{
            CellColRowBuildAction.class,
            WriteCellValueBuildV1Action.class,
            CellStyleBuildAction.class,
            CellNameHyperlinkGroupBuildAction.class,
            CellWidgetBuildAction.class,
            CellStateBuildAction.class};
    // Each chain is registered under the Write outlet type, keyed by API version, so a writer
    // asking for ORIGINAL or IMAGE_URL gets its own ordered action list.
    JSONCellOutletFactory.registerBuildActions(JSONOutlet.JsonOutletType.Write, JSONOutlet.ApiVersion.ORIGINAL, originalActions);
    JSONCellOutletFactory.registerBuildActions(JSONOutlet.JsonOutletType.Write, JSONOutlet.ApiVersion.IMAGE_URL, imageUrlActions);
  }

  public void startFinish() {
    // The panel script is registered as the named resource "fr.write.js" only when AMD loading is
    // supported. The same script path is also returned by `getFiles4WebClient`.
    if (AMDConstants.isSupportAMD()) {
      StableFactory.registerJavaScriptFiles(this, new ResourceRegister("fr.write.js") {
        @Override
        public String[] filePaths() {
          return new String[]{
                  "/com/fr/write/web/js/panel.write.js"
          };
        }
      });
    }
  }

  @Override
  public String[] getFiles4WebClient() {
    return ArrayUtils.addAll(super.getFiles4WebClient(), new String[]{
            "/com/fr/web/core/js/hScrollPane.js",
            "/com/fr/write/web/js/panel.write.js"
    });
  }

  /**
   * 注册用于填报的XML标签
   */
  private void registerXML4Write() {
    //填报XML
    AttributeTargetPool.registerAttributeTarget("ReportWriteAttr", ReportWriteAttr.class);
  }

  /**
   * 注册填报相关的类
   */
  private void registerData4Write() {
    // Each class is registered under a key equal to its simple class name. Lookups elsewhere by
    // these strings therefore resolve to these classes.
    StableFactory.registerMarkedClass("WB", WB.class);
    StableFactory.registerMarkedClass("WebWriteByPageReportCase", WebWriteByPageReportCase.class);

    StableFactory.registerMarkedClass("BuiltInSQLSubmiter", BuiltInSQLSubmiter.class);
    StableFactory.registerMarkedClass("WClassSubmiter", WClassSubmiter.class);
  }

  /**
   * 获取模块的国际化名字
   */
  public String getInterNationalName() {
    // The display name is looked up by resource key, so the text returned depends on the current
    // locale.
    return Inter.getLocText("Fine-Engine_Report_Write_Module");
  }
}
