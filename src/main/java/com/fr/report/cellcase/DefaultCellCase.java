package com.fr.report.cellcase;

import com.fr.cache.list.FRCacheList;
import com.fr.general.ComparatorUtils;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * <p/>
 * This class is used to implement the interface CellCase.
 *
 * @see CellCase
 */
public class DefaultCellCase implements CellCase {
    private List rowList; // with the cell stored
    private int columnCount;          // column number

    /**
     * Constructor.
     */
    public DefaultCellCase() {
        this(1, 1);
    }

    /**
     * Constructor.
     */
    public DefaultCellCase(int rowCount, int colCount) {
        rowList = new ArrayList(rowCount);
        for (int i = 0; i < rowCount; i++) {
            rowList.add(new Row(colCount));
        }
        this.columnCount = colCount;
    }

    /**
     * Transport the store cells to cache space.
     *
     * @param threshold     threshold value.
     * @param preserveCount count of Cache Preserve.
     */
    public void toCache(int threshold, int preserveCount, boolean compressFirst) {
        // Converting only once keeps repeated calls from wrapping the list again; existing rows
        // are copied into the cache list and the old list emptied.
        if (!(rowList instanceof FRCacheList)) {
            List oldRows = rowList;
            rowList = new FRCacheList(threshold, preserveCount, "CE", compressFirst);
            rowList.addAll(oldRows);
            oldRows.clear();
        }
    }

    public void releaseCache() {
        // Releasing drops every row, leaving an empty space; a plain list is kept untouched.
        if (rowList instanceof FRCacheList) {
            rowList.clear();
        }
    }

    /**
     * Returns a cell iterator of whole Cell space. This iterator begins with
     * Row 0 Column 0.
     *
     * @return cell iterator.
     */
    public Iterator cellIterator() {
        return new CellIterator();
    }

    /**
     * Returns a iterator of some specified cell block.
     *
     * @param col start column.
     * @param row start row.
     * @param colSpan cell block scope of its column.
     * @param rowSpan cell block scope of its row.
     * @return a iterator,with the entry of Cell.
     */
    public Iterator intersect(int col, int row, int colSpan, int rowSpan) {
        return new IntersectIterator(col, row, colSpan, rowSpan);
    }

    /**
     * Returns a iterator of specified column.
     *
     * @param col start column.
     * @return cell iterator.
     */
    public Iterator getColumn(int col) {
        return new ColumnIterator(col);
    }

    /**
     * Returns the column indexes.
     *
     * @return column indexes.
     */
    public int[] getColumns() {
        return new int[0];
    }

    public int getIndexColumn(int col) {
        return 0;
    }

    /**
     * Returns a iterator of specified row.
     *
     * @param row  row index.
     * @return cell iterator.
     */
    public Iterator getRow(int row) {
        return new RowIterator(row);
    }

    /**
     * Returns the row indexes.
     *
     * @return row indexes.
     */
    public int[] getRows() {
        return new int[0];
    }

    public int getIndexRow(int Row) {
        return 0;
    }

    /**
     * Returns the row numbers.
     *
     * @return row number.
     */
    public int getRowCount() {
        return rowList.size();
    }

    /**
     * Returns the column number.
     *
     * @return column number.
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Add the cell onto the space.
     *
     * @param cellElement cell.
     * @param inExpand whether the cells in the covered area are removed first.
     */
    public void add(Cell cellElement, boolean inExpand) {
        if (cellElement == null) {
            return;
        }
        int inrow = cellElement.getRow();
        int rowspan = cellElement.getRowSpan();
        int incolumn = cellElement.getColumn();
        int colspan = cellElement.getColumnSpan();
        // Negative positions and non-positive spans are ignored without error.
        if (inrow < 0 || rowspan <= 0 || incolumn < 0 || colspan <= 0) {
            return;
        }

        // Clears every covered position first so no older cell keeps a reference inside the new
        // cell's area.
        if (inExpand) {  // Remove Cell Firstly ,with Span Consideration.
            for (int i = 0; i < rowspan; i++) {
                for (int j = 0; j < colspan; j++) {
                    removeCell(incolumn + j, inrow + i);
                }
            }
        }

        __nailCellElement(cellElement);

        // Columns only grow here; the count never shrinks on add.
        columnCount = Math.max(columnCount, incolumn + colspan);
    }

    /**
     * Returns a cell at the specified position,return null if no cell at..
     *
     * @param col the specified column.
     * @param row the specified row.
     * @return cell element,null if no cell at.
     */
    public Cell get(int col, int row) {
        if (row >= rowList.size() || row < 0) {
            return null;
        }
        return ((Row) rowList.get(row)).getElement(col);
    }

    /**
     * Cancel the cell.
     *
     * @param col column index.
     * @param row row index.
     * @return cancelled cell.
     */
    public Cell removeCell(int col, int row) {
        Cell cell = get(col, row);
        // Returns null when no cell covers the position; a spanned position returns the whole
        // spanning cell and lifts it entirely.
        if (!__liftCellElement(cell)) {
            return null;
        }
        // Counts are recomputed only when the removed cell touched the right or bottom edge; inner
        // removals cannot change them.
        if (cell.getColumn() + cell.getColumnSpan() == columnCount) {
            recalculateColumnCount();
        }
        // Trailing rows that became empty are dropped, so getRowCount() can shrink by more than
        // the cell's span.
        if (cell.getRow() + cell.getRowSpan() == rowList.size()) {
            recalculateRowCount();
        }
        return cell;
    }

    /**
     * Clear the Cell Case.
     */
    public void clear() {
        rowList.clear();
        columnCount = 0;
    }

    /**
     * Insert a blank column into Cell Case on the location of column.
     *
     * @param column column index.
     */
    public void insertColumn(int column) {
        int rowCount = rowList.size();

        for (int rindex = 0; rindex < rowCount; rindex++) {
            Row crow = (Row) rowList.get(rindex);

            // move the cells of column index later than column ,and wide +1.
            for (int cindex = crow.width() - 1; cindex >= column; cindex--) {
                Cell cell = crow.getElement(cindex);

                if (cell == null || cell.getColumn() != cindex ||
                        cell.getRow() != rindex) {
                    continue;
                }

                cell.setColumn(cell.getColumn() + 1);
            }

            // Read before the shift: if this slot holds a cell anchored left of the column, the
            // new empty slot lies inside its span.
            Cell de = crow.getElement(column);
            crow.insert(column);
            // current column
            if (de != null && de.getColumn() < column) {
                // Only the cell's anchor row widens the span; other rows it covers just get the
                // reference, so a cell spanning 3 rows widens once, not three times.
                if (de.getRow() == rindex) {
                    de.setColumnSpan(de.getColumnSpan() + 1);
                }
                // a cell spanning across the inserted column also covers the new position
                crow.setElement(column, de);
            }
        }

        columnCount++;
    }

    /**
     * Insert a line into Cell Case on the location of  row.
     *
     * @param row row index.
     */
    public void insertRow(int row) {
        // Inserting at exactly size() appends an empty row; any larger index is ignored.
        if (row > rowList.size()) {
            return;
        }

        Row crow;
        int width;
        // special row processing
        // move the subsequent line to the next line
        for (int rindex = rowList.size() - 1; rindex >= row; rindex--) {
            crow = (Row) rowList.get(rindex);
            width = crow.width();

            for (int cindex = 0; cindex < width; cindex++) {
                Cell cell = crow.getElement(cindex);

                if (cell == null || cell.getColumn() != cindex ||
                        cell.getRow() != rindex) {
                    continue;
                }

                cell.setRow(cell.getRow() + 1);
            }
        }

        Row row_inserted = new Row();

        if (row < rowList.size()) {
            crow = (Row) rowList.get(row);
            width = crow.width();

            for (int cindex = 0; cindex < width; cindex++) {
                Cell de = crow.getElement(cindex);

                // A cell anchored above the inserted row that reaches into the old row at this
                // position now also covers the new row.
                if (de == null || de.getRow() >= row) {
                    continue;
                }

                // Grows the row span once per cell, at its anchor column, though the new row gets
                // a reference in every covered column.
                if (de.getColumn() == cindex) {
                    de.setRowSpan(de.getRowSpan() + 1);
                }

                row_inserted.setElement(cindex, de);
            }
        }

        rowList.add(row, row_inserted);
    }

    /**
     * Remove a specified row or column.
     *
     * @param index    index.
     * @param proxy    PROXY.
     */
    private static int removeColumnOrRow(int index, Proxy proxy) {
        // Out-of-range indexes do nothing and return 0; processByIndex must run before
        // processByLGIndex because it relies on the original coordinates.
        if (!proxy.interrupt(index)) {
            proxy.processByIndex(index);
            proxy.processByLGIndex(index);
        }

        return proxy.count;
    }

    /**
     * Remove a some column.
     *
     * @param column the column needed to be cancelled.
     * @return cancelled cell count.
     */
    public int removeColumn(int column) {
        return removeColumnOrRow(column, new REMOVE_COLUMN_PROXY(this));
    }

    /**
     * Remove a line of the specified row.
     *
     * @param row the row needed to be cancelled.
     * @return cancelled cell count.
     */
    public int removeRow(int row) {
        return removeColumnOrRow(row, new REMOVE_ROW_PROXY(this));
    }

    public void recalculate() {
        recalculateRowCount();
        recalculateColumnCount();
    }

    private void recalculateColumnCount() {
        int cc = 0;
        int rowCount = rowList.size();

        for (int r = 0; r < rowCount; r++) {
            // Uses the filled width, so trailing empty slots do not count toward the column count.
            cc = Math.max(cc, ((Row) rowList.get(r)).getNotNullWidth());
        }

        this.columnCount = cc;
    }

    private void recalculateRowCount() {
        // drop trailing empty rows
        for (int r = rowList.size() - 1; r >= 0; r--) {
            if (((Row) rowList.get(r)).getNotNullWidth() != 0) {
                break;
            }
            rowList.remove(r);
        }
    }

    private void ensureCapacity(int rCount) {
        // Adds rows with no array; their width is zero until a cell is set.
        while (rCount > rowList.size()) { // rows isn't enough
            rowList.add(new Row());
        }
    }

    /**
     * Internal class, implements the Iterator.
     */
    private class CellIterator implements Iterator {
        int thisrow; // last row
        int thiscol; // last column
        int nextrow;
        int nextcol;
        Cell next; // next cell to return

        CellIterator() {
            thisrow = -1;
            thiscol = -1;
            nextrow = 0;
            nextcol = -1;
            next = null;
            findNext();
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }

            // returnThe Cell to Iterate over
            Cell ret = next;

            // Solve the Next Element to Be Accessed
            thiscol = nextcol;
            thisrow = nextrow;
            findNext();
            return ret;
        }

        /**
         * Removes the last returned cell; calling before next() passes -1 and does nothing.
         */
        public void remove() {
            removeCell(thiscol, thisrow);
        }

        private void findNext() {
            int startcol = nextcol + 1;
            for (int ri = nextrow; ri < rowList.size(); ri++) {
                Row row = (Row) rowList.get(ri);
                for (int j = startcol; j < row.width(); j++) {
                    Cell entry = row.getElement(j);
                    if (entry == null) {
                        continue;
                    }

                    // Reports a cell only at its anchor, so a spanning cell is returned once, in
                    // row-major order.
                    if (entry.getColumn() == j && entry.getRow() == ri) {
                        nextrow = ri;
                        nextcol = j;
                        next = entry; // the top-left position of this cell
                        return;
                    }
                }
                // After the first row the scan restarts at column 0; only the starting row resumes
                // after the last found column.
                startcol = 0;
            }
            next = null;
        }
    }

    /**
     * Internal class, implements the Iterator.
     */
    private class RowIterator implements Iterator {
        private int rowIndex;

        int current_column = -1;
        int next_column = 0;
        int last_column = -1;

        Cell next;

        public RowIterator(int rowIndex) {
            this.rowIndex = rowIndex;
            findNext();
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }

            Cell ret = next;
            last_column = current_column;
            findNext();
            return ret;
        }

        public void remove() {
            removeCell(last_column, rowIndex);
        }

        private void findNext() {
            // An out-of-range row leaves next null, so the iterator is empty.
            if (rowIndex < 0 || rowIndex >= rowList.size()) {
                return;
            }
            Row row = (Row) rowList.get(rowIndex);
            while (next_column < row.width()) {
                Cell entry = row.getElement(next_column);

                // Regardless of whether entry is null can be assigned.
                current_column = next_column;
                next_column += 1;

                if (entry == null) {
                    continue;
                }

                if (entry.getColumn() == current_column &&
                        entry.getRow() == rowIndex) {
                    next = entry;
                    return;
                }
            }
            next = null;
        }
    }

    /**
     * Internal class, implements the Iterator.
     */
    private class IntersectIterator implements Iterator {
        private int columnFrom;
        private int columnTo;
        private int rowFrom;
        private int rowTo;

        private int thisrow;
        private int thiscol;
        private int nextrow;
        private int nextcol;

        Cell next;

        private IntersectIterator(int columnFrom, int rowFrom,
                                  int colCount, int rowCount) {
            this.columnFrom = Math.max(columnFrom, 0);
            // Clamps the block to the space; a block wholly outside yields columnTo below
            // columnFrom, and the iterator is empty.
            this.columnTo = Math.min(columnFrom + colCount - 1, columnCount - 1);
            this.rowFrom = Math.max(rowFrom, 0);
            this.rowTo = Math.min(rowFrom + rowCount - 1, rowList.size() - 1);
            this.thisrow = -1;
            this.thiscol = -1;
            this.nextrow = this.rowFrom;
            this.nextcol = this.columnFrom - 1;
            this.next = null;
            findNext();
        }

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }
            Cell ret = next;

            // At your entry point, compute the next access unit.
            thiscol = nextcol;
            thisrow = nextrow;
            findNext();

            return ret;
        }

        public void remove() {
            removeCell(thiscol, thisrow);
        }

        private void findNext() {

            int startcol = nextcol + 1;
            for (int ri = nextrow; ri <= rowTo; ri++) {
                if (rowList.size() <= ri) {
                    break;
                }
                Row row = (Row) rowList.get(ri);
                for (int j = startcol; j <= columnTo; j++) {
                    Cell entry = row.getElement(j);
                    if (entry == null) {
                        continue;
                    }
                    Rectangle rect = ReportUtils.intersection(entry.getColumn(),
                            entry.getColumn() + entry.getColumnSpan(),
                            entry.getRow(),
                            entry.getRow() + entry.getRowSpan(),
                            columnFrom,
                            columnTo + 1,
                            rowFrom,
                            rowTo + 1);
                    // Reports each cell once, at the first slot of its overlap with the block; for
                    // a cell at column 2 spanning 3 and a block starting at column 3, it is
                    // reported at column 3.
                    if (rect.width > 0 && rect.height > 0 &&
                            rect.x == j && rect.y == ri) {
                        nextrow = ri;    // current location
                        nextcol = j;
                        next = entry;    // first position of this cell inside the block
                        return;
                    }
                }
                // Later rows restart at the block's first column, not at 0.
                startcol = columnFrom;
            }
            next = null;
        }
    }


    /**
     * Internal class,implements the Iterator interface.
     */
    private class ColumnIterator implements Iterator {
        private int columnIndex;

        // last accessed point
        private int current_row = -1;
        private int last_row = -1;
        private int next_row = 0;
        // access the next point to be met
        private Cell next;

        ColumnIterator(int columnIndex) {
            this.columnIndex = columnIndex;
            this.next = null;
            findNext();
        }

        /**
         * If there are more cells that could be retrieved.
         *
         * @return the result of search
         */
        public boolean hasNext() {
            return next != null;
        }

        /**
         * Return and returns the next element in the iteration.
         *
         * @return return next element
         */
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }

            // the cell to return
            Cell ret = next;
            last_row = current_row;

            findNext();

            return ret;
        }

        /**
         * Deletes the current cell from the collection.
         */
        public void remove() {
            removeCell(columnIndex, last_row);
        }

        /**
         * Find the next cell that could be retrieved.
         */
        private void findNext() {
            while (next_row < rowList.size()) {
                Row row = (Row) rowList.get(next_row);
                // Reports a cell only in its anchor row, so a cell spanning several rows appears
                // once.
                Cell entry = row.getElement(this.columnIndex);
                current_row = next_row;
                next_row++;
                if (entry == null) {
                    continue;
                }
                if (entry.getColumn() == columnIndex &&
                        entry.getRow() == current_row) {
                    next = entry;
                    return;
                }
            }
            next = null;
        }
    }

    private abstract static class Proxy implements Serializable {
        protected DefaultCellCase target;
        protected int count = 0;

        protected Proxy(DefaultCellCase target) {
            this.target = target;
        }

        protected abstract boolean interrupt(int index);

        protected abstract void processByIndex(int index);

        protected void processCell(Cell cell,
                                   int index, int columnOrRow) {
            if (cell == null) {
                return;
            }
            // Only the anchor (top-left) reference of a cell triggers a lift; a non-anchor
            // position in the same row or column is a spanned cell handled by the branch below.
            if (cell.getColumn() == index && cell.getRow() == columnOrRow) {
                // column and row are both equal 
                target.__liftCellElement(cell);

                // A spanning cell survives: its anchor moves one step past the removed index and
                // its span drops by one, then it is nailed again at the new place; only
                // single-span cells are counted as removed.
                if (isSpanLargerThan1(cell)) {
                    modCellOnSpanLargerThan1(cell);
                    target.__nailCellElement(cell);
                } else {
                    count++;
                }
            } else if (isCrossCurrentIndex(cell, index, columnOrRow)) { // 在行或列中横跨
                decreaseSpan(cell);
            }
        }

        protected abstract boolean isSpanLargerThan1(Cell cell);

        protected abstract void modCellOnSpanLargerThan1(Cell cell);

        protected abstract boolean isCrossCurrentIndex(Cell cell, int index, int columnOrRow);

        protected abstract void decreaseSpan(Cell cell);

        protected abstract void processByLGIndex(int index);
    }

    private static class REMOVE_COLUMN_PROXY extends Proxy {
        public REMOVE_COLUMN_PROXY(DefaultCellCase dcc) {
            super(dcc);
        }

        protected boolean interrupt(int index) {
            return index < 0 || index >= target.columnCount;
        }

        protected void processByIndex(int index) {
            int rowSize = target.rowList.size();
            Row row = null;
            for (int r = 0; r < rowSize; r++) {
                row = (Row) target.rowList.get(r);
                processCell(row.getElement(index), index, r);
            }
        }

        protected boolean isSpanLargerThan1(Cell cell) {
            return cell.getColumnSpan() > 1;
        }

        protected void modCellOnSpanLargerThan1(Cell cell) {
            cell.setColumn(cell.getColumn() + 1);
            cell.setColumnSpan(cell.getColumnSpan() - 1);
        }

        protected boolean isCrossCurrentIndex(Cell cell, int index, int columnOrRow) {
            return cell.getColumn() < index && cell.getRow() == columnOrRow;
        }

        protected void decreaseSpan(Cell cell) {
            cell.setColumnSpan(cell.getColumnSpan() - 1);
        }

        protected void processByLGIndex(int index) {
            int rowSize = target.rowList.size();
            Row row = null;
            for (int r = 0; r < rowSize; r++) {
                row = (Row) target.rowList.get(r);
                int width = row.width();

                // Shift anchors right of the removed column left by one before the arrays are cut,
                // because the anchor test compares a cell's column with its current slot index.
                for (int c = index + 1; c < width; c++) {
                    Cell cell = row.getElement(c);
                    if (cell == null || cell.getColumn() != c || cell.getRow() != r) {
                        continue;
                    }

                    cell.setColumn(cell.getColumn() - 1);
                }
            }

            // Every row loses slot index, which drops the references of spanning cells there too;
            // the span fixes above must already be done.
            int rSize = target.rowList.size();
            for (int r = 0; r < rSize; r++) {
                row = (Row) target.rowList.get(r);
                row.removeColumn(index);
            }

            target.columnCount--;
        }
    }

    private static class REMOVE_ROW_PROXY extends Proxy {
        public REMOVE_ROW_PROXY(DefaultCellCase dcc) {
            super(dcc);
        }

        protected boolean interrupt(int index) {
            return index < 0 || index >= target.rowList.size();
        }

        protected void processByIndex(int index) {
            Row remove_row = (Row) target.rowList.get(index);
            int width = remove_row.width();
            for (int c = 0; c < width; c++) {
                processCell(remove_row.getElement(c), c, index);
            }
        }

        protected boolean isSpanLargerThan1(Cell cell) {
            return cell.getRowSpan() > 1;
        }

        protected void modCellOnSpanLargerThan1(Cell cell) {
            cell.setRow(cell.getRow() + 1);
            cell.setRowSpan(cell.getRowSpan() - 1);
        }

        protected boolean isCrossCurrentIndex(Cell cell, int index, int columnOrRow) {
            return cell.getRow() < columnOrRow && cell.getColumn() == index;
        }

        protected void decreaseSpan(Cell cell) {
            cell.setRowSpan(cell.getRowSpan() - 1);
        }

        /**
         * Rows below the removed one move their anchors up by one before the row itself is dropped
         * from the list.
         */
        protected void processByLGIndex(int index) {
            for (int r = index + 1, rpsz = target.rowList.size(); r < rpsz; r++) {
                Row row = (Row) target.rowList.get(r);
                int width = row.width();

                for (int c = 0; c < width; c++) {
                    Cell cell = row.getElement(c);

                    if (cell == null || cell.getColumn() != c ||
                            cell.getRow() != r) {
                        continue;
                    }

                    cell.setRow(cell.getRow() - 1);
                }
            }

            // Removing the list entry shifts every later row's index down, matching the row
            // numbers already decremented above.
            target.rowList.remove(index);
        }
    }

    /**
     * Nail a cell on this space.
     *
     * @param cellElement the cell,which is nailed on this space.
     */
    public void __nailCellElement(Cell cellElement) {
        int inrow = cellElement.getRow();
        int incolumn = cellElement.getColumn();

        // Capacity Expansion according to Cell Starting from Span
        this.ensureCapacity(inrow + cellElement.getRowSpan());

        int rowSpan = cellElement.getRowSpan();
        // Fill the space pointed to the cell.
        for (int i = 0; i < rowSpan; i++) {
            Row row = (Row) rowList.get(inrow + i);
            int colSpan = cellElement.getColumnSpan();

            for (int j = 0; j < colSpan; j++) {
                // every covered position, including the starting one, refers to the cell
                row.setElement(incolumn + j, cellElement);
            }
        }
    }

    /**
     * Raise a cell on this space.
     *
     * @param cellElement the cell,which is removed on this space.
     * @return true,if lift successfully,or return false.
     */
    public boolean __liftCellElement(Cell cellElement) {
        if (null == cellElement) {
            return false;
        }
        int inrow = cellElement.getRow();
        int incolumn = cellElement.getColumn();

        int rowSize = rowList.size();
        int rowSpan = cellElement.getRowSpan();
        for (int i = 0; i < rowSpan; i++) {
            // Rows past the end are skipped so a cell whose span reaches beyond the list can still
            // be lifted.
            if (inrow + i >= rowSize) { // stop at the last existing row
                break;
            }
            Row row = (Row) rowList.get(inrow + i);
            int colSpan = cellElement.getColumnSpan();
            for (int j = 0; j < colSpan; j++) {
                // Only slots still pointing to this exact cell are cleared, leaving any other cell
                // that has since covered the slot in place.
                if (row.getElement(incolumn + j) == cellElement) {
                    row.setElement(incolumn + j, null);
                }
            }
        }
        return true;
    }

    /**
     * Rewrite the clone method, realize deep clone.
     *
     * @return the cloned object.
     * @throws CloneNotSupportedException this exception occurred when object can't be cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        DefaultCellCase dcc = (DefaultCellCase) super.clone();
        dcc.rowList = new ArrayList(rowList.size());

        // Only anchored cells are cloned and nailed again, so the copy rebuilds its rows from its
        // cells and drops trailing empty rows.
        for (Iterator itr = this.cellIterator(); itr.hasNext();) {
            CellElement cellEle = (CellElement) itr.next();
            dcc.__nailCellElement((CellElement) cellEle.clone());
        }

        return dcc;
    }

    /**
     * Rewrite the equals method, according to the content of the equals cell block.
     *
     * @param obj object to be compared.
     * @return true if the content is quite equal, else false.
     */
    public boolean equals(Object obj) {
        // Compares cells in anchor order plus the column count; the row count is not compared
        // directly.
        return (obj instanceof DefaultCellCase) &&
                ComparatorUtils.equals(this.cellIterator(), ((DefaultCellCase) obj).cellIterator()) &&
                this.columnCount == ((DefaultCellCase) obj).columnCount;
    }

    /**
     * Internal class, record row of content(a list of cell)
     */
    private static class Row implements Serializable, Cloneable {
        private static final long serialVersionUID = 4518514222514670793L;
        private Cell[] elementData = null;

        Row() {
        }

        Row(int size) {
            elementData = new Cell[size];
        }

        /**
         * Set the cell in this row.
         *
         * @param i index of the column.
         * @param cell the cell being set.
         */
        public void setElement(int i, Cell cell) {
            this.ensureCapacity(i + 1);
            elementData[i] = cell;

            // Only clearing a slot shrinks, so trailing nulls left by removals do not keep the row
            // wide; setting a non-null cell can still leave nulls before it.
            if (cell == null) {
                // shrink the array to the filled range
                shrink_array();
            }
        }

        /**
         * Remove the extra space of column in this row.
         */
        private void shrink_array() {
            int i;
            for (i = elementData.length - 1; i >= 0; i--) {
                if (elementData[i] != null) {
                    break;
                }
            }
            if (i + 1 < width()) {
                Cell[] old_ar = elementData;
                // The replacement array holds exactly the filled prefix, so width() afterwards
                // equals getNotNullWidth(); an all-null row becomes a zero-length array, not null.
                elementData = new CellElement[i + 1];
                System.arraycopy(old_ar, 0, elementData, 0, elementData.length);
            }
        }

        /**
         * Insert a empty column in the specified position of column index.
         *
         * @param i index of the column.
         */
        public void insert(int i) {
            int width = this.width();
            if (i >= width || i < 0) {
                return;
            }
            // Width grows by exactly one and the shift keeps order; inserting at width or beyond
            // is a no-op, so only columns that already hold a slot get shifted.
            ensureCapacity(width + 1);
            System.arraycopy(elementData, i, elementData, i + 1, width - i);
            elementData[i] = null;
        }

        /**
         * Returns the element of column index in this row.
         *
         * @param i index of the column.
         * @return the element.
         */
        public Cell getElement(int i) {
            if (i >= width() || i < 0) {
                return null;
            }
            return elementData[i];
        }

        /**
         * Remove the specified column in this row.
         *
         * @param i the column to remove.
         */
        public void removeColumn(int i) {
            int width = this.width();
            if (i >= width || i < 0) {
                return;
            }

            // Allocates a new array exactly one shorter, so the row's width always shrinks by one;
            // the array's runtime type is CellElement, so only CellElement instances may be stored
            // in a row.
            Cell[] old_ar = elementData;
            elementData = new CellElement[width - 1];
            if (i > 0 ) {
                System.arraycopy(old_ar, 0, elementData, 0, i);
            }

            // Copies the tail after i into place; for width 5 and i 2, elements 3 and 4 move to
            // slots 2 and 3.
            System.arraycopy(old_ar, i + 1, elementData, i, elementData.length - i);
        }

        /**
         * Return the capacity of the row.
         *
         * @return int the capacity of the row.
         */
        public int width() {
            return elementData == null ? 0 : elementData.length;
        }

        /**
         * Return the actual width of the row.(ignore the final element which is null).
         *
         * @return int the actual width of the row. （if the last cell is null, find the last column of the row which is not null).
         */
        public int getNotNullWidth() {
            if (elementData == null) {
                return 0;
            }
            for (int i = elementData.length - 1; i >= 0; i--) {
                if (elementData[i] != null) {
                    return i + 1;
                }
            }
            return 0;
        }

        /**
         * Change to string.
         *
         * @return string type of description about this row.
         */
        public String toString() {
            return "size:" + width();
        }

        /**
         * Grows to exactly minCapacity with no headroom, so each widening copies the whole array;
         * the new array is typed CellElement.
         */
        private void ensureCapacity(int minCapacity) {
            if (elementData == null) {
                elementData = new CellElement[minCapacity];
            } else if (minCapacity > elementData.length) {
                Cell[] old_ar = elementData;
                elementData = new CellElement[minCapacity];
                System.arraycopy(old_ar, 0, elementData, 0, old_ar.length);
            }
        }
    }
}
