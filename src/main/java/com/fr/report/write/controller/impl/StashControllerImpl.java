/*
 * Runs each stash operation through the session controller: the call that opens the session also
 * ends it, committing when the DAO work finished and rolling back when it threw. When the thread
 * is already in a session, begin returns false and the call joins that transaction, leaving commit
 * or rollback to whoever opened it.
 */
package com.fr.report.write.controller.impl;

import com.fr.report.write.controller.StashController;
import com.fr.report.write.entity.WriteStashEntity;
import com.fr.report.write.session.WriteDBSessionController;

import java.util.UUID;

/**
 * 暂存数据的存取, 每次调用在一个会话(事务)里完成.
 */
public class StashControllerImpl implements StashController {

    private final WriteDBSessionController controller;

    public StashControllerImpl(WriteDBSessionController controller) {
        this.controller = controller;
    }

    @Override
    public void saveOrUpdate(WriteStashEntity entity) throws Exception {
        boolean owner = controller.begin();
        boolean success = false;
        try {
            // A null id, or an update that touched no row, leads to an insert; e.g. an entity
            // carrying id "a" that the table lacks is inserted under "a".
            if (entity.getId() == null || controller.getStashDAO().update(entity) == 0) {
                if (entity.getId() == null) {
                    // Only a missing id is generated; the new UUID is written back so the caller
                    // sees it.
                    entity.setId(UUID.randomUUID().toString());
                }
                controller.getStashDAO().add(entity);
            }
            success = true;
        } finally {
            if (owner) {
                controller.end(success);
            }
        }
    }

    @Override
    public WriteStashEntity findOneStashData(String username, String tplPath) throws Exception {
        boolean owner = controller.begin();
        boolean success = false;
        try {
            WriteStashEntity entity = controller.getStashDAO().findOne(username, tplPath);
            success = true;
            return entity;
        } finally {
            if (owner) {
                controller.end(success);
            }
        }
    }

    @Override
    public void delete(String username, String tplPath) throws Exception {
        boolean owner = controller.begin();
        boolean success = false;
        try {
            controller.getStashDAO().delete(username, tplPath);
            success = true;
        } finally {
            if (owner) {
                controller.end(success);
            }
        }
    }
}
