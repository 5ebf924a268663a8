package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;

/**
 * A receiver of one cmd that works on the session named by the request's sessionID:
 * getCMD() names the cmd, actionCMD(req, res, sessionID) answers it.
 */
public interface ActionCMD extends RequestCMDReceiver {
}
