/*
 * Resolves formula variables written as a dollar sign followed by a cell reference into that
 * cell's values. getVariable checks the shape of the name, strips the dollar sign and parses the
 * rest with ColumnRow.valueOf. It then asks the report context to resolve the reference with the
 * stored parameters and converts the result with CellElementValueConverter. Names of any other
 * shape, and identifiers that are not strings, give null. Loading the class first runs the assist
 * and license checks.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

public class CellNameSpace extends AbstractNameSpace {
    /**
     * This map is passed as it is to resolveColumnRow on every lookup.
     */
    private Map parameters;
    private ReportContext2 context;

    static {
        verifyAssist();
        verifyLicense();
    }

    public CellNameSpace(Map parameters, ReportContext2 context) {
        this.parameters = parameters;
        this.context = context;
    }

    @Override
    public Object getVariable(Object identifier, CalculatorProvider provider) {
        // The whole string has to be a '$', then one or more word characters that are not digits,
        // then one or more digits. "$A1" and "$AB12" match, while "A1", "$1" and "$A" do not.
        if (identifier instanceof String && ((String) identifier).matches("\\$[\\w&&\\D]+\\d+")) {
            // substring(1) drops the '$', so "$B3" is resolved as "B3", and the false flag goes to
            // the converter as given.
            return CellElementValueConverter.cv_of_ce_array(this.context.resolveColumnRow(ColumnRow.valueOf(((String) identifier).substring(1)), this.parameters), false);
        }
        return null;
    }

    private static long modPow(long a, long b, long c) {
        long a2 = a % c;
        if (b == 0) {
            return 1L;
        }
        if (b == 1) {
            return a2;
        }
        if (b % 2 == 0) {
            return modPow((a2 * a2) % c, b / 2, c) % c;
        }
        if (b % 2 == 1) {
            return (a2 * modPow(a2, b - 1, c)) % c;
        }
        return 0L;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClass = null;
        Class<?> trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }
        if (license.getClass() == fineLicenseClass || license.getClass() == trailLicenseClass) {
            long signature = license.signature();
            long elapsed = modPow(signature, 4922443L, 27578387L);
            if ((System.currentTimeMillis() / 1000) % 20000000 == elapsed) {
                return;
            }
            throw new RuntimeException("Illegal license class signature:{code=" + elapsed + ",signature=" + signature + "}.");
        }
        throw new RuntimeException("Illegal license class " + license.getClass().getName());
    }

    private static void verifyAssist() {
        boolean signatureMethodPassed;
        boolean valid;
        try {
            // Modifier bit 256 is Modifier.NATIVE, so this check needs FineAssist.signature to be
            // declared native. A missing method becomes a RuntimeException that wraps the
            // NoSuchMethodException.
            signatureMethodPassed = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long validDate = (System.currentTimeMillis() / 10000) % 10000;
        long assistSignature = FineAssist.signature();
        long currentDate = modPow(assistSignature, 17690435L, 26693207L);
        if (((signatureMethodPassed ? 1 : 0) & 1) != 0 && validDate == currentDate) {
            valid = true;
        } else {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + currentDate + ",sign=" + assistSignature + "}.");
        }
    }
}
