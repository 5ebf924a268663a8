package com.fr.main.parameter;
import com.fr.general.Background;

import com.fr.base.parameter.ParameterUI;

public class ReportParameterAttr {

    public boolean isShowWindow() {
        return false;
    }

    public ParameterUI getParameterUI() {
        return null;
    }

    public Object getWindowPosition() {
        return null;
    }

    public Object getAlign() {
        return null;
    }

    public Object getParameterWindowTitle() {
        return null;
    }

    public boolean isDelayPlaying() {
        return false;
    }

    public Background getBackground() {
        return null;
    }

    public boolean isUseParamsTemplate() {
        return false;
    }
}
