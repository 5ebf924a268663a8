// Stand-in for the maker's presentation type: where a value is shown (page, export, edit...).
package com.fr.data;

public enum PresentationType {
    VIEW, EXPORT, EDIT
}
