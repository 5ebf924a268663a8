/*
 * Contract for a single write action whose results come back as JSON.
 */
package com.fr.report.write.command;

import com.fr.json.JSONObject;

public interface WriteCommand {

    /**
     * 执行该命令
     *
     * @return 待返回的相关数据
     */
    JSONObject execute() throws Exception;
}
