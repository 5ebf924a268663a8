// Plain stand-in for the decision platform (there is no sign-in here): a source of users. The only one here limits nothing.
package com.fr.decision.webservice.utils;

import com.fr.stable.query.condition.QueryCondition;

public class UserSource {

    public QueryCondition createSourceCondition(QueryCondition condition) {
        return condition;
    }
}
