/*
 * Runnable that sleeps 500 ms and then asks the given DesignImageEvent for a new image with the
 * stored callback; an interrupt during the sleep is logged and no request is made.
 */
package com.fr.plugin.chart.vanchart.imgevent.design;

import com.fr.base.chart.chartdata.CallbackEvent;
import com.fr.log.FineLoggerFactory;

import java.util.Date;

/**
 * 设计器里拖动拉伸图片，添加延时效果，延时结束后
 * 才开始生成实际的图片
 */

public class TimeTask4ImageChange implements Runnable {
    private static final int WAIT_TIME = 500; // 延时时间(毫秒)

    DesignImageEvent designImageEvent;
    CallbackEvent callback;

    public TimeTask4ImageChange(DesignImageEvent designImageEvent, CallbackEvent callback) {
        this.designImageEvent = designImageEvent;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            this.timeTask();
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().info(e.getMessage());
        }
    }

    /**
     * 计时器任务，等待一段时间后请求图片
     */
    private void timeTask() throws InterruptedException {

        Thread.sleep(WAIT_TIME);

        // The current time in milliseconds is passed as the request start time.
        designImageEvent.requestImage(callback, (new Date()).getTime());
    }

}
