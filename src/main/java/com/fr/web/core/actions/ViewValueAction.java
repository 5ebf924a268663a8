/*
 * Answers the widget-cascade command "viewvalue". Given a producer that is a DictionaryContainer,
 * it maps the request's __value__ parameter to a view value, or failing that maps __text__ to a
 * model value, and writes the result as JSON under "value". Any other producer, or any exception
 * during the lookup, yields "{}". The static block runs the same assist and license checks at
 * class load.
 */
package com.fr.web.core.actions;

import com.fr.data.Dictionary;
import com.fr.data.act.Producer;
import com.fr.form.ui.DictionaryContainer;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.JSONReportUtils;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Modifier;

/**
 * 控件级联的实现类
 */
public class ViewValueAction extends WidgetProducerCMD {
	public ViewValueAction(){
		super();
	}
	@Override
	protected String buildContent(HttpServletRequest req,
			HttpServletResponse res, TemplateSessionIDInfo sessionIDInfor,
			Producer ipw) throws JSONException {
		if(!(ipw instanceof DictionaryContainer)){
			return "{}";
		}
		String vals = WebUtils.getHTTPRequestParameter(req, "__value__");
    	String text = WebUtils.getHTTPRequestParameter(req, "__text__");
	    DictionaryContainer ipwc = (DictionaryContainer)ipw;
	    Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);
	    JSONObject jo = new JSONObject();
	    Object value = null;
	    try{
		    // __value__ wins when both parameters are non-blank; __text__ is used only when
		    // __value__ is blank.
		    if(StringUtils.isNotBlank(vals)){
		    	value = ipwc.getViewValue(vals, calculator, sessionIDInfor, req);
		    } else if(StringUtils.isNotBlank(text)){
		    	value = ipwc.getModuleValue(text, calculator, sessionIDInfor, req);
		    }
		    if(value != null){
		    	// 值为MV时，输出为{val : 模型值, text : 显示值}的格式
				if (value instanceof Dictionary.MV) {

					JSONObject jso = JSONObject.create();
					jso.put("val", ((Dictionary.MV) value).getModel());
					jso.put("text", ((Dictionary.MV) value).getView());
					jo.put("value", jso);
				} else {
					// Non-MV results are put as they are, giving {"value":value}.
					jo.put("value", value);
				}

			} else {
				// When no lookup yields a value, a parameter equal to the empty string is echoed
				// back, with __value__ checked first; otherwise jo is sent with no keys.
				if(ComparatorUtils.equals("",vals)){
					jo.put("value", vals);
				} else if(ComparatorUtils.equals("",text)){
					jo.put("value", text);
				}
			}
	    } catch(Exception e){
	    	// Lookup failures are swallowed here and reported as an empty object, not rethrown to
	    	// the caller.
	    	return "{}";
	    }
	    return JSONReportUtils.objToJSONString(jo);
	}
	public String getCMD() {
		return "viewvalue";
	}
	
	private static long modPow(long b, long e, long n) {
		long bb = (b % n);
		if (e == 0) {
			return 1;
		} else if (e == 1) {
			return bb;
		} else if (e % 2 == 0) {
			return modPow((bb * bb) % n, e / 2, n) % n;
		} else if (e % 2 == 1) {
			return (bb * modPow(bb, e - 1, n)) % n;
		} else {
			return 0;
		}
	}

	/**
	 * The license must be exactly FineLicense or TrailLicense, not a subclass, since the check
	 * compares Class objects with !=.
	 */
	private static void checkLicense() {
		License lic = FRCoreContext.getLicense();
		Class trailLicense = null;
		Class fineLicense = null;
		try {
			fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
			// 类不存在时按非法许可证处理
		}
		if (lic.getClass() != fineLicense && lic.getClass() != trailLicense) {
			throw new RuntimeException("Illegal license class " + lic.getClass().getName());
		}
		long signature = lic.signature();
		long powValue = modPow(signature, 4922443, 27578387);
		if (
				System.currentTimeMillis() / 1000 % 20000000 != powValue) {
			throw new RuntimeException("Illegal license class signature:{code=" + powValue + ",signature=" + signature + "}.");
		}
	}

	static {
		ViewValueAction.checkFineAssist();
		ViewValueAction.checkLicense();
	}


	/**
	 * b is true only when the signature method carries the native modifier. Either a false b or a
	 * mismatch between k and the ten-second time slot c throws.
	 */
	private static void checkFineAssist() {
		boolean b = true;
		try {
			b = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long c = System.currentTimeMillis() / 10000 % 10000;
		long s = FineAssist.signature();
		long k = modPow(s, 17690435, 26693207);

		if (!b || c != k) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + k + ",sign=" + s + "}.");
		}
	}
}
