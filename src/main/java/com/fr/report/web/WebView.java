package com.fr.report.web;

/**
 * The web page of the data-analysis view: its toolbars and listeners.
 */
public class WebView extends WebContent {
}
