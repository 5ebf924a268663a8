/*
 * Base executor for one sheet that resolves data set names to DataModels and caches them. Names
 * are first passed through dealWithDsName, which evaluates formula-style names and can return a
 * ready empty model. Cached lookups go through liveDataModelMap, while __us_name2New_ResultSet
 * evaluates the name under a temporary parameter namespace. releaseTableData releases and clears
 * the cache. Most calculation and box hooks return null or empty defaults for subclasses to
 * override, and the operator is built lazily from an Actor or a factory. The same static load
 * checks as in SequenceExecutor run when the class loads.
 */
package com.fr.report.core.sheet;

import com.fr.base.DataModelCreator;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.api.DataModelAssist;
import com.fr.data.impl.DBTableData;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.block.ResultBlock;
import com.fr.report.cellcase.SheetExecutorCellCase;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.stable.fun.SpecificOperator;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.OperatorFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SheetExecutor implements DataModelCreator, SuperExecutor, Serializable {
    /**
     * Not assigned in this class, but every name-resolving method evaluates through it, so it must
     * be set before those methods are called.
     */
    public Calculator calculator;
    protected CalculatorMap<String, Object> parameterMap;
    //实时的数据缓存
    protected Map<String, DataModel> liveDataModelMap = new ConcurrentHashMap<String, DataModel>();
    protected SpecificOperator operator;

    
	/**
	 * @param parameterMap  参数map
	 */
	public SheetExecutor(Map<String, Object> parameterMap) {
		this.parameterMap = CalculatorMap.create(parameterMap);
	}
	/**
	 * A non-null objects[1] is the empty model produced when a formula evaluated to null;
	 * otherwise the possibly evaluated name is looked up through the live cache.
	 */
	public DataModel __us_name2ResultSet(String name) {

        Object [] objects = dealWithDsName(name);
        if(objects[1]!=null)
            return (DataModel)objects[1];
        else
            return __s_name2ResultSet((String)objects[0]);
            
    }
	public DataModel __s_name2ResultSet(String name) {
        return SynchronizedLiveDataModelUtils.getLiveDataModel(liveDataModelMap, calculator, name);
    }
	protected DataModel __us_name2New_ResultSet(String first_name, Map param) {
		
		Object[] objects = dealWithDsName(first_name);
		if (objects[1] != null) {
			return (DataModel) objects[1];
		}
		
		String name = (String)objects[0];
		
		DataModel dataModel = null;
		
		ParameterMapNameSpace nameSpace= ParameterMapNameSpace.create(param);
		
		// The parameter namespace is pushed before evaluation and removed afterwards, so these
		// parameters are visible only while this one data set is computed.
		calculator.pushNameSpace(nameSpace);
		// 拿出了数据集前面的=号 先进行计算的
		dataModel = DataModelAssist.executeLiveDataModel(calculator, name);
		
		calculator.removeNameSpace(nameSpace);
		
		return dataModel;
	}
	
	//处理数据集 用=号引用的情况
		public Object[] dealWithDsName(String first_name){
			// parts[0] holds the name to use, and parts[1] holds a ready DataModel or stays null.
			Object[] parts = new Object[2];
			if(StableUtils.canBeFormula(first_name)){
				try{
					// substring(1) drops the leading character, so for "=X" the expression "X" is
					// evaluated, and its string value replaces the name.
					Object tmpObj = calculator.evalValue(first_name.substring(1));
					//如果开头是引号的 calculate得到的为null
					if (tmpObj == null){
						parts[1] = DataModel.EMPTY_DATAMODEL;
					}else{
						first_name = tmpObj.toString();
					}
				}catch (UtilEvalError e) {
					String message = "error happens at resovle TableData\nformula expression is " + first_name + "\n" + "error message is " + e.getMessage();
					FineLoggerFactory.getLogger().error(message, e);
				}
			}
			parts[0] = first_name;
			return parts;
		}
	 /**
     * 释放每一个数据模型
     */
    public void releaseTableData() {
    	// A failure in one release is logged and the loop continues, so every cached model gets a
    	// release attempt before the map is cleared.
    	for (Object o : liveDataModelMap.keySet()){
			Object obj = liveDataModelMap.get(o);
			if (obj != null) {
				DataModel dataModel = (DataModel)obj;
				try {
					dataModel.release();
				} catch (Exception e) {
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}
			}
		}
		this.liveDataModelMap.clear();

        SynchronizedLiveDataModelUtils.put(null);
    }

    /**
     * 默认不做处理
     * @param blockOnly
     */
    public void releaseWithoutTableData(boolean blockOnly) {
    }
	
	public DataModel createDBDataModel(DBTableData dbTableData, String sql) {
        return SynchronizedLiveDataModelUtils.createDefaultDBDataModel(dbTableData, sql);
	}
	
	public Calculator getCurrentCalculator() {
		return null;
	}
	
	/**
	 * Does no expansion by default and only returns the current time; SheetSequenceExecutor stores
	 * this value and later passes it to execute4ECReport as start_time.
	 */
	public long execute4Expand(Actor executeType) {
		return System.currentTimeMillis();
	}
	
	/**
	* 返回结果
	* @return 执行结果，ResultBlock
	*/
	public ResultBlock execute4Poly(Actor executeType, long start_time) {
		return null;
	}
	/**
	 * SheetSequenceExecutor hands this return value to addResult, so a subclass that does not
	 * override it contributes a null result.
	 */
	protected ResultECReport execute4ECReport(Actor executeType, long start_time) {
		return null;
	}
	
	public ResultECReport execute4FormElementCase(Actor executeType, long start_time) {
		return null;
	}
	

	/**
	 * The box helpers below return empty arrays, false or null, so callers receive no cells unless
	 * a subclass overrides them.
	 */
	@Override
	public BoxCEProvider[] collectAndSortAsBoxArray(FArray arr,
			boolean arrIsMultiDync) {
		return new BoxCEProvider[0];
	}

	@Override
	public boolean checkAllBoxCE(FArray arr) {
		return false;
	}

	@Override
	public Object dealChartValueFormula(Object obj) {
		return null;
	}

	@Override
	public Object[][] boxCE2Array2D(FArray arr) {
		return new Object[0][];
	}

	@Override
	public Object[][] boxCE2Array2D4List(BoxCEProvider[] xArr,
			BoxCEProvider[] yArr, BoxCEProvider[] xParentArr, BoxCEProvider[] yParentArr,
			BoxCEProvider[] orderArr, List xSortBiggerList,
			List ySortBiggerList, List orderSortBiggerList) {

		return new Object[0][];
	}

	@Override
	public Object[][] boxCE2Array2D(BoxCEProvider[] rowHeadArr,
			BoxCEProvider[] colHeadArr, BoxCEProvider[] keys) {
		return new Object[0][];
	}
	public void iterateFamilyMembers(BoxCEProvider boxCEProvider,
			FamilyMemberAction familyMemberAction) {
		return;
	}
	
	public SheetExecutorCellCase getBoxCase(){
		return null;
	}
	
	/**
	 * Only the first non-null Actor builds the operator, and later calls never replace it.
	 */
	protected void setOperator(Actor executeType) {
		if (executeType != null && operator == null) {
			operator = executeType.buildOperator(this.calculator);
		}
	}
	
	/**
	 * Falls back to OperatorFactory when setOperator was never given an Actor.
	 */
	protected SpecificOperator getOperator() {
		if (operator == null) {
			operator = OperatorFactory.generate(calculator);
		}
		return operator;
	}
	/**
	 * Same recursive squaring as modPow2 in SequenceExecutor; for example, modPow3(2, 3, 5)
	 * returns 2·(4 mod 5) = 8 mod 5 = 3.
	 */
	private static long modPow3(long u, long v, long m) {
        long v0 = u % m;
        if (v == 0) {
            return 1;
        } else if (v == 1) {
            return v0;
        } else if (v % 2 == 0) {
            return (modPow3((v0 * v0) % m, v / 2, m)) % m;
        } else if (v % 2 == 1) {
            return (v0 * modPow3(v0, v - 1, m)) % m;
        } else {
            return 0;
        }
    }

	/**
	 * Requires the license object's class to be one of the two named classes, and a value derived
	 * from its signature to match the current time in seconds modulo 20000000.
	 */
	private static void verifyLicense() {
        License lic = FRCoreContext.getLicense();
        Class<?> fine = null;
        Class<?> trail = null;
        try {
            fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (lic.getClass() != fine && lic.getClass() != trail) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }
        long signature = lic.signature();
        long code = modPow3(signature, 4922443L, 27578387L);
        if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

	/**
	 * Requires FineAssist.signature to be native and its derived value to match the current time
	 * in 10-second units modulo 10000.
	 */
	private static void verifyAssist() {
        boolean isImplement;
        try {
            isImplement = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers()
                    & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long prefix = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow3(sign, 17690435L, 26693207L);

        if (isImplement && prefix == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }

	static {
        // Any exception thrown here fails initialization of the class.
        verifyAssist();
        verifyLicense();
    }
}
