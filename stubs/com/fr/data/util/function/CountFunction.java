// Stand-in for the maker's count aggregate: how many values (null left out) were added.
package com.fr.data.util.function;

public class CountFunction extends DataFunction {

    private int count;

    public void addData(Object value) {
        if (value != null) {
            count++;
        }
    }

    public Object getResult() {
        return Integer.valueOf(count);
    }

    public void reset() {
        count = 0;
    }
}
