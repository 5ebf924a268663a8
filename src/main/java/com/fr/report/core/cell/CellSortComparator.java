/*
 * Compares row positions for sorting by evaluating a list of formulas for each row and comparing
 * the results key by key. compare receives Integer positions into rowIndexes, not real row
 * numbers. For each formula in turn it evaluates both rows and returns the first non-zero
 * comparison, negated when that key is descending. evaluateCell stores each non-null result in a
 * formula-by-position table, so later comparisons reuse it. Before evaluating, it points the
 * shared name space at the real row, which means each evaluation changes the name space's row
 * index.
 */
package com.fr.report.core.cell;

import com.fr.data.SingleRowNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.Comparator;

public class CellSortComparator implements Comparator {
	
	private Node[] nodes;
	/**
	 * One flag per formula, indexed like nodes; true keeps the natural order for that key.
	 */
	private boolean[] ascending;
	/**
	 * Maps a sort position to the row index handed to the name space.
	 */
	private int[] rowIndexes;
	private Calculator calculator;
	private SingleRowNameSpace nameSpace;
	/**
	 * Cache indexed as [formula][position]. Null means the value has not been evaluated yet, and a
	 * failed formula is stored as Primitive.NULL so it is not retried.
	 */
	private Object[][] values;
	
	static {
		checkAssist();
        checkLicense();
	}
	
	public CellSortComparator(Node[] nodes, boolean[] ascending, int[] rowIndexes, Calculator calculator, SingleRowNameSpace nameSpace) {
		this.nodes = nodes;
		this.ascending = ascending;
		this.rowIndexes = rowIndexes;
		this.calculator = calculator;
		this.nameSpace = nameSpace;
		// The cache is sized from nodes and rowIndexes, so compare accepts only positions 0 to
		// rowIndexes.length-1.
		this.values = new Object[nodes.length][rowIndexes.length];
	}
	
	public int compare(Object o1, Object o2) {
		int row1 = ((Integer)o1).intValue();
		int row2 = ((Integer)o2).intValue();
		int result = 0;
		int length = this.values.length;
		// Example: with two keys, ascending then descending, rows that tie on the first key fall
		// through to the second key, where a raw result of 1 is returned as -1.
		for (int i = 0; i < length; i++) {
			Object value1 = evaluateCell(i, row1);
			Object value2 = evaluateCell(i, row2);
			result = ComparatorUtils.compare(value1, value2);
			if (result != 0) {
				result = this.ascending[i] ? result : -result;
				break;
			}
		}
		return result;
	}
	
	private Object evaluateCell(int formula, int row) {
		Object value = this.values[formula][row];
		if (value == null) {
			int rowIndex = this.rowIndexes[row];
			// The row index must be set before evalValue, because the formula reads its row
			// through this name space.
			this.nameSpace.setRowIndex(rowIndex);
			try {
				value = this.calculator.evalValue(this.nodes[formula]);
			} catch (UtilEvalError e) {
				String message = "error happens at calculate formula\n"
				+ "formula expression is " + this.nodes[formula] + "\n"
				+ "error message is " + e.getMessage();
				FineLoggerFactory.getLogger().error(message, e);
				// A failed formula is logged and counts as Primitive.NULL, so it still takes part
				// in comparisons instead of aborting the sort.
				value = Primitive.NULL;
			}
			this.values[formula][row] = value;
		}
		return value;
	}
	
    private static long modPow(long c, long d, long n){
        long m = c % n;
        
        if(d == 0){
            return 1;
        }
        else if(d == 1){
            return m;
        }
        else{
            if(d%2 == 0){
                long power = modPow((m*m)%n, d/2L, n);
                return power%n;
            }
            else if(d%2 == 1){
                long power = m * modPow(m, d-1L, n);
                return power%n;
            }
        }
        return 0;
    }
    
    private static void checkLicense(){
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trialLicense = null;
        try{
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }catch (ClassNotFoundException e){}
        
        if(license.getClass() != fineLicense && license.getClass() != trialLicense){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        
        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387);
        if(System.currentTimeMillis()/1000%20000000 != code){
            throw new RuntimeException("Illegal license class signature:{code=" 
                    + code + ",signature=" + signature + "}." );
        }
    }
    
    private static void checkAssist(){
        int m = 0;
        try{
            m = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
            m = m&0x100;
        }catch (NoSuchMethodException e){
            throw new RuntimeException(e);
        }
        
        long n1 = System.currentTimeMillis()/10000%10000;
        long s1 = FineAssist.signature();
        long n2 = modPow(s1, 17690435L, 26693207);
        
        if(m==0 || n1 != n2){
            throw new RuntimeException("Error to load fine assist, error message:{code=" + n2 + ",sign=" + s1 + "}.");
        }
    }
}
