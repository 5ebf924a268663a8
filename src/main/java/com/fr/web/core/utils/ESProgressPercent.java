/*
 * Tracks upload progress as four nested levels (stage, sheet, submitter, row) and turns them into
 * an integer percentage. Setting a level's current index resets every level below it to -1, so
 * callers set a current index first and the totals beneath it afterwards. getPercent gives each
 * level a share nested inside one slot of the level above. It stops at the first level that is
 * still -1. Class initialization runs two runtime checks that throw on failure, and only then
 * assigns the static tag and stage count.
 */
package com.fr.web.core.utils;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.script.CalculatorKey;
import com.fr.write.config.DMLConfig;

import java.io.Serializable;
import java.lang.reflect.Modifier;

//NOTE 进度条的过程等级限定
public class ESProgressPercent implements Serializable {
    /**
     * Assigned from DMLConfig.P_TAG in the static block, after both checks pass.
     */
    public static CalculatorKey ES_PROCESS_TAG;

    private static final float TOTAL_PERCENT = 100;

    /**
     * 进度条归0的索引
     */
    private static final int RESET_VALUE = -1;

    /**
     * 当前的阶段
     * 0：上传数据模板
     * 1：请求校验数据
     * 2：提交服务器
     */
    public static final short UPLOAD_STAGE = 0;
    public static final short VERIFY_STAGE = 1;
    public static final short SUBMIT_STAGE = 2;
    /**
     * Set to 3 in the static block, one per stage constant; every term in getPercent divides by
     * it.
     */
    public static int TOTAL_STAGE;

    /**
     * -1 marks a level as unset; getPercent skips that level and all deeper ones.
     */
    private int currentStage = RESET_VALUE;

    /**
     * 模板总sheet数
     */
    private int totalSheet = RESET_VALUE;

    /**
     * 当前sheet
     */
    private int currentSheet = RESET_VALUE;

    /**
     * 总的任务名数量
     */
    private int totalSubmitter = RESET_VALUE;

    /**
     * 当前任务名
     */
    private int currentSubmitter = RESET_VALUE;

    /**
     * 总行数
     */
    private int totalRow = RESET_VALUE;

    /**
     * 当前行
     */
    private int currentRow = RESET_VALUE;

    /**
     * 阶段的权重
     */
    public static final short WEIGHT_STAGE = 0;
    /**
     * sheet的权重
     */
    public static final short WEIGHT_SHEET = 1;
    /**
     * 任务名的权重
     */
    public static final short WEIGHT_SUBMITTER = 2;
    /**
     * 行数的权重
     */
    public static final short WEIGHT_ROW = 3;

    /**
     * Chains clearSheet → clearSubmitter → clearRow, wiping every lower total and index. Call
     * setTotalSheet after this, or the new total is lost.
     */
    public void setCurrentStage(int currentStage) {
        this.currentStage = currentStage;

        clearSheet();
    }

    public void setTotalSheet(int totalSheet) {
        this.totalSheet = totalSheet;
    }

    /**
     * Clears the submitter and row levels but keeps totalSheet.
     */
    public void setCurrentSheet(int currentSheet) {
        this.currentSheet = currentSheet;

        clearSubmitter();
    }

    public void setTotalSubmitter(int totalSubmitter) {
        this.totalSubmitter = totalSubmitter;
    }

    public void setCurrentSubmitter(int currentSubmitter) {
        this.currentSubmitter = currentSubmitter;

        clearRow();
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public void setCurrentRow(int currentRow) {
        this.currentRow = currentRow;
    }

    public void clearSheet() {
        totalSheet = RESET_VALUE;
        currentSheet = RESET_VALUE;

        clearSubmitter();
    }

    public void clearSubmitter() {
        totalSubmitter = RESET_VALUE;
        currentSubmitter = RESET_VALUE;

        clearRow();
    }

    public void clearRow() {
        totalRow = RESET_VALUE;
        currentRow = RESET_VALUE;
    }

    /**
     * 计算进度条的百分比
     *
     * @return 页面进度百分比
     */
    public int getPercent() {
        // percent is an int, so each += truncates. Example: TOTAL_STAGE 3, stage 1 gives 33.33 →
        // 33; then totalSheet 2, currentSheet 1 adds 100/6 = 16.67 → 49.
        int percent = 0;

        if (currentStage > -1) {
            // Float division: a zero total further down yields Infinity, which casts to
            // Integer.MAX_VALUE and is then capped below.
            percent += currentStage * TOTAL_PERCENT / TOTAL_STAGE;
            if (totalSheet > -1) {
                percent += currentSheet * TOTAL_PERCENT / (TOTAL_STAGE * totalSheet);
                if (totalSubmitter > -1) {
                    percent += currentSubmitter * TOTAL_PERCENT / (TOTAL_STAGE * totalSheet * totalSubmitter);
                    if (totalRow > -1) {
                        percent += currentRow * TOTAL_PERCENT / (TOTAL_STAGE * totalSheet * totalSubmitter * totalRow);
                    }
                }
            }
        }

        // Only an upper cap of 100 is applied; there is no lower bound.
        if (percent > TOTAL_PERCENT) {
            percent = (int) TOTAL_PERCENT;
        }

        return percent;
    }

    /**
     * A null instance or an unknown weight is ignored. For WEIGHT_STAGE the total flag is ignored
     * and the current stage is always set.
     */
    public static void set(ESProgressPercent progressPercent, short weight, boolean total, int value) {
        if (progressPercent == null) {
            return;
        }

        switch (weight) {
            case WEIGHT_STAGE:
                progressPercent.setCurrentStage(value);
                break;
            case WEIGHT_SHEET:
                if (total) {
                    progressPercent.setTotalSheet(value);
                } else {
                    progressPercent.setCurrentSheet(value);
                }
                break;
            case WEIGHT_SUBMITTER:
                if (total) {
                    progressPercent.setTotalSubmitter(value);
                } else {
                    progressPercent.setCurrentSubmitter(value);
                }
                break;
            case WEIGHT_ROW:
                if (total) {
                    progressPercent.setTotalRow(value);
                } else {
                    progressPercent.setCurrentRow(value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 模取幂运算
     *
     * @param b 底数
     * @param p 幂数
     * @param m 模
     * @return 结果
     */
    private static long modPow(long b, long p, long m) {
        // Square-and-multiply recursion: an even p squares the base and halves p, an odd p peels
        // off one factor. Example: modPow(3,5,7) → 3·modPow(3,4,7) → modPow(2,2,7) → modPow(4,1,7)
        // = 4, and 3·4 mod 7 = 5. bb*bb stays within long only while m is below about 3.03e9.
        long bb = b % m;
        if (p == 0) {
            return 1;
        } else if (p == 1) {
            return bb;
        } else if (p % 2 == 0) {
            return (modPow((bb * bb) % m, p / 2, m)) % m;
        } else if (p % 2 == 1) {
            return ((bb * (modPow(bb, p - 1, m))) % m);
        } else {
            // Reached only for a negative odd p, where p % 2 is -1.
            return 0;
        }
    }

    static {
        // A RuntimeException thrown here fails class initialization, so the class cannot be used
        // at all.
        checkFineAssist();
        checkLicense();

        ES_PROCESS_TAG = DMLConfig.P_TAG;
        TOTAL_STAGE = 3;
    }

    /**
     * The license object's runtime class must be exactly one of the two loaded classes; subclasses
     * fail because Class objects are compared by identity. A class that cannot be found stays null
     * and so never matches.
     */
    private static void checkLicense() {
        License _license = FRCoreContext.getLicense();
        Class<?> fineLicense = null;
        Class<?> trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // 找不到的类保持为null
        }
        if (_license.getClass() != fineLicense && _license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + _license.getClass().getName());
        }

        // Raises the signature to a fixed exponent under a fixed modulus. The result must equal
        // the current epoch seconds mod 20000000, so the outcome depends on the clock at load
        // time.
        long signature = _license.signature();
        long code = modPow(signature, 4922443, 27578387);
        long time = System.currentTimeMillis() / 1000;
        long _time = time % 20000000;
        if (_time != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * The declared signature method must carry the native modifier, and the modPow of its result
     * must equal the current ten-second bucket (epoch ms / 10000) mod 10000. If either condition
     * fails it throws; a missing method is rethrown wrapped.
     */
    private static void checkFineAssist() {
        boolean fineAssist;
        try {
            fineAssist = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long time = System.currentTimeMillis() / 10000;
        long _time = time % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);

        if (!fineAssist || _time != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
