/*
 * Comparator over ElementValueHolder objects that compares their values with ComparatorUtils. It
 * keeps that order when direction is 1 and reverses it for any other direction value. The static
 * initializer runs the assist and license checks before the class can be used.
 */
package com.fr.report.core.cell;

import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.util.Comparator;

public class SortDirectionComparator implements Comparator {
	/**
	 * The default of 1 is always overwritten, because the only constructor sets the field.
	 */
	private int direction = 1;
	
	static{
	    checkAssist();
        checkLicense();
	}
	
	public SortDirectionComparator(int direction){
		this.direction = direction;
	}
	
	/**
	 * 按值比较两个元素, direction 不为 1 时结果取反.
     * @param o1 比较对象左值
     * @param o2 比较对象右值
	 * @return 比较结果
	 */
	public int compare (Object o1, Object o2) {
		// Both arguments are cast without a check, so any other type throws ClassCastException.
		ElementValueHolder evh1 = (ElementValueHolder)o1;
		ElementValueHolder evh2 = (ElementValueHolder)o2;
		
		int result_ = ComparatorUtils.compare(evh1.getValue(), evh2.getValue());
		
		if(direction == 1){
			return result_;
		}else{
			// Example: with direction 0 or -1, a raw result of 5 is returned as -5.
			return 0 - result_;
		}
	}
	
	/*
     * 模幂运算, 用于判断授权
     */
    private static long modPow(long c, long d, long n){
        
        // Reduces the base modulo n before each step. Example: c=4, d=3, n=5 takes the odd branch,
        // 4*modPow(4,2,5) = 4*1 = 4, which matches 64 mod 5.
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
        
        // A license whose runtime class is neither loaded class fails here, before its signature
        // is read.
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
    
    private static void checkAssist()
    {
        int m = 0;
        try
        {
            m = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
            m = m & 0x100;
        }
        catch (NoSuchMethodException e)
        {
            throw new RuntimeException(e);
        }
        
        // The time and the signature-derived value must be equal at the moment of class loading.
        long n1 = System.currentTimeMillis() / 10000 % 10000;
        long s1 = FineAssist.signature();
        long n2 = modPow(s1, 17690435L, 26693207);
        
        if(m==0 || n1 != n2)
        {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + n2 + ",sign=" + s1 + "}.");
        }
    }
    
}
