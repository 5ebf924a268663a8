/*
 * Single-method contract: each implementation writes its object's front-end settings as keys into
 * the JSON object passed in.
 */
package com.fr.report.enhancement.engine.write.bridge;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * 把引擎里的对象输出成新填报前端要的配置.
 */
public interface Bridge {

    void createJSONConfig(Repository repository, Calculator calculator, JSONObject jo) throws JSONException;
}
