package com.fr.report.write.controller;

import com.fr.report.write.entity.WriteStashEntity;

/**
 * 填报暂存数据的存取.
 */
public interface StashController {

    /**
     * 保存暂存数据: 没有id时新建一条并把生成的id写回实体, 有id时更新这一条.
     */
    void saveOrUpdate(WriteStashEntity entity) throws Exception;

    /**
     * 某个用户在某张模板上的暂存数据, 没有时为null
     */
    WriteStashEntity findOneStashData(String username, String tplPath) throws Exception;

    /**
     * 删除某个用户在某张模板上的暂存数据
     */
    void delete(String username, String tplPath) throws Exception;
}
