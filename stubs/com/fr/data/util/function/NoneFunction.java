// Stand-in for the maker's "no aggregate": the result is the first value added.
package com.fr.data.util.function;

public class NoneFunction extends DataFunction {

    private Object value;
    private boolean set;

    public void addData(Object value) {
        if (!set) {
            this.value = value;
            set = true;
        }
    }

    public Object getResult() {
        return value;
    }

    public void reset() {
        value = null;
        set = false;
    }
}
