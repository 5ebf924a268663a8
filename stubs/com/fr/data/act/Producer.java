// Stand-in for the maker's data producer: a widget that produces its options as JSON for the page.
package com.fr.data.act;

import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.stable.web.SessionProvider;

import javax.servlet.http.HttpServletRequest;

public interface Producer {

    JSONArray createJSONData(SessionProvider session, Calculator calculator, HttpServletRequest req) throws Exception;
}
