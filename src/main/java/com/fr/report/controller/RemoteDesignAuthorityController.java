/*
 * Keeps remote design authority rows holding user, path, path type and role type. find reads every
 * row in id order through FIND_ALL and keeps those the condition accepts; findWithTotalCount wraps
 * that list, and add inserts a batch in one session. Each call creates the table first if it is
 * missing.
 */
package com.fr.report.controller;

import com.fr.report.data.RemoteDesignAuthority;
import com.fr.report.write.session.WriteDBSessionController;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 远程设计权限的存取. 查询条件的限制(Restriction)只能对一行求值, 所以读出全表后逐行筛选.
 */
public class RemoteDesignAuthorityController extends AbstractDBController {

    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + RemoteDesignAuthority.TABLE_NAME
            + " (" + RemoteDesignAuthority.COLUMN_ID + " VARCHAR(64) PRIMARY KEY, "
            + RemoteDesignAuthority.COLUMN_USER_ID + " VARCHAR(255), "
            + RemoteDesignAuthority.COLUMN_USER_NAME + " VARCHAR(255), "
            + RemoteDesignAuthority.COLUMN_PATH + " VARCHAR(1024), "
            + RemoteDesignAuthority.COLUMN_PATH_TYPE + " BOOLEAN, "
            + RemoteDesignAuthority.COLUMN_ROLE_TYPE + " INT)";

    /**
     * ORDER BY id keeps the order of find results the same between calls.
     */
    private static final String FIND_ALL = "SELECT " + RemoteDesignAuthority.COLUMN_ID + ", "
            + RemoteDesignAuthority.COLUMN_USER_ID + ", " + RemoteDesignAuthority.COLUMN_USER_NAME + ", "
            + RemoteDesignAuthority.COLUMN_PATH + ", " + RemoteDesignAuthority.COLUMN_PATH_TYPE + ", "
            + RemoteDesignAuthority.COLUMN_ROLE_TYPE + " FROM " + RemoteDesignAuthority.TABLE_NAME
            + " ORDER BY " + RemoteDesignAuthority.COLUMN_ID;
    private static final String INSERT = "INSERT INTO " + RemoteDesignAuthority.TABLE_NAME + " ("
            + RemoteDesignAuthority.COLUMN_ID + ", " + RemoteDesignAuthority.COLUMN_USER_ID + ", "
            + RemoteDesignAuthority.COLUMN_USER_NAME + ", " + RemoteDesignAuthority.COLUMN_PATH + ", "
            + RemoteDesignAuthority.COLUMN_PATH_TYPE + ", " + RemoteDesignAuthority.COLUMN_ROLE_TYPE
            + ") VALUES (?, ?, ?, ?, ?, ?)";

    private static final RowReader<RemoteDesignAuthority> READER = new RowReader<RemoteDesignAuthority>() {
        public RemoteDesignAuthority read(ResultSet rs) throws SQLException {
            // getInt gives 0 for SQL NULL, so wasNull must be called right after it, because
            // wasNull reports on the last column read; this keeps a missing role type as null
            // instead of 0.
            int roleType = rs.getInt(6);
            Integer role = rs.wasNull() ? null : roleType;
            // getBoolean gives false for a SQL NULL path type.
            return new RemoteDesignAuthority(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
                    rs.getBoolean(5), role);
        }
    };

    public RemoteDesignAuthorityController(WriteDBSessionController session) {
        super(session, CREATE_TABLE);
    }

    /**
     * 满足条件中所有限制的权限
     */
    public List<RemoteDesignAuthority> find(final QueryCondition condition) {
        return execute(new Work<List<RemoteDesignAuthority>>() {
            public List<RemoteDesignAuthority> run(Connection conn) throws SQLException {
                List<RemoteDesignAuthority> result = new ArrayList<RemoteDesignAuthority>();
                // Every call loads the whole table into memory, so the cost grows with the table
                // size, not with the result size.
                for (RemoteDesignAuthority authority : query(conn, FIND_ALL, READER)) {
                    if (condition.accept(authority)) {
                        result.add(authority);
                    }
                }
                return result;
            }
        });
    }

    /**
     * 满足条件的权限, 装在DataList里
     */
    public DataList<RemoteDesignAuthority> findWithTotalCount(QueryCondition condition) {
        // No separate count query runs; the DataList is built from the filtered list alone.
        return new DataList<RemoteDesignAuthority>(find(condition));
    }

    /**
     * 在一个事务里新建这些权限, 没有id的生成一个并写回
     */
    public void add(final RemoteDesignAuthority[] authorities) {
        execute(new Work<Integer>() {
            public Integer run(Connection conn) throws SQLException {
                for (RemoteDesignAuthority authority : authorities) {
                    // Ids are written to the caller's objects before their insert runs, so if a
                    // later insert fails, earlier objects keep their new ids even though the
                    // session ends unsuccessfully.
                    if (authority.getId() == null) {
                        authority.setId(UUID.randomUUID().toString());
                    }
                    // Arguments follow INSERT's column list; path type and role type are bound
                    // with setObject, so a null role type is passed as null.
                    update(conn, INSERT, authority.getId(), authority.getUserId(), authority.getUserName(),
                            authority.getPath(), authority.getPathType(), authority.getRoleType());
                }
                return authorities.length;
            }
        });
    }
}
