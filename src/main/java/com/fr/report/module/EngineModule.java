/*
 * Boots the report engine. start() sets the build file path and starts the dependent modules by
 * class name in a fixed order. Between the page and view modules it registers the form data
 * classes. It then installs the privilege filter, value converter, XML tokenizer and writer
 * finder, session filter parameters, marked classes and JSON cell build actions, and last
 * registers the script and style bundles. Service, weblet-creator and web-client file arrays are
 * built by appending this module's entries after the superclass's. Plugin script and style paths
 * are gathered from ExtraReportClassManager handlers into insertion-ordered sets, which drops
 * duplicates.
 */
package com.fr.report.module;

import com.fr.base.entity.AMDConstants;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.ModuleContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.module.BaseModule;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.FormContentWriter;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.mobile.preview.MobilePreviewService;
import com.fr.page.ArrayPageSet;
import com.fr.page.ClippedECPage;
import com.fr.page.PageXmlOperator;
import com.fr.page.PaperSetting;
import com.fr.page.PolyReportPageGenerator;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageAttr;
import com.fr.page.SheetPage;
import com.fr.page.SinglePagePrintable;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.web.style.CustomStyleFilePathManager;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraReportClassManagerProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.background.BackgroundImageTransfer;
import com.fr.web.core.actions.WidgetDispatchService;
import com.fr.web.core.actions.FrUtilsDispatcher;
import com.fr.web.core.actions.RegisterInfoRedirectService;
import com.fr.web.core.actions.PdfPrintService;
import com.fr.web.core.actions.JsLogService;
import com.fr.web.core.actions.FlashPrintService;
import com.fr.web.core.actions.RegisterRedirectService;
import com.fr.web.core.actions.PrinterOffsetService;
import com.fr.web.core.actions.DbCommitOP;
import com.fr.web.core.actions.PrintActionService;
import com.fr.web.core.actions.EcpDispatchAction;
import com.fr.web.core.actions.AppServerService;
import com.fr.web.core.actions.FrLogAction;
import com.fr.web.core.actions.CopyrightService;
import com.fr.web.core.actions.DialogService;
import com.fr.web.core.actions.WatermarkService;
import com.fr.web.core.actions.FineAppletService;
import com.fr.web.core.reserve.ExportService;
import com.fr.web.output.json.JSONOutlet;
import com.fr.web.output.json.cell.CellColRowBuildAction;
import com.fr.web.output.json.cell.CellNameHyperlinkGroupBuildAction;
import com.fr.web.output.json.cell.CellStyleBuildAction;
import com.fr.web.output.json.cell.JSONCellOutletFactory;
import com.fr.web.output.json.cell.PageCellValueBuildAction;
import com.fr.web.reportlet.ClassGroupReportletCreator;
import com.fr.web.reportlet.ClassReportletCreator;
import com.fr.web.reportlet.GroupReportletCreator;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.web.reportlet.ReportletCreator;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.xml.ReportXMLUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class EngineModule extends BaseModule {

	/**
	 * Build file name handed to GeneralUtils.setBuildPath, both in start() and after each
	 * environment change.
	 */
	private static final String BUILD_FILE_PATH = "report_build.txt";
	
	// Re-apply the build file path whenever the environment changes
	static{
		// The listener is added during class initialization, so it is in place before any
		// instance's start() runs.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				GeneralUtils.setBuildPath(BUILD_FILE_PATH);
			}
		});
		
	}

	@Override
	public final void start() {
		super.start();
		// Set directly as well, because the listener only fires on a later environment change, not
		// at start.
		GeneralUtils.setBuildPath(BUILD_FILE_PATH);
		ModuleContext.startModule("com.fr.form.module.FormModule");
		ModuleContext.startModule("com.fr.chart.module.ChartModule");
        ModuleContext.startModule("com.fr.page.module.PageModule");
        // The form data classes are registered after PageModule starts and before ViewModule
        // starts, so modules started after this line can already look them up.
        registerData4Form();
        ModuleContext.startModule("com.fr.view.module.ViewModule");

		ModuleContext.startModule("com.fr.write.module.WriteModule");
		ModuleContext.startModule("com.fr.report.enhancement.engine.write.module.WriteEnhanceModule");

		
        PrivilegeFilterRegister.registPrivilegeFilter(PrivilegeManager.getProviderInstance().getPrivilegeFilter());
		
		// The converter comes from valueConverter(), a public overridable method. start() itself
		// is final, so subclasses change behaviour only through these factory methods.
		CalculatorProviderContext.setValueConverter(this.valueConverter());

		// These are static fields, so whichever module assigns them last decides the global
		// tokenizer and writer finder.
		GeneralXMLTools.Object_Tokenizer = this.startXMLReadObjectTokenizer();
		GeneralXMLTools.Object_XML_Writer_Finder = this.startObjectXMLWriterFinder();
		
		// filterParameters4BaseSession returns an empty array here, so nothing is added unless a
		// subclass overrides it.
		BaseSessionFilterParameterManager.putFilterParameters(this.filterParameters4BaseSession());
	
		registerMarkedClass();
	
		registerJsonOutletCellBuild();
		
		// Runs after every other registration. Its ResourceRegister bodies compute their paths
		// inside filePaths(), so plugin handlers are read when the paths are requested, not when
		// the bundle is registered.
		startFinish();
	}

	private void registerJsonOutletCellBuild() {

		// The actions are passed to the factory in this array order.
		Class[] cs = new Class[]{CellColRowBuildAction.class, PageCellValueBuildAction.class, CellStyleBuildAction.class,
				CellNameHyperlinkGroupBuildAction.class};

		// Applies only to page-type JSON output under the ORIGINAL API version; other outlet types
		// or versions get none of these actions from here.
		JSONCellOutletFactory.registerBuildActions(JSONOutlet.JsonOutletType.Page, JSONOutlet.ApiVersion.ORIGINAL, cs);
	}

	private void registerMarkedClass() {
		// Each generator is added to the shared "ReportletGenerator" collection rather than bound
		// to a single key, so other modules can add generators alongside it.
		ReportletGenerator[] generators = reportletGenerator4Register();
		for(ReportletGenerator generator : generators){
			StableFactory.registerMarkedObjectToCollection("ReportletGenerator", generator);
		}

		StableFactory.registerMarkedClass("com.fr.base.ContentWriter", FormContentWriter.class);
		registerWidgetClass();
		StableFactory.registerMarkedClass("BackgroundImageDisplayModeProcessor", BackgroundImageTransfer.class);

		StableFactory.registerMarkedClass(ExtraReportClassManagerProvider.XML_TAG, ExtraReportClassManager.class);
		StableFactory.registerMarkedClass("ReportPageAttr", ReportPageAttr.class);
		StableFactory.registerMarkedClass("PaperSetting", PaperSetting.class);
		StableFactory.registerMarkedClass("ReportPage", ReportPage.class);
		StableFactory.registerMarkedClass("ClippedECPage", ClippedECPage.class);
		StableFactory.registerMarkedClass("ArrayPageSet", ArrayPageSet.class);
		StableFactory.registerMarkedClass("SheetPage", SheetPage.class);
		StableFactory.registerMarkedClass("SinglePagePrintable", SinglePagePrintable.class);
		StableFactory.registerMarkedClass("PageXmlOperator", PageXmlOperator.class);
		StableFactory.registerMarkedClass("PolyReportPageGenerator", PolyReportPageGenerator.class);
	}

	private void registerWidgetClass(){
		StableFactory.registerMarkedClass("AppendRowButton", AppendRowButton.class);
		StableFactory.registerMarkedClass("DeleteRowButton", DeleteRowButton.class);
		// The lookup key is "TreeNodeButton", not the class name; code resolving this widget must
		// use that key.
		StableFactory.registerMarkedClass("TreeNodeButton", TreeNodeToggleButton.class);
	}

	@Override
	public Service[] service4Register() {
		// The array and its services are rebuilt on every call, so each call yields fresh service
		// instances appended after the superclass's.
		return ArrayUtils.addAll(super.service4Register(), new Service[]{
				new DbCommitOP(),
				new ExportService(),
		        new FineAppletService(),
		        new PrintActionService(),
		        new PdfPrintService(),
		        new FlashPrintService(),
		        new AppServerService(),
		        new FrUtilsDispatcher(),
		        new PrinterOffsetService(),
		        new FrLogAction(),
		        new DialogService(),
		        new EcpDispatchAction(),
		        new RegisterInfoRedirectService(),
		        new RegisterRedirectService(),
		        new JsLogService(),
		        new WidgetDispatchService(),
		        new WatermarkService(),
				new MobilePreviewService(),
		        new CopyrightService()
		});
	}

	public String getInterNationalName() {
		// Display name is resolved through Inter by key, so it follows the current locale at call
		// time.
		return Inter.getLocText("Fine-Engine_Report_Module");
	}

	@Override
	public WebletCreator[] webletCreator4Register() {
		// The four creator keys are appended after any returned by the superclass.
		return ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
				ReportletCreator.KEY,
				ClassReportletCreator.KEY,
				GroupReportletCreator.KEY,
				ClassGroupReportletCreator.KEY
		});
	}

	public ObjectTokenizer startXMLReadObjectTokenizer() {
		return new ReportXMLUtils.ReportObjectTokenizer();
	}

	public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
		return new ReportXMLUtils.ReportObjectXMLWriterFinder();
	}

	public ValueConverter valueConverter() {
		return new CellElementValueConverter();
	}


	private ReportletGenerator[] reportletGenerator4Register() {
		// Only one generator is registered, the shared NormalReportletGenerator instance.
		return new ReportletGenerator[]{
				NormalReportletGenerator.getInstance(),
		};
	}

	public String[] filterParameters4BaseSession() {
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}
	
	
	public void startFinish(){
		// Without AMD, plugin scripts are bundled under finereport.js; with AMD they move to
		// fr.plugin.js, and the core panel scripts get their own bundle.
		String js = "finereport.js";
		// With AMD support the core scripts go into a separate base bundle
		if(AMDConstants.isSupportAMD()) {
			js = "fr.plugin.js";
			StableFactory.registerJavaScriptFiles(this, new ResourceRegister("fr.base.js") {
				@Override
				public String[] filePaths() {
					return new String[]{
							"/com/fr/web/core/js/panel.progress.js",
							"/com/fr/web/core/js/panel.frozen.js",
							"/com/fr/web/core/js/panel.extend.js",
							"/com/fr/web/core/js/panel.core.js",
							"/com/fr/web/core/js/panel.message.js",
							"/com/fr/web/core/js/print.js",
							"/com/fr/web/core/js/watermark.js",
							"/com/fr/web/core/js/deployJava.js",
							"/com/fr/web/core/js/panel.bridge.js",
							"/com/fr/web/core/js/copyright.js",
							"/com/fr/web/core/js/ajax.event.js"
					};
				}
			});
		}
		
		StableFactory.registerJavaScriptFiles(this, new ResourceRegister(js) {
			@Override
			public String[] filePaths() {
				// This bundle holds only plugin-handler paths; the core scripts come from
				// getFiles4WebClient or, under AMD, the fr.base.js bundle.
				return getExtraJavaScriptFiles();
			}
		});
		
		// The CSS bundle keeps the name finereport.css whether or not AMD is supported.
		StableFactory.registerStyleFiles(this, new ResourceRegister("finereport.css") {
			@Override
			public String[] filePaths() {
				return getExtraCssFiles();
			}
		});
	}
	
	private String[] getExtraJavaScriptFiles() {
		// Every element is cast to JavaScriptFileHandler, so a stored object of another type
		// throws ClassCastException.
		Set array = ExtraReportClassManager.getInstance().getArray("JavaScriptFileHandler");
		Set<String> set = new LinkedHashSet<String>();
		for(Object obj : array) {
			String[] files = ((JavaScriptFileHandler)obj).pathsForFiles();
			if(files != null) {
				// Handlers returning null are skipped. Example: {a.js, b.js} and {b.js, c.js} give
				// {a.js, b.js, c.js}, in first-seen order; with no handlers the result is an empty
				// array.
				set.addAll(Arrays.asList(files));
			}
		}
		return set.toArray(new String[set.size()]);
	}


	@Override
	public String[] getFiles4WebClient() {
		// Result order: superclass files, then the core report scripts, then the custom style
		// script paths.
		String[] files = super.getFiles4WebClient();
	    String[] files2 = new String[] {
				"/com/fr/web/core/js/panel.progress.js",
				"/com/fr/web/core/js/panel.frozen.js",
				"/com/fr/web/core/js/panel.extend.js",
                "/com/fr/web/core/js/panel.core.js",
                "/com/fr/web/core/js/panel.message.js",
				"/com/fr/web/core/js/print.js",
                "/com/fr/web/core/js/watermark.js",
				"/com/fr/web/core/js/deployJava.js",
                "/com/fr/web/core/js/copyright.js",
                "/com/fr/web/core/js/panel.bridge.js", 
                "com/fr/web/core/js/ajax.event.js"
            };
	    files2 = ArrayUtils.addAll(files2, CustomStyleFilePathManager.getInstance().getCustomStyleJSPath());
	    return ArrayUtils.addAll(files, files2);
	}
	
	@Override
	public String[] getCssFiles4WebClient() {
		// Result order: superclass files, core report CSS, plugin handler CSS, then custom style
		// CSS paths.
		String[] files = super.getCssFiles4WebClient();
	    String[] files2 = new String[] {
				"/com/fr/web/core/css/report.core.css", 
                "/com/fr/web/core/css/panel.core.css",
                "/com/fr/web/core/css/print.css"
        };
		String[] customStyleCSSPath = CustomStyleFilePathManager.getInstance().getCustomStyleCSSPath();
	    return ArrayUtils.addAll(files, ArrayUtils.addAll(files2, ArrayUtils.addAll(getExtraCssFiles(), customStyleCSSPath)));
	}
	
	private String[] getExtraCssFiles() {
		// Same gathering as for scripts, but each element is cast to CssFileHandler; null path
		// arrays are skipped and duplicates are kept once in first-seen order.
		Set array = ExtraReportClassManager.getInstance().getArray("CssFileHandler");
		Set<String> set = new LinkedHashSet<String>();
		for(Object obj : array) {
			String[] files = ((CssFileHandler)obj).pathsForFiles();
			if(files != null) {
				set.addAll(Arrays.asList(files));
			}
		}
		
		return set.toArray(new String[set.size()]);
	}

	private void registerData4Form(){
        StableFactory.registerMarkedClass("FormElementCase", FormElementCase.class);
        StableFactory.registerMarkedClass("ElementCaseMobileAttrProvider", ElementCaseMobileAttr.class);
        StableFactory.registerMarkedClass("ReportWebAttr", ReportWebAttr.class);
    }

}
