// Stand-in for the maker's calculation library: a template cell as the calculation sees it.
package com.fr.calculate.cell;

public interface CellProvider {

    int getColumn();

    int getRow();

    int getColumnSpan();

    int getRowSpan();

    Object getValue();
}
