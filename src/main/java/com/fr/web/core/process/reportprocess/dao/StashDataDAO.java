/*
 * Stores, finds, updates and deletes StashData records keyed by user ID, task ID and report path,
 * using one JDBC data-access manager shared by the whole class. Each instance method opens a fresh
 * session through createSession and performs a single operation on it. The manager is built, and
 * its tables checked, on the first call under a class lock. The three-key saveOrUpdate looks the
 * record up first, then either saves a new row or rewrites only the data column of the match.
 * Class initialization runs two signature checks and fails if either does not match.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DataAccessObjectOperator;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.process.reportprocess.StashData;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operate on database.
 */
public class StashDataDAO {

    /**
     * Eagerly built singleton. Static fields are initialized in textual order, so this is assigned
     * before the static block below runs its checks.
     */
    private static StashDataDAO instance = new StashDataDAO();

    /**
     * Stays null until the first call to getStashDataJDBCDAOManager, then is reused; it is read
     * and written only inside the class lock.
     */
    private static DataAccessObjectOperator stashDataManager = null;

    /**
     * getting the DataAccessObjectOperator.
     *
     * @return the DataAccessObjectOperator
     */
    public static DataAccessObjectOperator getStashDataJDBCDAOManager() {
        // Locking on the class stops two threads from each building a manager; every caller gets
        // the instance stored by the first.
        synchronized (StashDataDAO.class) {
            if (stashDataManager == null) {
                stashDataManager = DatabaseManagerFactory.createJDBCDAOManager(new StashDataJDBCProperties());

                // A failed table check is only logged. The manager is still stored and returned,
                // and because the field is then non-null the check is not retried on later calls.
                try {
                    stashDataManager.checkTables();
                } catch (Exception ex) {
                    FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                }
            }
        }

        return stashDataManager;
    }

    private StashDataDAO() {
    }

    public static StashDataDAO getInstance() {
        return instance;
    }

    /**
     * Each call opens a new session; this object keeps none between operations.
     */
    private DataAccessObjectSession createSession() {
        return createStashDataSession();
    }

    public static DataAccessObjectSession createStashDataSession() {
        return getStashDataJDBCDAOManager().startSession();
    }

    /**
     * 保存或更新.
     */
    public boolean saveOrUpdate(StashData stashData) throws Exception {
        return createSession().saveOrUpdate(stashData);
    }

    /**
     * Example: the first call for user 5, task 7, path a.cpt finds no record and saves a new one;
     * a second call with the same three keys finds it and replaces only its data through
     * updateData.
     */
    public void saveOrUpdate(long userID, long taskID, String reportPath, String stashData) throws Exception {
        StashData stashModel = findByFieldValues(userID, taskID, reportPath);

        if (stashModel == null) {
            save(new StashData(userID, taskID, reportPath, stashData));

        } else {
            updateData(stashModel.getId(), stashData);
        }
    }

    /**
     * Rows are matched on all three key fields together through deleteByFields.
     */
    public boolean delete(long userID, long taskID, String reportPath) throws Exception {
        Map<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put(StashData.USER_ID, userID);
        fieldValues.put(StashData.TASK_ID, taskID);
        fieldValues.put(StashData.REPORT_PATH, reportPath);

        return createSession().deleteByFields(StashData.class, fieldValues);
    }

    public long save(StashData stashData) throws Exception {
        return createSession().save(stashData);
    }

    public boolean update(StashData stashData) throws Exception {
        return createSession().update(stashData);
    }

    public boolean delete(StashData m) throws Exception {
        // A null record returns false without opening a session.
        if (m == null) {
            return false;
        }

        return deleteByID(m.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        // Negative IDs return false before any session is opened; zero is passed on.
        if (id < 0) {
            return false;
        }

        return createSession().deleteByPrimaryKey(StashData.class, id);
    }

    public StashData findByID(long id) throws Exception {
        return (StashData) createSession().load(StashData.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(StashData.class);
    }

    /**
     * Rejects negative IDs with false. Only the DATA entry goes into the field map, so the row's
     * other columns keep their values.
     */
    public boolean updateData(long id, String stashData) throws Exception {
        if (id < 0) return false;

        Map<String, Object> fv = new HashMap<String, Object>();
        fv.put(StashData.DATA, stashData);

        return createSession().update(StashData.class, id, fv);
    }

    public List listByFieldValues(Map fv) throws Exception {
        return createSession().listByFieldValues(StashData.class, fv);
    }

    /**
     * Returns null when nothing matches; if several rows match, the first element of the session's
     * list is used. Unlike its siblings, it declares no checked exception.
     */
    public StashData findByFieldValues(long userID, long taskID, String reportPath) {
        Map<String, Object> fieldValues = new HashMap<String, Object>();
        fieldValues.put(StashData.TASK_ID, taskID);
        fieldValues.put(StashData.USER_ID, userID);
        fieldValues.put(StashData.REPORT_PATH, reportPath);

        List list = createSession().listByFieldValues(StashData.class, fieldValues);

        if (list.isEmpty()) {
            return null;
        }

        return (StashData) list.get(0);

    }

    //<--for jvm license--
    private static void verifyLicense() {
        License original = FRCoreContext.getLicense();

        Class<?> fineLicense = null, trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }

        if (original.getClass() != fineLicense && original.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + original.getClass().getName());
        }
        long signature = original.signature();
        long code = modPow(signature, 4922443, 27578387);
        if (((System.currentTimeMillis() / 1000) % 20000000) != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * Computes b to the power p modulo m recursively: even exponents square the base and halve p,
     * odd ones peel off one factor. Example: modPow(3, 4, 5) becomes modPow(4, 2, 5), then
     * modPow(1, 1, 5), giving 1, which equals 81 % 5. The switch tests p cast to int.
     */
    private static long modPow(long b, long p, long m) {
        long res;
        b = b % m;
        switch ((int) p) {
            case 0:
                return 1;
            case 1:
                return b;
            default:
                if (p % 2 == 0) {
                    res = modPow(b * b % m, p / 2, m) % m;
                } else if (p % 2 == 1) {
                    res = b * modPow(b, p - 1, m) % m;
                } else {
                    res = 0;
                }
                return res;
        }
    }

    static {
        // An exception thrown by either check makes class initialization fail with
        // ExceptionInInitializerError; later uses of the class then get NoClassDefFoundError.
        verifyAssist();
        verifyLicense();
    }

    /**
     * Passes only if FineAssist declares a native signature method and that method's value, put
     * through modPow, equals the current ten-second time slot reduced modulo a fixed range. A
     * missing method is rethrown unchecked.
     */
    private static void verifyAssist() {
        boolean isSignatureNative;
        try {
            isSignatureNative = (FineAssist.class.getDeclaredMethod("signature", null).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long now = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long check = modPow(sign, 17690435, 26693207);
        if (isSignatureNative && now == check) {
            return;
        }

        throw new RuntimeException("Error to load fine assist" + ", "  + "error message:{code=" + check + ",sign=" + sign + "}.");
    }
}
