// Stand-in for the maker's stable library (com.fr.stable.query.data.DataList): written from this project's callers.
package com.fr.stable.query.data;

import java.util.ArrayList;
import java.util.List;

/** The rows a query returns. */
public class DataList<T> {

    private List<T> list = new ArrayList<T>();

    public DataList() {
    }

    public DataList(List<T> list) {
        setList(list);
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
