package com.fr.main.impl;

import com.fr.main.TemplateWorkBook;

public class WebClassTemplateWorkBook {

    public WebClassTemplateWorkBook(String string, TemplateWorkBook templateWorkBook) {
    }
}
