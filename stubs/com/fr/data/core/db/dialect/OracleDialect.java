// Stand-in for the maker's dialects: Oracle.
package com.fr.data.core.db.dialect;

public class OracleDialect extends GeneralDialect {
}
