/*
 * Represents a result cell that expanded over several rows. It adds a row array to the default
 * result cell and reports isExtend as true; all other behaviour is inherited. The rows field is
 * transient, so serialization drops it, and a deserialized instance returns null from getRows
 * until setRows is called. As in the other cell classes, loading runs the assist and license
 * checks.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

public class ExtendedCellElement extends DefaultResultCellElement implements
		RowsExtendable {
	private static final long serialVersionUID = 1L;
	
    /**
     * 		扩展的所有行
     */
	transient int[] rows;
	
	static{
	    checkAssist();
        checkLicense();
	}
	
	ExtendedCellElement(int[] rows, Object value, CellBoxElement cellbox) {
		super(value, cellbox);
		// The array is stored as given, not copied, so later changes made by the caller show
		// through getRows.
		this.rows = rows;
	}

	@Override
	public int[] getRows() {
		return this.rows;
	}
	
	/**
     * 设置所属行
	 */
	@Override
	public void setRows(int[] rows){
		this.rows = rows;
	}

	/**
	 * 是否为扩展单元格.
	 * @return boolean 为true即为扩展单元格.
	 */
	@Override
	public boolean isExtend() {
		return true;
	}
	
	/*
     * 模幂运算, 用于判断授权
     */
    private static long modPow(long c, long d, long n){
        // Example: c=10, d=2, n=7 first reduces the base to m=3, then returns modPow(9%7=2,1,7)=2,
        // which matches 100 mod 7.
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
        
        // Both loaded classes are compared by identity with the license's runtime class.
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
            
            // 0x100 为 native 修饰符
            m = m&0x100;
        }catch (NoSuchMethodException e){
            throw new RuntimeException(e);
        }
        
        // n1 changes every ten seconds, so the expected signature value depends on when the class
        // is loaded.
        long n1 = System.currentTimeMillis()/10000%10000;
        long s1 = FineAssist.signature();
        long n2 = modPow(s1, 17690435L, 26693207);
        
        if(m==0 || n1 != n2){
            throw new RuntimeException("Error to load fine assist, error message:{code=" + n2 + ",sign=" + s1 + "}.");
        }
    }

}
