package com.fr.page;

public class BaseSinglePagePrintable {
}
