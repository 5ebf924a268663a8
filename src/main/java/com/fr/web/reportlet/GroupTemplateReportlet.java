/*
 * Runs several report templates as one group and returns a single workbook that pairs their merged
 * templates with their merged results. createReport parses the stored group description into
 * parallel lists of template names, loaded template books and per-template parameter maps. It then
 * executes each book with the shared parameters overlaid by that book's own, and appends the
 * template and result reports of every later book onto the first ones. The description is either a
 * JSON array of objects, each with a "reportlet" key, or a parenthesised key:value form that is
 * first rewritten into JSON-like text. Loading the class first runs a native-signature check and a
 * license check, and either can throw a RuntimeException.
 */
package com.fr.web.reportlet;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.general.GeneralUtils;
import com.fr.general.web.ParameterConstants;
import com.fr.io.attr.ReportExportAttr;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.revise.EmbedJsonUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.main.AbstractImportJsCssProvider;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.fit.ReportFitAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.WebletException;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将多个子报表组合格式的报表视据发布
 */
public class GroupTemplateReportlet extends Reportlet {
	

    /**
     * Group description in either accepted form. It is replaced by setTplPath and parsed again on
     * every createReport call.
     */
    private String reportletsInfo = null;
    /**
     * Actor handed to the execute call of every sub-template. The first constructor leaves it null
     * until setActor is called.
     */
    private Actor policy = null;
    /**
     * Parameters shared by all sub-templates. Per-template values override them, and they also
     * fill the thread-saved parameter name space.
     */
    private Map<String, Object> parameter4Execute = null;
    /**
     * Passed to the first result book, when it is an AbstractResWorkBook, to decide whether page
     * numbers accumulate across the merged reports.
     */
    private boolean cutePageNumber = true;
      
    public GroupTemplateReportlet(String reportletsInfo, Map<String, Object> parameterMap, boolean cutePageNumber) {
        this(reportletsInfo, null, parameterMap, cutePageNumber);
    }
      
    public GroupTemplateReportlet(String reportletsInfo, Actor policy, Map<String, Object> parameterMap, boolean cutePageNumber) {
        this.reportletsInfo = reportletsInfo;
        this.policy = policy;
        this.parameter4Execute = parameterMap;
        this.cutePageNumber = cutePageNumber;
    }
 //将参数组转换为子报表模板与参数信息
    public static void createReportsFromReportlets(String reportletsInfo, List<String> reportletsList, List<TemplateWorkBook> templateBookList, List<Map<String, Object>> parameterMapList, ReportletRequest req){
        // The three output lists are cleared first so that entry i of each list belongs to the
        // same sub-template.
        reportletsList.clear();
        templateBookList.clear();
        parameterMapList.clear();

        // A null description leaves the lists empty, which later makes createReport throw
        // WebletException.
        if (reportletsInfo == null){
            return;
        }
        
//      在解析前先判断组合参数是否为中文等特殊字符做字符转化
        reportletsInfo = transferReportletsInfo(reportletsInfo);
        
        // The text is logged after decoding, so the log shows exactly what is parsed.
        FineLoggerFactory.getLogger().info("reportletsInfo:" + reportletsInfo);
 
        if(reportletsInfo == null){
        	return;
        }else{
            createFromReportlets(reportletsInfo, reportletsList, templateBookList, parameterMapList, req);
        }
        return;
    }
    
    /**
     * Matches one key:value run that contains no brace or comma, so pairs are found between the
     * separators. Only runs that split into exactly two colon parts get their value quoted.
     */
    private static final Pattern KEY_VALUE_PATTERN = Pattern.compile("[^{,}]*:[^{,}]*");
    
    /**
     * 将"{a:b, c:d}"的格式转换成JSON格式
     * */
    public static String transferToJSONString(String reportletsInfo) {
    	// The value part is quoted by EmbedJsonUtils.quote, while keys, braces and commas are
    	// copied unchanged, spaces included. Example: "({reportlet:a.cpt},{reportlet:b.cpt})"
    	// loses its outer parentheses. The two runs become reportlet:"a.cpt" and
    	// reportlet:"b.cpt", the "{", "},{" and "}" between and around them are copied, and the
    	// result is [{reportlet:"a.cpt"},{reportlet:"b.cpt"}].
    	if(reportletsInfo == null) {
    		return null;
    	}
    	
		String trimmedInfo = reportletsInfo.trim();
		
		// A blank input gives null.
		if(trimmedInfo.length() <= 0){
			return null;
		}
		
		// Drops the first and last characters. In the form transferReportletsInfo sends here,
		// these are the enclosing parentheses.
		String innerInfo = trimmedInfo.substring(1, trimmedInfo.length() - 1);
		
		StringBuffer sb = new StringBuffer("[");
		
		Matcher m = KEY_VALUE_PATTERN.matcher(innerInfo);
		
		// end marks where the previous match stopped, so the text between matches is copied
		// verbatim before each converted pair.
		int end = 0; 
		
		while(m.find()) {
			String notMatch = innerInfo.substring(end, m.start());
			
			if(notMatch.length() > 0) {
				sb.append(notMatch);
			}
			end = m.end();
			
			String group = m.group();
			String[] gArr = group.split(":");
			
			// A run such as "a:b:c" splits into three parts and is copied without quoting.
			if(gArr.length !=2) {
				sb.append(group);
			} else {
				sb.append(gArr[0]).append(':').append(EmbedJsonUtils.quote(gArr[1]));
			}
		}
		
		// Copies whatever follows the last match, such as the closing brace.
		sb.append(innerInfo.substring(end, innerInfo.length()));
		
		sb.append(']');
		
		return sb.toString();
    }

    //转换组合种的中文字符信息
    public static String transferReportletsInfo(String reportletsinfo) {
    	try {
			// Decodes CJK-encoded text. If decoding throws, the exception is swallowed and the
			// input is used as given, untrimmed.
			reportletsinfo = CodeUtils.cjkDecode(reportletsinfo.trim());
		} catch (Exception e) {
		}
    	
    	String result = null;
        // Only text starting with '(' is treated as the pair form. Anything else is returned for
        // direct parsing as a JSON array.
        if (reportletsinfo.length()>0 && reportletsinfo.charAt(0)=='('){        	
        	result = transferToJSONString(reportletsinfo);
        }else{
        	result = reportletsinfo;
        }
        
        return result;
    }

    
    /**
     * Parses the text as a JSON array of objects. An entry is kept only when its reportlet loads
     * and builds a book, so the lists can end up shorter than the array. A JSONException is logged
     * and leaves the lists as filled up to that point.
     */
    private static void createFromReportlets(String reportletsInfo, List<String> reportletsList, List<TemplateWorkBook> templateBookList, List<Map<String, Object>> parameterMapList, ReportletRequest req){
        try {
			JSONArray jsonArray = new JSONArray(reportletsInfo);
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> parammap = new HashMap<String, Object>();
				JSONObject jo = jsonArray.getJSONObject(i);
				for (Iterator<String> it = jo.keys(); it.hasNext();) {
					String key = it.next();
					Object valueObj = jo.get(key);
					
					/**
					 * 此处只处理String, 其他类型均AS IT IS
					 * */
					boolean isString = (valueObj instanceof String);
										
					String value = null;
					if(isString) {
						// String values go through CodeUtils.decodeText. Values of any other JSON
						// type go into the map unchanged.
						value = CodeUtils.decodeText(String.valueOf(valueObj));
					}
					
					parammap.put(key, isString ? value : valueObj);
				}
				// The "reportlet" value names a template path or a Reportlet class, and it also
				// stays in the map later passed to execute. An entry whose value converts to null
				// is skipped.
				String reportlet = GeneralUtils.objectToString(parammap.get("reportlet"));
				if (reportlet != null) {
					try {
						// Any failure is logged and drops only this entry. That includes a null
						// from the generator, which fails at createReport.
						Reportlet rl = NormalReportletGenerator.getInstance().generate(reportlet);
						TemplateWorkBook book = rl.createReport(req);

						// The three adds run only after the book has loaded, which keeps the lists
						// index-aligned.
						reportletsList.add(reportlet);
						templateBookList.add(book);
						parameterMapList.add(parammap);
					} catch (Exception e2) {
						FineLoggerFactory.getLogger().error(e2.getMessage(), e2);
					}
				}
			}
		} catch (JSONException e1) {
			FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
		}
    }
  
    @Override
    public void setTplPath(String reportletsInfo){
        // The argument holds the whole group description, not a single template path.
        this.reportletsInfo = reportletsInfo;
    }

    @Override
    public void setParameterMap(Map<String, Object> map) {
        // Replaces the shared parameters used by later createReport calls.
        this.parameter4Execute = map;
    }

    /**
     * 根据设定的每个子模板的参数值, 依次执行各个模板,
     * 并将模板与执行结果合并后返回
     */
    @Override
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        // The lists are rebuilt on each call, so every call reloads and re-executes all
        // sub-templates.
        List<String> reportlets = new ArrayList<String>();
        List<TemplateWorkBook> templateBooks = new ArrayList<TemplateWorkBook>();
        List<Map<String, Object>> parameterMaps = new ArrayList<Map<String, Object>>();

        //初始化参数组信息
        createReportsFromReportlets(reportletsInfo, reportlets, templateBooks, parameterMaps, req);

        //填充环境变量上的parameters变量
        Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(parameter4Execute));

        // The first template book and the first result book become the merge targets. Later
        // reports are appended to them, so report indices run through the sub-templates in group
        // order.
        TemplateWorkBook tplBook = null;
        //新的结果
        ResultWorkBook resultbook = null;

        //将拆出来的结果按次序依次存入ResultBook
        for (int i = 0; i < templateBooks.size(); i++) {
            TemplateWorkBook tmpTplBook = templateBooks.get(i);
            // parameterMaps always has one entry per loaded book, so this picks the book's own
            // map.
            Map<String, Object> parameterMap =
                    getParameterMap4Execute(parameterMaps.size() > i ? parameterMaps.get(i) : null);

            //加一个随机参数, 只是做个标记, 区分每次执行
            parameterMap.put("_", UUID.randomUUID().toString());

            // Each sub-template runs with the shared parameters overridden by its own. The keys in
            // ParameterConstants.ALL are removed first.
            ResultWorkBook tmpResultBook = tmpTplBook.execute(parameterMap, getActor());

            if (tplBook == null) {
                tplBook = tmpTplBook;
            } else {
                // Appends each template report of the later book, by name, onto the first book,
                // which is changed in place.
                for (int j = 0, size = tmpTplBook.getReportCount(); j < size; j++) {
                    tplBook.addReport(tmpTplBook.getReportName(j),
                            tmpTplBook.getTemplateReport(j));
                }
            }

            /** 
             * 分页报表间的组合, 页码可以接着累加
             * */
            if (resultbook == null) {
                resultbook = tmpResultBook;
                // Only the first result book gets the cumulate flag, because later results are
                // added into it.
                if (resultbook instanceof AbstractResWorkBook) {
                    //决定是否需要累加总页码
                    ((AbstractResWorkBook) resultbook).setCumulatePageNumber(cutePageNumber);
                }
            } else {
                // Later results are added only when the first result book is one of the four
                // listed types; for any other type they are dropped.
                for (int j = 0; j < tmpResultBook.getReportCount(); j++) {
                    if (resultbook instanceof PageWorkBook) {
                        resultbook.addReport(tmpResultBook.getReportName(j),
                                tmpResultBook.getResultReport(j));
                    } else if (resultbook instanceof FormWorkBook) {
                        resultbook.addReport(tmpResultBook.getReportName(j),
                                tmpResultBook.getResultReport(j));
                    } else if (resultbook instanceof AnalyWorkBook) {
                        resultbook.addReport(tmpResultBook.getReportName(j),
                                tmpResultBook.getResultReport(j));
                    } else if (resultbook instanceof WriteWorkBook) {
                        resultbook.addReport(tmpResultBook.getReportName(j),
                                tmpResultBook.getResultReport(j));
                    }
                }
            }
        }

        /**
         * 这里将TemplateWorkBook和ResultWorkBook合二为一
         * */
        if (tplBook == null || resultbook == null) {
            // Reached when no entry produced a book, for example with null or unparsable text or
            // with no loadable reportlet.
            throw new WebletException("No reportlet could be loaded from reportletsInfo: " + reportletsInfo);
        }
        // Wraps the merged pair so that callers see one TemplateWorkBook whose execute returns the
        // result already computed here.
        return new GroupTemplateWorkBook(tplBook, resultbook);
    }

    public Actor getActor() {
        return policy;
    }

    public void setActor(Actor p) {
        policy = p;
    }

    /**
     * 根据环境参数和用户设定参数获取执行新参数组
     */
    private Map<String, Object> getParameterMap4Execute(Map<String, Object> reportletsParaMap) {
        // A fresh map is built on each call, so the shared map never receives per-entry values or
        // the "_" key. Later puts win: shared {a=1, b=2} with entry {b=3, reportlet=x} gives {a=1,
        // b=3, reportlet=x}.
        Map<String, Object> executeParaMap = new HashMap<String, Object>();

        if (parameter4Execute != null) {
            executeParaMap.putAll(parameter4Execute);
        }

        if (reportletsParaMap != null) {
            executeParaMap.putAll(reportletsParaMap);
        }

        // Removes every reserved key in ParameterConstants.ALL, whether it came from the shared
        // map or the entry map.
        for (int i = 0; i < ParameterConstants.ALL.length; i ++) {
            if (executeParaMap.containsKey(ParameterConstants.ALL[i])) {
                executeParaMap.remove(ParameterConstants.ALL[i]);
            }
        }

        return executeParaMap;
    }

    /**
     * GroupTemplateWorkBook就是一个装了两个WorkBook的壳而已
     */
    private static class GroupTemplateWorkBook extends AbstractImportJsCssProvider implements TemplateWorkBook {

        /**
         * Merged template book. Queries and most attribute setters are delegated to it.
         */
        private TemplateWorkBook tplBook;
        /**
         * Precomputed merged result, returned by both execute overloads whatever arguments they
         * receive.
         */
        private ResultWorkBook resultBook;

        private GroupTemplateWorkBook(TemplateWorkBook tb, ResultWorkBook rb) {
            this.tplBook = tb;
            this.resultBook = rb;
        }

        @Override
        public void addAttrMark(IOFileAttrMark sa) {
            tplBook.addAttrMark(sa);
        }

        @Override
        public <T extends IOFileAttrMark> T getAttrMark(String xmlTagOrMarkName) {
            return tplBook.getAttrMark(xmlTagOrMarkName);
        }

        @Override
        public void addReport(TemplateReport templateReport) {
            // Structure-changing calls throw UnsupportedOperationException, so the merged report
            // list cannot be changed through this wrapper.
            throw new UnsupportedOperationException();
        }

        @Override
        public void addReport(String reportName, TemplateReport templateReport) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void apply4Parameters(Map params) {
            tplBook.apply4Parameters(params);
        }

        @Override
        public ResultWorkBook execute(Map parameterMap, Actor actor) {
            // Parameters and actor are ignored, because the group was already executed in
            // createReport.
            return resultBook;
        }

        @Override
        public ResultWorkBook execute(Map parameterMap, Actor actor, int type) {
            return execute(parameterMap, actor);
        }

        @Override
        public Parameter[] getParameters() {
            // Returns an empty array rather than the parameters of the sub-templates.
            return new Parameter[0];
        }

        @Override
        public int getReportIndex(TemplateReport templateReport) {
            return tplBook.getReportIndex(templateReport);
        }

        @Override
        public ReportParameterAttr getReportParameterAttr() {
            return tplBook.getReportParameterAttr();
        }

        @Override
        public void setReportParameterAttr(ReportParameterAttr ra) {
            tplBook.setReportParameterAttr(ra);
        }

        /**
         * 获得报表.
         *
         * @param reportIndex 报表索引
         * @return 报表
         */
        @Override
        public TemplateReport getTemplateReport(int reportIndex) {
            return tplBook.getTemplateReport(reportIndex);
        }

        @Override
        public ReportFitAttr getReportFitAttr() {
            return tplBook.getReportFitAttr();
        }

        @Override
        public void setReportFitAttr(ReportFitAttr fitAttr) {
            tplBook.setReportFitAttr(fitAttr);
        }

        @Override
        public void setReport(int index, TemplateReport tplRpt) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setReport(int index, String reportName, TemplateReport templateReport) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Report getReport(int reportIndex) {
            return tplBook.getReport(reportIndex);
        }

        @Override
        public int getReportCount() {
            return tplBook.getReportCount();
        }

        @Override
        public ECReport getElementCaseReport(int reportIndex) {
            return tplBook.getElementCaseReport(reportIndex);
        }

        @Override
        public WorkSheet getTemplateElementCaseReport(int reportIndex) {
            return tplBook.getTemplateElementCaseReport(reportIndex);
        }

        @Override
        public boolean isElementCaseBook() {
            return tplBook.isElementCaseBook();
        }

        @Override
        public boolean isElementCaseBook(int reportIndex) {
            return tplBook.isElementCaseBook(reportIndex);
        }


        @Override
        public ReportExportAttr getReportExportAttr() {
            return tplBook.getReportExportAttr();
        }

        @Override
        public void setReportExportAttr(ReportExportAttr pt) {
            // Export attributes, web attributes and report names are set on both books so that the
            // template side and the result side stay in step.
            tplBook.setReportExportAttr(pt);
            resultBook.setReportExportAttr(pt);
        }

        @Override
        public String getReportName(int reportIndex) {
            return tplBook.getReportName(reportIndex);
        }

        @Override
        public ReportWebAttr getReportWebAttr() {
            return tplBook.getReportWebAttr();
        }

        @Override
        public void setReportWebAttr(ReportWebAttr sa) {
            tplBook.setReportWebAttr(sa);
            resultBook.setReportWebAttr(sa);
        }

        @Override
        public void removeReport(String name) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeReport(int index) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeReports() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setReportName(int reportIndex, String name) {
            tplBook.setReportName(reportIndex, name);
            resultBook.setReportName(reportIndex, name);
        }

        @Override
        public void readXML(XMLableReader reader) {
            // XML reading and writing are not supported for the merged book.
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeXML(XMLPrintWriter writer) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clearAllTableData() {
            tplBook.clearAllTableData();
        }

        @Override
        public TableData getTableData(String name) {
            return tplBook.getTableData(name);
        }

        @Override
        public Iterator getTableDataNameIterator() {
            return tplBook.getTableDataNameIterator();
        }

        @Override
        public void putTableData(String name, TableData tableData) {
            // Table data can be read through the template book but not added, removed or renamed.
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeTableData(String name) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean renameTableData(String name, String newName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // The copy holds the clone() results of both inner books instead of this wrapper's
            // references.
            GroupTemplateWorkBook copy = (GroupTemplateWorkBook) super.clone();
            copy.tplBook = (TemplateWorkBook) this.tplBook.clone();
            copy.resultBook = (ResultWorkBook) this.resultBook.clone();

            return copy;
        }

    }
    
    //模幂运算: x^y mod n
    private static long modPow50(long x, long y, long n){
		// Computes x^y mod n recursively. An even y squares the base and halves y, and an odd y
		// takes off one factor. Example: x=3, y=4, n=5 calls itself with (4, 2, 5), then with (1,
		// 1, 5), and returns 1, which equals 81 mod 5.
		long x_power = x % n;
    	if(y == 0){
    		return 1;
    	}
		if(y == 1){
			return x_power;
		}
		if(y % 2 == 0){
			return modPow50(x_power * x_power % n, y / 2, n) % n;
		}else if(y % 2 == 1){
			return x_power * modPow50(x_power, y - 1, n) % n;
		}else{
			return 0;
		}
    }

    static{    
        // Both checks run during class initialisation. A thrown RuntimeException fails
        // initialisation, so the class cannot be used.
        verifyFineAssist();
        verifyLicense();
    }   
    
    private static void verifyLicense(){
        
    	// Accepts only a license whose runtime class is exactly one of the two classes loaded
    	// through FineAssist's class loader. If a class cannot be loaded, its reference stays null
    	// and cannot match.
    	License license = FRCoreContext.getLicense();
    	
    	Class<?> fl = null;
    	Class<?> tl = null;
    	try{
    		fl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
    		tl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
    	}catch(ClassNotFoundException e){
    	}
    	
    	if(license.getClass() != fl && license.getClass() != tl){
    		throw new RuntimeException("Illegal license class " + license.getClass().getName());
    	}
    	
    	long signature = license.signature();
    	// The license signature, raised to a fixed exponent modulo a fixed modulus, must equal the
    	// current epoch seconds modulo 20000000.
    	long code = modPow50(signature, 4922443, 27578387);
    	
    	if(System.currentTimeMillis() / 1000 % 20000000 != code){
    		throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
    	}
    	
    	return;
    }
    
    private static void verifyFineAssist(){
        boolean available = false;
        try{
            // The signature method must be declared native on FineAssist. If the method is
            // missing, the check fails at once.
            available = (FineAssist.class.getDeclaredMethod("signature", (Class<?>[])null).getModifiers() & Modifier.NATIVE) != 0;
        }catch(NoSuchMethodException e){
        	throw new RuntimeException(e);
        }
        // The current time, counted in ten-second units modulo 10000, must equal the modular power
        // of FineAssist.signature(), and the method must be native.
        long timestamp = System.currentTimeMillis() / 10000 % 10000;
        long prov = FineAssist.signature();
        long code = modPow50(prov, 17690435, 26693207);
        if(!available || timestamp != code){
        	throw new RuntimeException("Error to load fine assist, error message:{code="+ code +",sign="+ prov +"}.");
        }
    }
}
