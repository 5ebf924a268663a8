// Stand-in for the maker's data library: the rows and columns a table data set produced.
package com.fr.general.data;

public interface DataModel {

    /** A model with no columns and no rows. */
    DataModel EMPTY_DATAMODEL = new DataModel() {
        public int getColumnCount() {
            return 0;
        }

        public int getColumnIndex(String name) {
            return -1;
        }

        public String getColumnName(int columnIndex) {
            throw new TableDataException("No column " + columnIndex);
        }

        public boolean hasRow(int rowIndex) {
            return false;
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            throw new TableDataException("No row " + rowIndex);
        }

        public void release() {
        }
    };

    int getColumnCount() throws TableDataException;

    /** The index of the named column (case ignored), -1 when there is none. */
    int getColumnIndex(String name) throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    boolean hasRow(int rowIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    void release() throws Exception;
}
