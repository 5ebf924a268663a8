// Stand-in for the decision platform's data operator hooks: what runs around each call of a
// data controller (here nothing is held open around a call, so the hooks only pass the store on).
package com.fr.decision.base.db.transaction;

import java.lang.reflect.Method;

public class DataOperatorMethodHooks {

    private final Object sessionStore;

    public DataOperatorMethodHooks(Object sessionStore) {
        this.sessionStore = sessionStore;
    }

    public Object getSessionStore() {
        return sessionStore;
    }

    public void before(Method method, Object[] args) {
    }

    public void after(Method method, Object[] args, Object result) {
    }

    public void onError(Method method, Object[] args, Throwable error) {
    }
}
