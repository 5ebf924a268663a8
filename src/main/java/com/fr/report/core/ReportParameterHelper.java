/*
 * Collects the data-set names that report cells refer to into a name-keyed map, and runs two
 * static checks when the class loads. The first requires FineAssist's signature method to be
 * declared native and a modular power of its result to match a value taken from the clock. The
 * second requires the current license to be one of two named classes and to pass a similar clock
 * test. Any failure throws RuntimeException, which fails class initialization.
 */
package com.fr.report.core;

import com.fr.base.TableData;
import com.fr.base.chart.BaseChartCollection;
import com.fr.data.impl.NameTableData;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.cellattr.core.group.DSColumn;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class ReportParameterHelper {
    static {
        verifyFineAssist();
        verifyLicense();
    }

    private ReportParameterHelper(){

    }

    /**
     * 收集到的参数.
     * @param o 对象
     * @param valueTableData 参数表的TableData
     */
    public static void collectValueTableData(Object o, Map valueTableData){
        // Only DSColumn adds an entry; chart collections and other objects leave the map
        // unchanged.
        if(o instanceof  DSColumn){
            String dsName = ((DSColumn) o).getDSName();
            // A name already present keeps its existing table data.
            if(((TableData)valueTableData.get(dsName)) == null){
                //同名的数据集只添加一次
                valueTableData.put(dsName, new NameTableData(dsName));
            }
        }else if(o instanceof BaseChartCollection){
            //图表暂不处理
        }
    }

    /**
     * Computes b^e mod m by recursive squaring; e.g. modPow(3, 4, 5) becomes modPow(4, 2, 5), then
     * modPow(1, 1, 5), giving 1.
     */
    private static long modPow(long b, long e, long m){
        b = b % m;
        if(e == 0){
            return 1;
        }
        if(e == 1){
            return b;
        }
        if(e % 2 == 0){
            long x = modPow(((b * b) % m),(e / 2),m) % m;
            return x;
        }else if(e % 2 == 1){
            return (b * modPow(b,e-1,m)) % m;
        }else{
            return 0;
        }
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClazz = null;
        Class trailClazz = null;

        // A missing class leaves its variable null, so the match below fails and the illegal class
        // error is thrown.
        try{
            fineClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }catch(ClassNotFoundException ignore){}

        if (license.getClass() == fineClazz || license.getClass() == trailClazz) {
            long sign = license.signature();
            long sc = modPow(sign,4922443L,27578387L);
            // Passes only if seconds since the epoch, mod 20000000, equal sc.
            if(System.currentTimeMillis()/1000 % 20000000 == sc){
                return;
            }
            throw new RuntimeException("Illegal license class signature:{code=" + sc + ",signature=" + sign + "}.");
        }

        throw  new RuntimeException("Illegal license class " + license.getClass().getName());
    }

    private static void verifyFineAssist() {
        int m = 0;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");

            // Nonzero only when signature is declared native.
            m = method.getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long tc = System.currentTimeMillis()/10000 % 10000;
        long b = FineAssist.signature();
        long vc = modPow(b,17690435L,26693207L);
        if(m == 0 || tc != vc){
            throw new RuntimeException("Error to load fine assist, error message:{code=" + vc + ",sign=" + b + "}.");
        }
    }
}
