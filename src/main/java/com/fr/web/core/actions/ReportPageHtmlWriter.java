package com.fr.web.core.actions;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.core.ReportUtils;
import com.fr.report.fun.ExportRegInfoProcessor;
import com.fr.report.fun.ReportHeavyTDProcessor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.CopyrightInfoUtils;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.web.request.ImageEmptyRepository;
import com.fr.web.session.SessionLocalManager;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportPageHtmlWriter extends ReportPageHelper {
	/**
	 * Assigned only in the static block, after both checks have passed.
	 */
	private static ReportPageHtmlWriter instance;
    private static final int DEFAULT_WIDTH = 440;
    private static final int DEFAULT_HEIGHT = 400;

	static {
        verifyFineAssist();
		verifyLicense();
		instance = new ReportPageHtmlWriter();
	}

    protected ReportPageHtmlWriter(){

	}

	public static ReportPageHtmlWriter getInstance(){
        return instance;
    }

    /**
     * 写分页单元格html.
     */
    public void writePage(String sessionID, HttpServletRequest req, HttpServletResponse res)throws Exception{
    	ReportSessionIDInfor sessionIDInfor = getSessionInfo(sessionID);
        // A missing session or page ends the request with no response body.
        if(sessionIDInfor == null){
        	return;
        }
        ReportPageProvider reportPage = getReportPage(req, sessionIDInfor);
		
		if(reportPage == null){
			return;
		}
		
		// The page is derived at 96 dpi, the same resolution the repository uses in createPageTag.
		writePageHtml(reportPage.deriveResolution(96), sessionIDInfor, req, res);
   }
   
   private void writePageHtml(ReportPageProvider reportPage, ReportSessionIDInfor idInfor, HttpServletRequest req, HttpServletResponse res){
       try {
           // Output goes to an in-memory buffer so the HTML can be sent as a string field of the
           // JSON reply.
           StringWriter w = new StringWriter();
           PrintWriter out = new PrintWriter(w);
           reportPage.writeScriptForWebPage(out);

           // Timing starts after the script is written, so the logged duration covers building,
           // writing and sending the tag.
           long startTime = System.currentTimeMillis();
           
           Tag pageTag = createPageTag(idInfor, reportPage, req);
           pageTag.writeHtml(out);
           JSONObject copyRightConfig = null;
           ExportRegInfoProcessor processor = (ExportRegInfoProcessor) ExtraReportClassManager.getInstance().getSingle("ExportRegInfoProcessor");
           if (processor != null) {
               processor.addPromptDiv(req, out);
               copyRightConfig = CopyrightInfoUtils.createEmptyCopyright();
           } else {
        	   copyRightConfig = CopyrightInfoUtils.createJSONConfig(req);
           }
           // Flushing and closing before w.toString() makes sure all buffered output is in the
           // string.
           out.flush();
           out.close();

           JSONObject ob = JSONObject.create();
           ob.put("html", w.toString());
           ob.put("watermark",ReportUtils.getWatermarkAttrFromTemplateAndGlobal(idInfor.getWorkBook2Show()).createJSONConfig());
           ob.put("copyright",copyRightConfig);
           WebUtils.printAsJSON(res, ob);

           long endTime = System.currentTimeMillis();
           FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Converting_ReportPage_To_Html_End_Time_Token"),"\t", String.valueOf(endTime - startTime));
       } catch (Exception e) {
    	   // Any failure is rethrown as an unchecked exception from SessionLocalManager, which is
    	   // why this method declares none.
    	   throw SessionLocalManager.createLogPackedException(e);
       }
   }
   
   protected Tag createPageTag(ReportSessionIDInfor idInfor, ReportPageProvider reportPage, HttpServletRequest req) throws Exception{
	   Tag pageTag = new Tag("div").cls("pageContentDIV");
        // With no request, images go to an ImageEmptyRepository and pageByPage is forced to false
        // below.
        Repository repo = req == null? new ImageEmptyRepository(): 
        	new ReportRepositoryDeal(req, idInfor, 96);
       
   		FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Report_INFO_Start_Converting_ReportPage_To_Html"));
       
       // Cell writer settings always come from report 0 of the context book, whichever page is
       // being written.
       PageCellWriter cellWriter = createCellWriter(repo, 0, ReportUtils.getReportSettings(idInfor.getContextBook().getReport(0)));
       boolean pageByPage = req == null? false : idInfor.getActor().isPageByPage(req);
       ReportWebAttr rwAttr = idInfor.getContextBook().getReportWebAttr();
       // Heavy-TD mode is set only for browsers that ask for it; a registered
       // ReportHeavyTDProcessor may then choose the light variant.
       if(repo.getBrowser().shouldConsiderHeavyTD()){
    	   cellWriter.setHeavy(ReportUtils.isWebPageTDHeavy(rwAttr));
       }
       
       ReportHeavyTDProcessor processor = (ReportHeavyTDProcessor) ExtraReportClassManager.getInstance().getSingle("ReportHeavyTDProcessor");
       if(processor != null){
           cellWriter.setUseLightHeavyTD(processor.shouldUseLightHeavyTD(idInfor));
       }
       
       cellWriter.setQuickModel(repo.getBrowser().isQuirksModel());
       
       boolean center = ReportUtils.isWebPageViewAtCenter(rwAttr);
       fillPageTag(pageTag, reportPage, cellWriter, center, ReportUtils.isWebPagePaintModel(rwAttr), pageByPage, repo);
       
       // The wrap happens after fillPageTag so the whole filled div sits inside the center tag; it
       // applies only to page-by-page, centered views on browsers that need it.
       if(pageByPage && center && repo.getBrowser().shouldWrapCenter()){
    	   pageTag = new Tag("center").sub(pageTag);
       }
       
       return pageTag;
   }
   
	protected PageCellWriter createCellWriter(Repository repo,
			int reportIndex, ReportSettingsProvider reportSettings) {
		// The last constructor argument is fixed as false here; a subclass overrides this method
		// to build a different writer.
		return new PageCellWriter(repo, reportIndex, reportSettings, false);
   }
	
   protected void fillPageTag(Tag pageTag, ReportPageProvider reportPage, PageCellWriter cellWriter,
 		  boolean center,boolean printPainter, boolean pageByPage, Repository repo)throws Exception{
       // Width and height come from the page's web size; in paint mode the height is later
       // replaced by the image height.
       pageTag.css("width", reportPage.getWebPageWidth() + "px")
      			 .css("height", reportPage.getWebPageHeight() + "px");
       
       if(repo.getBrowser().shouldRelativePosition4ZoomCSS()){
      	 pageTag.css("position", "relative");
       }
             
       // Only the page-by-page view gets alignment classes; centered pages also get contentDIV.
       if(pageByPage){
           if(center){
        	   pageTag.cls("contentDIV").cls("main-content-center");
			} else {
				pageTag.cls("main-content-left");
			}
       }
       
       if(printPainter){
    	   writePageBackground(reportPage, pageTag, repo);
       } else {
           HTMLOutlet outlet = new HTMLOutlet(reportPage, cellWriter, repo);
           // Frozen columns and rows are set only when the page has attributes; otherwise null is
           // passed.
           outlet.setFrozenColumnRow(reportPage.getReportPageAttr() == null ? null : reportPage.getReportPageAttr().getFreezeColumnRow());
           outlet.setShowHeaderAndFooter(true);
           
           outlet.out(pageTag);
       }
   }
   
   private void writePageBackground(ReportPageProvider reportPage, Tag pageTag,
		Repository repo) {
	   // In paint mode the whole page is rendered into one image that becomes the div background,
	   // so the div height follows the image rather than the page.
	   Image img = reportPage.toImage(false, true);
	   pageTag.css("background-repeat", "no-repeat")
			  .css("height", img.getHeight(null) + "px");
	   
	   ReportHTMLWriterUtils.writeTagBackground(pageTag, img, repo);
   }

    /**
     * Same recursive square-and-multiply as modPow in the other actions: it returns value^pow mod
     * mod for a non-negative pow.
     */
    private static long modPow13(long value, long pow, long mod) {
        value = value % mod;

        if (pow == 0) {
            return 1;
        }

        if (pow == 1) {
            return value;
        }

        if (pow % 2 == 0) {
            long val = modPow13((value * value) % mod, pow / 2, mod);
            return val % mod;
        }

        if (pow % 2 == 1) {
            long val = value * modPow13(value, pow - 1, mod);
            return val % mod;
        }

        return 0;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        // Passes only when the license class is exactly one of the two loaded classes; a subclass
        // of either fails.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow13(sign, 4922443, 27578387);
        long s = System.currentTimeMillis() / 1000;
        if (s % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean nativeMethod = false;
        try {
            nativeMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long s = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow13(sign, 17690435, 26693207);
        if (!nativeMethod || s != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
	
}
