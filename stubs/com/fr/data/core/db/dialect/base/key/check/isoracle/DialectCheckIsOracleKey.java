// Stand-in for the maker's dialect key that tells whether a dialect is Oracle's.
package com.fr.data.core.db.dialect.base.key.check.isoracle;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectKey;
import com.fr.data.core.db.dialect.OracleDialect;

public class DialectCheckIsOracleKey implements DialectKey {

    public static final DialectCheckIsOracleKey KEY = new DialectCheckIsOracleKey();

    private DialectCheckIsOracleKey() {
    }

    public Object execute(Dialect dialect) {
        return Boolean.valueOf(dialect instanceof OracleDialect);
    }
}
