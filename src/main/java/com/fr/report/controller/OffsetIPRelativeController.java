/*
 * Stores links from a client IP to a print offset row, in a table of id, offset id and IP. find
 * lists the links of an IP whose target offset has the same report name and sign as a given
 * offset, and saveOrUpdate writes one link. Both run through execute, which creates the print
 * offset table and this table before the first statement.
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
 * 客户端IP到别的IP保存的打印偏移的关联的存取.
 */
public class OffsetIPRelativeController extends AbstractDBController {

    /**
     * Ids are VARCHAR(64); the generated UUID strings are 36 characters long.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + OffsetIPRelativeEntity.TABLE_NAME
            + " (" + OffsetIPRelativeEntity.COLUMN_ID + " VARCHAR(64) PRIMARY KEY, "
            + OffsetIPRelativeEntity.COLUMN_OFFSET_ID + " VARCHAR(64), "
            + OffsetIPRelativeEntity.COLUMN_IP + " VARCHAR(255))";

    /**
     * 这个IP的关联中, 关联到的偏移与给定偏移同一报表同一种的那些
     */
    private static final String FIND = "SELECT r." + OffsetIPRelativeEntity.COLUMN_ID + ", r."
            + OffsetIPRelativeEntity.COLUMN_OFFSET_ID + ", r." + OffsetIPRelativeEntity.COLUMN_IP
            + " FROM " + OffsetIPRelativeEntity.TABLE_NAME + " r JOIN " + PrintOffsetEntity.TABLE_NAME
            + " o ON o." + PrintOffsetEntity.COLUMN_ID + " = r." + OffsetIPRelativeEntity.COLUMN_OFFSET_ID
            + " JOIN " + PrintOffsetEntity.TABLE_NAME + " t ON t." + PrintOffsetEntity.COLUMN_CPT_NAME + " = o."
            + PrintOffsetEntity.COLUMN_CPT_NAME + " AND t." + PrintOffsetEntity.COLUMN_SIGN + " = o."
            + PrintOffsetEntity.COLUMN_SIGN + " WHERE t." + PrintOffsetEntity.COLUMN_ID + " = ? AND r."
            + OffsetIPRelativeEntity.COLUMN_IP + " = ?";
    private static final String INSERT = "INSERT INTO " + OffsetIPRelativeEntity.TABLE_NAME + " ("
            + OffsetIPRelativeEntity.COLUMN_ID + ", " + OffsetIPRelativeEntity.COLUMN_OFFSET_ID + ", "
            + OffsetIPRelativeEntity.COLUMN_IP + ") VALUES (?, ?, ?)";
    private static final String UPDATE = "UPDATE " + OffsetIPRelativeEntity.TABLE_NAME + " SET "
            + OffsetIPRelativeEntity.COLUMN_OFFSET_ID + " = ?, " + OffsetIPRelativeEntity.COLUMN_IP + " = ? WHERE "
            + OffsetIPRelativeEntity.COLUMN_ID + " = ?";

    /**
     * Column positions follow FIND's select list: id, offset id, IP.
     */
    private static final RowReader<OffsetIPRelativeEntity> READER = new RowReader<OffsetIPRelativeEntity>() {
        public OffsetIPRelativeEntity read(ResultSet rs) throws SQLException {
            return new OffsetIPRelativeEntity(rs.getString(1), rs.getString(2), rs.getString(3));
        }
    };

    public OffsetIPRelativeController(WriteDBSessionController session) {
        // Both tables are created because FIND joins this table with the print offset table.
        super(session, PrintOffsetController.CREATE_TABLE, CREATE_TABLE);
    }

    /**
     * 这个IP已有的关联中, 与偏移offsetId同一报表同一种偏移的那些(关联到别的IP时可以改指向offsetId)
     */
    public List<OffsetIPRelativeEntity> find(final String offsetId, final String ip) {
        return execute(new Work<List<OffsetIPRelativeEntity>>() {
            public List<OffsetIPRelativeEntity> run(Connection conn) throws SQLException {
                // Arguments follow FIND's placeholders: the given offset id, then the IP. Example:
                // offsetId points at an offset for report a.cpt with sign s; of this IP's links to
                // offsets (a.cpt, s) and (b.cpt, s), only the first is returned.
                return query(conn, FIND, READER, offsetId, ip);
            }
        });
    }

    /**
     * 保存关联: 没有id时新建一条并把生成的id写回实体, 有id时更新这一条(没有这一条时按这个id新建).
     */
    public boolean saveOrUpdate(final OffsetIPRelativeEntity entity) {
        return execute(new Work<Boolean>() {
            public Boolean run(Connection conn) throws SQLException {
                // With a null id the short circuit skips the UPDATE; otherwise the UPDATE runs,
                // and an update count of 0 means no row has that id, so a row is inserted with the
                // same id.
                if (entity.getId() == null
                        || update(conn, UPDATE, entity.getOffsetId(), entity.getIp(), entity.getId()) == 0) {
                    if (entity.getId() == null) {
                        entity.setId(UUID.randomUUID().toString());
                    }
                    update(conn, INSERT, entity.getId(), entity.getOffsetId(), entity.getIp());
                }
                // Always true; a failure surfaces as an exception from execute instead.
                return true;
            }
        });
    }
}
