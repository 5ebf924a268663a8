// Stand-in for the maker's dialect keys: a question a dialect answers.
package com.fr.data.core.db.dialect;

/**
 * A question that each dialect answers in its own way.
 */
public interface DialectKey {

    Object execute(Dialect dialect);
}
