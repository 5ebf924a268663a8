package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.script.Calculator;
import com.fr.write.config.DMLConfig;

import java.sql.Connection;

/**
 * 把一次数据库操作提交到给定的连接上. 事务的提交和回滚由调用者负责.
 */
public class DBCommitWrapper {

    /**
     * Static helpers only; never instantiated.
     */
    private DBCommitWrapper() {
    }

    /**
     * 执行DML配置
     *
     * @param c    算子
     * @param dbm  数据库操作
     * @param conn 连接
     * @throws Exception 提交异常
     */
    public static void commit2db(Calculator c, DBManipulation dbm, Connection conn) throws Exception {
        // A null manipulation, or one without a DML config, is a no-op: nothing runs on the
        // connection.
        DMLConfig config = dbm == null ? null : dbm.getDmlConfig();
        if (config == null) {
            return;
        }
        config.execute(conn, c);
    }

    /**
     * 执行DML配置, 返回每一行提交的键值
     *
     * @return 反馈, 没有配置时为null
     */
    public static DBFeedback commit2dbAndFeedback(Calculator c, DBManipulation dbm, Connection conn) throws Exception {
        // Same null rule as commit2db, so callers must handle a null feedback.
        DMLConfig config = dbm == null ? null : dbm.getDmlConfig();
        if (config == null) {
            return null;
        }
        return config.executeAndFeedback(conn, c);
    }
}
