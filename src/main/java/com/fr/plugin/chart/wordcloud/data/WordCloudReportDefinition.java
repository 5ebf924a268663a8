package com.fr.plugin.chart.wordcloud.data;

public class WordCloudReportDefinition {
}
