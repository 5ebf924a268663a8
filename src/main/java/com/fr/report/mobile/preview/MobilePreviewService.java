package com.fr.report.mobile.preview;
import com.fr.stable.fun.Service;

public class MobilePreviewService implements Service {
}
