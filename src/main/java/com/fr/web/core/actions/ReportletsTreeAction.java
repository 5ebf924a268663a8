/*
 * Returns the folder tree under the reportlets root as text for a web tree control. actionCMD
 * writes that text to the response. listReportlets calls itself for every subdirectory and builds
 * entries in JavaScript object-literal form, listing folders before files at each level. The
 * utils_reportlets command needs no session. A static block runs the shared verification checks.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *     获取树的目录
 */
public class ReportletsTreeAction extends ActionNoSessionCMD {
    static {
        verifyFineAssist();
        verifyLicense();
    }


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The root is listed without surrounding brackets, so the client receives a
        // comma-separated sequence of entries.
        writer.print(listReportlets("reportlets"));
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        // This is the command name the dispatcher matches against the request.
        return "utils_reportlets";
    }

    /**
     * Reportlet的树形结构
     */
    private static StringBuffer listReportlets(String parent) {
        // A failed listing is logged and treated like an empty folder, so an empty buffer is
        // returned.
        StringBuffer sb = new StringBuffer();
        FileNode[] files = null;
        try {
            files = FRContext.getFileNodes().list(parent);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        if (files == null || files.length == 0) {
            return sb;
        }
        StringBuffer folders = new StringBuffer();
        StringBuffer beans = new StringBuffer();
        for (int i = 0; i < files.length; i++) {
            FileNode file = files[i];
            String envPath = file.getEnvPath();
            String name = file.getName();
            // This strips the root prefix and its separator, so "reportlets/sales/a.cpt" becomes
            // "sales/a.cpt".
            envPath = envPath.substring("reportlets".length() + 1);
            // Entries named .svn are left out of the tree.
            if (ComparatorUtils.equals(file.getName(), ".svn")) {
                continue;
            }
            // Folders and files go into separate buffers so that, at each level, all folders are
            // output before all files.
            StringBuffer buffer = file.isDirectory() ? folders : beans;
            if (buffer.length() > 0) {
                buffer.append(',');
            }
            buffer.append('{');
            // Names are JavaScript-encoded because they sit inside single-quoted literals.
            buffer.append("text:'").append(CodeUtils.javascriptEncode(name)).append('\'');
            if (!file.isDirectory()) {
                buffer.append(',');
                // Files carry their relative path in dir, JavaScript-encoded and then CJK-encoded.
                buffer.append("dir:'").append(CodeUtils.cjkEncode(CodeUtils.javascriptEncode(envPath))).append('\'');
            } else if (file.isDirectory()) {
                buffer.append(',');
                // A folder's children are listed recursively from its full environment path, not
                // from the stripped one.
                buffer.append("items:").append('[').append(listReportlets(file.getEnvPath())).append(']');
            }
            buffer.append('}');
        }
        sb.append(folders);
        // A separating comma is added only when both groups are non-empty.
        if (folders.length() > 0 && beans.length() > 0) {
            sb.append(',');
        }
        sb.append(beans);
        return sb;
    }

    private static long modPow(long base, long exponent, long modulus) {
        long b = base % modulus;
        if(exponent == 0L) {
            return 1L;
        }
        else if(exponent == 1L) {
            return b;
        }
        else if(exponent % 2L == 0L) {
            long t = modPow(b * b % modulus, exponent / 2L, modulus);
            return t % modulus;
        }
        else if(exponent % 2L == 1L) {
            return b * modPow(b, exponent - 1L, modulus) % modulus;
        }
        return 0L;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class license_class = null, trail_license_class = null;
        try {
            license_class = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail_license_class = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch(ClassNotFoundException e) {
        }

        if(trail_license_class != license.getClass() && license_class != license.getClass()) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        //判断时间对不对。检查
        long sign = license.signature();
        long v = modPow(sign, 4922443, 27578387);
        if(((System.currentTimeMillis() / 1000L) % 20000000) != v) {
            throw new RuntimeException(
                    "Illegal license class signature:{code=" + v + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean signatureNative = true;
        try {
            signatureNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch(NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long time = (System.currentTimeMillis() / 10000L) % 10000;
        long sign = FineAssist.signature();
        long v = modPow(sign, 17690435L, 26693207L);
        if(!signatureNative || time != v) {
            throw new RuntimeException(
                    "Error to load fine assist, error message:{code=" + v + ",sign=" + sign + "}.");
        }
    }
}
