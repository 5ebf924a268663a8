// Stand-in for the maker's file library: an image shown in a web page from a URL, sized to its cell.
package com.fr.file;

public interface WebImage {

    String getImageUrl();

    void setWidth(int width);

    void setHeight(int height);
}
