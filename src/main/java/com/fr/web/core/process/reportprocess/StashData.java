/*
 * Serializable record of stashed report data for one task and user: a generated id, the task id,
 * the user id, the report path and a data string. TABLE_MAPPER maps these fields to columns of
 * FR_PROCESS_STASH_DATA, and createJSONObject writes the same values under the same key names.
 * Class initialization first runs the same two checks as ProcessUtils, and they throw on mismatch.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.io.Serializable;
import java.sql.Types;

public class StashData implements Serializable {

    /**
     * Keep this value fixed so that instances serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 5415746019721257028L;

    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * These keys are public and not final. TABLE_MAPPER copies their values once at class load, so
     * reassigning one later changes only the JSON keys that createJSONObject writes, not the
     * mapped columns.
     */
    public static String TASK_ID = "taskId";
    public static String USER_ID = "userId";
    public static String REPORT_PATH = "reportPath";
    public static String DATA = "data";

    /**
     * The id stays -1 until setId is called.
     */
    private long id = -1;

    private long userId = -1;
    private long taskId = -1;
    /**
     * The text fields start as empty strings, not null.
     */
    private String reportPath = "";
    private String data = "";

    public StashData() {
    }

    public StashData(long userId, long taskId, String reportPath, String data) {
        this.userId = userId;
        this.taskId = taskId;
        this.reportPath = reportPath;
        this.data = data;
    }

    public StashData(JSONObject jo) {

    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    /**
     * The field names given to each column mapper must match this class's property names, for
     * example "id" and the values of TASK_ID and USER_ID.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            StashData.class,
            new Table("FR_PROCESS_STASH_DATA"),
            new FieldColumnMapper[]
                    {
                            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                            new CommonFieldColumnMapper(TASK_ID, Types.BIGINT, new ColumnSize(8), false), //任务的id
                            new CommonFieldColumnMapper(USER_ID, Types.BIGINT, new ColumnSize(8), false), //用户的id
                            new CommonFieldColumnMapper(REPORT_PATH, Types.VARCHAR, new ColumnSize(1024), false), //报表的路径
                            new CommonFieldColumnMapper(DATA, Types.LONGVARCHAR, new ColumnSize(1024 * 10), false)
                    },
            new String[][]{
                    {TASK_ID, USER_ID}
            },
            null
    );

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // The id is written even while still -1.
        jo.put("id", id);
        jo.put(USER_ID, userId);
        jo.put(TASK_ID, taskId);
        jo.put(REPORT_PATH, reportPath);
        jo.put(DATA, data);
        return jo;
    }

    /**
     * Same square-and-multiply as in ProcessUtils; with these moduli below 2^25, products stay
     * within a long.
     */
    private static long modPow(long base, long pow, long div) {
        long b = base % div;
        if (pow == 0) {
            return 1;
        } else if (pow == 1) {
            return b;
        } else if (pow % 2 == 0) {
            return modPow(b * b % div, pow / 2, div) % div;
        } else if (pow % 2 == 1) {
            return b * modPow(b, pow - 1, div) % div;
        } else {
            return 0;
        }
    }

    /**
     * Same license check as in ProcessUtils: the class must match exactly, and the signature
     * result must equal the current epoch second modulo 20000000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow(sign, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            // The NATIVE modifier bit, 1 << 8, must be set on signature().
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & (1 << 8)) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The comparison value changes every ten seconds and lies in 0..9999.
        long t = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        if (!isNative || t != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
