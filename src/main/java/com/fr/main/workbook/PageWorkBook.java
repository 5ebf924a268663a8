/*
 * A result book type that adds no members to ResultWorkBook.
 */
package com.fr.main.workbook;

public interface PageWorkBook extends ResultWorkBook {
}
