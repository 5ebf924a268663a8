/*
 * Submit job whose DML execution yields a DBFeedback, read back through getFeedback.
 */
package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;

/**
 * 在提交事件里再执行一次DML提交的任务, 它的反馈会并入外层的反馈.
 */
public interface DMLConfigJob extends SubmitJob {

    DBFeedback getFeedback();
}
