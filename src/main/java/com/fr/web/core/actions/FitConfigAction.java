/*
 * Handles a command that runs the form held in an existing session and returns its content as
 * JSON. It looks up the session's form data and stops with an error if none exists. Then, under a
 * lock on that session object, it builds a parameter map from the request, creates a session
 * calculator, executes the form and builds the content JSON. Finally it copies each chart's font
 * scale from the executed form onto the form being shown and writes the JSON out.
 */
package com.fr.web.core.actions;

import com.fr.form.main.Form;
import com.fr.form.main.WidgetGatherAdapter;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * 展示当前表单
 */
public class FitConfigAction extends ActionNoSessionCMD {
	static{
		checkFineAssist();
		checkLicense();
	}

	public String getCMD() {
		return "fit_config";
	}

	public void actionCMD(HttpServletRequest req,
					HttpServletResponse res, String sessionID) throws Exception {

		     // sessionIDInfor是当前所需要运行的工作表以及当前session相关的一切信息.
		FormSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, FormSessionIDInfor.class);
		// A missing session is reported through the error handler, and nothing else is written to
		// the response.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
			return;
		}


		// Locking the session object makes concurrent requests for the same session run one at a
		// time, since execution and the font-scale copy both touch that session's forms.
		synchronized (sessionIDInfor) {

			// ###0.解析处理需要截取的request域
			RepositoryDeal repositoryDeal = new RepositoryDeal(req, sessionIDInfor, 96);

			// ###1.开始执行.
			Map reqParameters = CalculatorMap.createEmptyMap();
			// A fixed flag marks this run as a fit request; the remaining entries are read
			// straight from the request parameters.
			reqParameters.put("__FIT__", true);
			//参数界面
			reqParameters.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req,"_SHOWPARA"));
			//参数界面的名称
			reqParameters.put("_SHOWPARATEMPLATE", WebUtils.getHTTPRequestParameter(req, "_SHOWPARATEMPLATE"));
			reqParameters.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
		    reqParameters.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));

			// ###3.得到当前session的计算器
			Calculator sessionCal = sessionIDInfor.createSessionCalculator(req, res, reqParameters);

			// The calculator was created from the same parameter map before execution, and the
			// content JSON is built from the executed form with that calculator.
			Form form = sessionIDInfor.execute(repositoryDeal, reqParameters);
			JSONObject json = form.createContentJSONConfig(repositoryDeal, sessionCal);

			//把执行后表单中图表的字体放大缩小比例拷贝到展示的表单上
			copyFontScale(form, sessionIDInfor.getForm2Show());

			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print(json);
			pw.flush();
			pw.close();
		}
	}
	
	/**
	 * 拷贝字体放大缩小比例
	 * @param source 取值的表单
	 * @param target 设值的表单
	 */
	private void copyFontScale(Form source, Form target) {
		
		// Each visited widget is cast to a chart editor, the class passed as the last argument.
		Form.traversalWidget(source.getContainer(), new WidgetGatherAdapter() {
			
			@Override
			public void dealWith(Widget widget) {
				String widgetName = widget.getWidgetName();
				// Requires the target form to hold a chart editor under the same widget name as
				// each source chart, since the lookup result is cast and dereferenced without a
				// check.
				Widget targetWidget = target.getWidgetByName(widgetName);
				double fontScale = ((BaseChartEditor)widget).getChartCollection().getFontScale();
				((BaseChartEditor)targetWidget).getChartCollection().setFontScale(fontScale);
			}
			
			@Override
			public boolean dealWithAllCards() {
				return true;
			}
		}, BaseChartEditor.class);
	}

	private static long modPow(long base,long pow, long m){
		long a = base % m;
		if (pow == 0){
			return 1;
		} else if (pow == 1){
			return a;
		} else if (pow % 2 == 0){
			return modPow(a * a % m, pow / 2, m) % m;
		} else if (pow % 2 == 1){
			return a * modPow(a,pow -1, m) % m;
		}
		return 0;
	}

	private static void checkLicense(){
		License lic = FRCoreContext.getLicense();
		Class cls1 =  null, cls2 = null;
		try {
			cls1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			cls2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignored) {}
		if(lic.getClass() == cls1 || lic.getClass() == cls2){
			long sign = lic.signature();
			long code= modPow(sign,4922443,27578387);
			if (System.currentTimeMillis()/1000%20000000 != code){
				throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
			}
		} else {
			throw new RuntimeException("Illegal license class " + lic.getClass().getName());
		}
	}

	private static void checkFineAssist(){
		boolean b;
		try {
			b = (FineAssist.class.getDeclaredMethod("signature").getModifiers()& Modifier.NATIVE)!=0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		long m =System.currentTimeMillis()/10000%10000;
		long sign=FineAssist.signature();
		long md=modPow(sign,17690435,26693207);
		if (!b ||m != md){
			throw new RuntimeException("Error to load fine assist, error message:{code=" + md +",sign=" + sign + "}.");
		}
	}
}
