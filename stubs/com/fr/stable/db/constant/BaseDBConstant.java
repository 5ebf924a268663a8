// Stand-in for the maker's stable library (com.fr.stable.db.constant.BaseDBConstant): written from this project's callers.
package com.fr.stable.db.constant;

/** Keys under which modules declare their database entities. */
public interface BaseDBConstant {

    String BASE_ENTITY_KEY = "BaseDBEntityKey";
}
