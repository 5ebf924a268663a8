/*
 * Holds one shared connection to the embedded database named finedb. getDB creates it lazily, an
 * environment change clears it, and it is shut down when the servlet stops or the JVM exits.
 * Shutdown also applies a pending restore. If a restore path was set, the files in that directory
 * are copied into the current workspace path, the directory is deleted, and the path is reset to
 * empty. The static initializer runs the FineAssist and license checks before it registers any
 * listener, so a check that throws leaves no listener behind.
 */
package com.fr.web.core.db;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;

/**
 * finedb 的数据库代理连接
 */
public class FineXDB {
    /**
     * 基础数据库
     */
    private static Connection db = null;

    /**
     * 数据库的备份地址
     */
    private static String restoringFineDBFilePath = "";

    static {

        // Each check throws on failure, which aborts class initialization before the listeners
        // below are added.
        checkFineAssist();
        checkLicense();
        // 切换环境后下次GetDB时重新获取。
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                // Only drops the reference without shutting the old database down. The next getDB
                // call builds a connection for the new environment.
                FineXDB.db = null;
            }
        });

        //db shutdown in onServletStop
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStop() {
                try{
                    // Throwable is caught so that a failed shutdown is only logged and does not
                    // reach the servlet stop sequence. shutdownDB still clears db when the
                    // shutdown statement fails.
                    shutdownDB();
                }catch (Throwable e){
                    FineLoggerFactory.getLogger().error("shutdown embdb failed" + e.getMessage());
                }
            }
        });
    }

    /**
    * 获取基础数据库
    */
    public static Connection getDB() {
        // Returns the cached connection. After an environment change or a shutdown has set db to
        // null, this call builds it again.
        if (db == null) {
            refreshDB();
        }
        return db;
    }

    /**
     * 创建基础数据库连接，并注册关闭钩子
     */
    private synchronized static void refreshDB() {
        // Each call registers one more shutdown hook. Once db is null, shutdownDB does nothing, so
        // a hook finding no database has no effect.
        db = DBUtils.getEmbeddedDB("finedb", 2);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    // Takes the FineXDB class lock, the same monitor the synchronized static
                    // methods use, so shutdown cannot interleave with refreshDB.
                    synchronized (FineXDB.class) {
                        shutdownDB();
                    }
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        });
    }
    /**
     * 关闭db
     */
    private synchronized static void shutdownDB() throws Exception {
        if (db != null) {
            try {
                // Sends the shutdown statement over a new connection. The finally clears db
                // whether or not the statement succeeds, so a later getDB creates a fresh one.
                db.createConnection().createStatement().execute("shutdown");
            } finally {
                db = null;
            }
            // The restore runs only after the shutdown statement has completed without an
            // exception. If the statement throws, the exception leaves the method before this
            // point and the path stays set.
            if (StringUtils.isNotEmpty(restoringFineDBFilePath)) {
                restoreFineDBFiles();
                // Clearing the path makes each path set through setRestoringFineDBFilePath be
                // restored at most once.
                setRestoringFineDBFilePath("");
            }
        }
    }
    /**
     * 工具类方法,删除目录
     *
     * @param dir 删除的目录
     */
    private static void deleteDirectory(String dir) {
        try {
            File deleteFile = new File(dir);
            // Deletes depth first, emptying and removing children before the directory itself. A
            // null from listFiles leads to an exception that the catch below logs. Failed deletes
            // are not reported.
            if (deleteFile.isDirectory()) {
                for (File nodeFile : deleteFile.listFiles()) {
                    deleteDirectory(nodeFile.toString());
                    nodeFile.delete();
                }
            } else {
                deleteFile.delete();
            }
            // Runs for both branches. For a plain file it repeats a delete that has already
            // happened and simply returns false.
            deleteFile.delete();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 将tempdir 中的新文件移动到fromdir中
     *
     * @param fromdir 原文件
     * @param tempdir 临时要移动的文件
     */
    private static void moveDirectory(String fromdir, String tempdir) {
        File from = new File(fromdir);
        File temp = new File(tempdir);
        try {
            // If either path is missing or is not a directory, nothing is copied, but the
            // temporary directory is still removed.
            if ((!from.exists()) || (!temp.exists()) || (!from.isDirectory()) || (!temp.isDirectory())) {
                deleteDirectory(tempdir);
                return;
            }
            // The temporary directory is deleted only if IOUtils.copy returns without an
            // IOException. On an IOException it is left in place and the error is logged.
            IOUtils.copy(temp, from);
            deleteDirectory(tempdir);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
    /**
     * 将restoringFineDBFilePath（需要恢复的地址）中的文件还原到工作目录
     */
    private static void restoreFineDBFiles() {
        // The destination is the workspace path as it is at restore time, and the source is the
        // stored restore directory.
        moveDirectory(WorkContext.getCurrent().getPath(),restoringFineDBFilePath);
    }

    /**
     * 设置恢复备份的fineDB 的src 路径
     *
     * @param filePath 备份文件的路径,传入的filePath 为解压的临时文件，并非zip 压缩文件
     */
    public static void setRestoringFineDBFilePath(String filePath) {
        // An empty string means no restore is pending; shutdownDB tests this with isNotEmpty.
        restoringFineDBFilePath = filePath;
    }

    /**
     * Computes base^exponent mod p by repeated squaring. Example modPow(2, 10, 1000) becomes
     * modPow(4, 5), then 4 * modPow(4, 4), then modPow(16, 2), then modPow(256, 1) = 256. The
     * result is 4 * 256 % 1000 = 24.
     */
    private static long modPow(long base, long exponent, long p) {
        base %= p;
        if (exponent == 0){
            return 1;
        } else if (exponent == 1){
            return base;
        } else if (exponent % 2 == 0){
            return modPow(base * base % p, exponent / 2, p) % p;
        } else if (exponent % 2 == 1){
            return base * modPow(base, exponent - 1, p) % p;
        } else {
            return 0;
        }
    }

    /**
     * 校验License
     */
    private static void checkLicense(){
        License license = FRCoreContext.getLicense();
        Class<License> license_full = null;
        Class<License> license_trail = null;
        try{
            license_full = (Class<License>) FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            license_trail = (Class<License>) FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e){
            //pass
        }

        // Only an exact class match passes, so subclasses fail too. A class the loader couldn't
        // find leaves its variable null and never matches.
        if (license.getClass() != license_full && license.getClass() != license_trail){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        // (currentTimeMillis() / 1000) % 20000000 == modPow(sign, ...)
        long code = modPow(sign, 4922443, 27578387);
        // The computed code must equal the current epoch seconds modulo 20000000, so a given
        // signature passes only in seconds whose value matches it.
        if (((System.currentTimeMillis() / 1000)) % 20000000 != code){
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean nativeFlag = false;
        try{
            // The signature method must be declared native for the check to pass. A missing method
            // becomes a RuntimeException.
            nativeFlag = (FineAssist.class.getDeclaredMethod("signature", (Class<?>[])null).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException ex){
            throw new RuntimeException(ex);
        }

        long timecode = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        // (currentTimeMillis() / 10000) % 10000 == modPow(sign, ...)
        long code = modPow(sign, 17690435, 26693207);
        // Both conditions are required: the method is native, and the code matches the current
        // ten-second window.
        if (nativeFlag && timecode == code){
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
