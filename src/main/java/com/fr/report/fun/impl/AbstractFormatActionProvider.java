package com.fr.report.fun.impl;

import com.fr.report.fun.FormatActionProvider;
import com.fr.web.core.ActionNoSessionCMD;

/**
 * A session-less cmd receiver that answers its cmd through doAction.
 */
public abstract class AbstractFormatActionProvider extends ActionNoSessionCMD implements FormatActionProvider {
}
