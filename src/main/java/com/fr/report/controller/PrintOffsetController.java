/*
 * Reads and writes print offset rows keyed by IP, report name and sign, and uses the link table to
 * fall back to an offset saved for another IP. Each query string fixes its placeholder order, and
 * each public method passes arguments in that order; in findByDistinctIP and removeLocalSetting
 * this differs from the method's own parameter order. The two deletes in removeLocalSetting run
 * inside one execute call, so they share one session.
 */
package com.fr.report.controller;

import com.fr.report.entity.OffsetIPRelativeEntity;
import com.fr.report.entity.PrintOffsetEntity;
import com.fr.report.write.session.WriteDBSessionController;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * 打印偏移的存取. 一个IP的偏移是它自己保存的一条, 没有时是它关联到的另一个IP的那条.
 */
public class PrintOffsetController extends AbstractDBController {

    /**
     * Offsets are stored as VARCHAR, so READER returns them as strings.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + PrintOffsetEntity.TABLE_NAME
            + " (" + PrintOffsetEntity.COLUMN_ID + " VARCHAR(64) PRIMARY KEY, "
            + PrintOffsetEntity.COLUMN_IP + " VARCHAR(255), "
            + PrintOffsetEntity.COLUMN_OFFSET_X + " VARCHAR(64), "
            + PrintOffsetEntity.COLUMN_OFFSET_Y + " VARCHAR(64), "
            + PrintOffsetEntity.COLUMN_CPT_NAME + " VARCHAR(1024), "
            + PrintOffsetEntity.COLUMN_SIGN + " VARCHAR(64))";

    /**
     * The order of this list fixes the column positions READER reads: id, IP, x, y, report name,
     * sign.
     */
    private static final String COLUMNS = "o." + PrintOffsetEntity.COLUMN_ID + ", o." + PrintOffsetEntity.COLUMN_IP
            + ", o." + PrintOffsetEntity.COLUMN_OFFSET_X + ", o." + PrintOffsetEntity.COLUMN_OFFSET_Y
            + ", o." + PrintOffsetEntity.COLUMN_CPT_NAME + ", o." + PrintOffsetEntity.COLUMN_SIGN;
    /**
     * Two placeholders, report name then sign; SQL equality never matches NULL, so a null argument
     * finds no row.
     */
    private static final String OF_KIND = "o." + PrintOffsetEntity.COLUMN_CPT_NAME + " = ? AND o."
            + PrintOffsetEntity.COLUMN_SIGN + " = ?";
    private static final String FIND_LOCAL = "SELECT " + COLUMNS + " FROM " + PrintOffsetEntity.TABLE_NAME
            + " o WHERE o." + PrintOffsetEntity.COLUMN_IP + " = ? AND " + OF_KIND;
    /**
     * Offsets that a link row of the given IP points to; the placeholders are link IP, report
     * name, sign.
     */
    private static final String FIND_LINKED = "SELECT " + COLUMNS + " FROM " + PrintOffsetEntity.TABLE_NAME
            + " o JOIN " + OffsetIPRelativeEntity.TABLE_NAME + " r ON r." + OffsetIPRelativeEntity.COLUMN_OFFSET_ID
            + " = o." + PrintOffsetEntity.COLUMN_ID + " WHERE r." + OffsetIPRelativeEntity.COLUMN_IP + " = ? AND " + OF_KIND;
    /**
     * Filters on sign only, not on report name, and excludes the given IP; the placeholders are
     * sign, then IP.
     */
    private static final String FIND_OTHER_IP = "SELECT " + COLUMNS + " FROM " + PrintOffsetEntity.TABLE_NAME
            + " o WHERE o." + PrintOffsetEntity.COLUMN_SIGN + " = ? AND o." + PrintOffsetEntity.COLUMN_IP
            + " <> ? ORDER BY o." + PrintOffsetEntity.COLUMN_IP;
    /**
     * Left without a closing parenthesis because it is used only inside an IN (...) that the
     * enclosing string closes, sometimes after adding more conditions.
     */
    private static final String IDS_OF_KIND = "SELECT o." + PrintOffsetEntity.COLUMN_ID + " FROM "
            + PrintOffsetEntity.TABLE_NAME + " o WHERE " + OF_KIND;
    /**
     * Link rows that point at this IP's own offsets of the kind; the placeholders are report name,
     * sign, IP.
     */
    private static final String DELETE_LINKS_TO_LOCAL = "DELETE FROM " + OffsetIPRelativeEntity.TABLE_NAME + " WHERE "
            + OffsetIPRelativeEntity.COLUMN_OFFSET_ID + " IN (" + IDS_OF_KIND + " AND o." + PrintOffsetEntity.COLUMN_IP + " = ?)";
    private static final String DELETE_LOCAL = "DELETE FROM " + PrintOffsetEntity.TABLE_NAME + " WHERE "
            + PrintOffsetEntity.COLUMN_IP + " = ? AND " + PrintOffsetEntity.COLUMN_CPT_NAME + " = ? AND "
            + PrintOffsetEntity.COLUMN_SIGN + " = ?";
    /**
     * Removes only this IP's links to offsets of the kind and leaves the offsets themselves; the
     * placeholders are IP, report name, sign.
     */
    private static final String DELETE_LINK = "DELETE FROM " + OffsetIPRelativeEntity.TABLE_NAME + " WHERE "
            + OffsetIPRelativeEntity.COLUMN_IP + " = ? AND " + OffsetIPRelativeEntity.COLUMN_OFFSET_ID + " IN (" + IDS_OF_KIND + ")";
    private static final String INSERT = "INSERT INTO " + PrintOffsetEntity.TABLE_NAME + " ("
            + PrintOffsetEntity.COLUMN_ID + ", " + PrintOffsetEntity.COLUMN_IP + ", " + PrintOffsetEntity.COLUMN_OFFSET_X + ", "
            + PrintOffsetEntity.COLUMN_OFFSET_Y + ", " + PrintOffsetEntity.COLUMN_CPT_NAME + ", "
            + PrintOffsetEntity.COLUMN_SIGN + ") VALUES (?, ?, ?, ?, ?, ?)";
    private static final String UPDATE = "UPDATE " + PrintOffsetEntity.TABLE_NAME + " SET "
            + PrintOffsetEntity.COLUMN_IP + " = ?, " + PrintOffsetEntity.COLUMN_OFFSET_X + " = ?, "
            + PrintOffsetEntity.COLUMN_OFFSET_Y + " = ?, " + PrintOffsetEntity.COLUMN_CPT_NAME + " = ?, "
            + PrintOffsetEntity.COLUMN_SIGN + " = ? WHERE " + PrintOffsetEntity.COLUMN_ID + " = ?";

    private static final RowReader<PrintOffsetEntity> READER = new RowReader<PrintOffsetEntity>() {
        public PrintOffsetEntity read(ResultSet rs) throws SQLException {
            return new PrintOffsetEntity(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
                    rs.getString(5), rs.getString(6));
        }
    };

    public PrintOffsetController(WriteDBSessionController session) {
        // Both tables are created because FIND_LINKED and the delete statements read the link
        // table.
        super(session, CREATE_TABLE, OffsetIPRelativeController.CREATE_TABLE);
    }

    /**
     * 某个IP对某张报表(全部报表时为空)某种偏移, 先找它自己的, 再找它关联的, 都没有时为null
     */
    public PrintOffsetEntity findOne(final String ip, final String cptName, final String sign) {
        return execute(new Work<PrintOffsetEntity>() {
            public PrintOffsetEntity run(Connection conn) throws SQLException {
                List<PrintOffsetEntity> found = query(conn, FIND_LOCAL, READER, ip, cptName, sign);
                // Linked offsets are looked up only when the IP has none of its own, so an offset
                // the IP saved itself always wins.
                if (found.isEmpty()) {
                    found = query(conn, FIND_LINKED, READER, ip, cptName, sign);
                }
                // Neither query has an ORDER BY, so when several rows match, the database decides
                // which one comes first.
                return found.isEmpty() ? null : found.get(0);
            }
        });
    }

    /**
     * 其它IP保存的这种偏移, 按IP排序
     */
    public List<PrintOffsetEntity> findByDistinctIP(final String ip, final String sign) {
        return execute(new Work<List<PrintOffsetEntity>>() {
            public List<PrintOffsetEntity> run(Connection conn) throws SQLException {
                return query(conn, FIND_OTHER_IP, READER, sign, ip);
            }
        });
    }

    /**
     * 删除这个IP自己保存的这种偏移, 以及别的IP对它的关联
     */
    public void removeLocalSetting(final String ip, final String cptName, final String sign) {
        execute(new Work<Integer>() {
            public Integer run(Connection conn) throws SQLException {
                // Links must be deleted first, because their subquery finds offset ids through the
                // rows that DELETE_LOCAL removes; deleting the offsets first would leave the links
                // in place.
                update(conn, DELETE_LINKS_TO_LOCAL, cptName, sign, ip);
                return update(conn, DELETE_LOCAL, ip, cptName, sign);
            }
        });
    }

    /**
     * 删除这个IP对别的IP这种偏移的关联
     */
    public void removeLinkSetting(final String ip, final String cptName, final String sign) {
        execute(new Work<Integer>() {
            public Integer run(Connection conn) throws SQLException {
                return update(conn, DELETE_LINK, ip, cptName, sign);
            }
        });
    }

    /**
     * 保存偏移: 没有id时新建一条并把生成的id写回实体, 有id时更新这一条(没有这一条时按这个id新建).
     */
    public boolean saveOrUpdate(final PrintOffsetEntity entity) {
        return execute(new Work<Boolean>() {
            public Boolean run(Connection conn) throws SQLException {
                // A null id skips the UPDATE; a non-null id whose UPDATE changes 0 rows is
                // inserted with that same id, so an id chosen by the caller is kept.
                if (entity.getId() == null || update(conn, UPDATE, entity.getIp(), entity.getOffsetX(),
                        entity.getOffsetY(), entity.getCptName(), entity.getSign(), entity.getId()) == 0) {
                    if (entity.getId() == null) {
                        entity.setId(UUID.randomUUID().toString());
                    }
                    update(conn, INSERT, entity.getId(), entity.getIp(), entity.getOffsetX(), entity.getOffsetY(),
                            entity.getCptName(), entity.getSign());
                }
                return true;
            }
        });
    }
}
