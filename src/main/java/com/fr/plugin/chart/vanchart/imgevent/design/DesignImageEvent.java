/*
 * Renders chart images inside the designer: each getImage call returns the cached base64 image, a
 * scaled copy of it, or the cached image while a new one is requested on a background thread, and
 * endRequestImage repaints through a callback. On a size change a TimeTask4ImageChange waits
 * before requesting, and the old image is stretched meanwhile. taskHandle throttles other requests
 * with taskLock and taskCount: one request starts at once and calls made during the next 300 ms
 * collapse into one follow-up request. A static listener rechecks on each environment change
 * whether map JSON and PhantomJS files are missing locally, and downLoadSources starts one
 * background download.
 */
package com.fr.plugin.chart.vanchart.imgevent.design;

import com.fr.base.chart.chartdata.CallbackEvent;
import com.fr.chart.base.ChartConstants;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.module.ModuleContext;
import com.fr.plugin.chart.DownloadSourcesEvent;
import com.fr.plugin.chart.phantom.PhantomServiceUtils;
import com.fr.plugin.chart.vanchart.BackgroundImageParam;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.plugin.chart.vanchart.imgevent.ImageEvent;
import com.fr.plugin.chart.vanchart.imgevent.ImageUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingWorker;

/*
 * 设计器绘制图片，直接使用线程进行绘制
 */
public class DesignImageEvent extends ImageEvent {

    /**
     * 标记图表属性是否被修改
     */
    private boolean chartAttrDirty = false;

    /**
     * 尺寸改变时的延时刷新任务
     */
    private transient TimeTask4ImageChange timeTask = null;

    /**
     * 请求中到来的未处理任务个数
     */
    private int taskCount = 0;

    /**
     * 任务锁，请求中为true，没有为false
     */
    private boolean taskLock = false;

    /**
     * Milliseconds the lock stays held after a request starts; taskHandle calls in this window
     * only increment taskCount.
     */
    private static final int WAIT_TIME = 300;

    /**
     * Used by repaint whenever the caller passes a null callback.
     */
    private static CallbackEvent defaultCallbackEvent;

    /**
     * Invoked on a SwingWorker thread by downLoadSources, so it must be registered before getImage
     * first finds a resource missing.
     */
    private static DownloadSourcesEvent downloadSourcesEvent;

    /**
     * Null until first checked, true when a resource file is absent from a local workspace, and
     * set to false once a download starts.
     */
    private static Boolean needDownLoad;

    static {
        //环境切换时重新检查是否需要下载资源
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                // Recomputes needDownLoad for the new workspace, so a missing resource there can
                // trigger another download.
                needDownLoadSource();
            }
        });
    }


    public void setChartAttrDirty(boolean chartAttrDirty) {
        this.chartAttrDirty = chartAttrDirty;
    }

    public boolean isChartAttrDirty() {
        return this.chartAttrDirty;
    }

    public static void registerDefaultCallbackEvent(CallbackEvent defaultCallbackEvent) {
        DesignImageEvent.defaultCallbackEvent = defaultCallbackEvent;
    }

    public static void registerDownloadSourcesEvent(DownloadSourcesEvent downloadSourcesEvent) {
        DesignImageEvent.downloadSourcesEvent = downloadSourcesEvent;
    }

    private static void needDownLoadSource() {
        needDownLoad = needDownLoadSource(ChartConstants.MAP_JSON_URL, ChartConstants.PHANTOMJS_URL);
    }

    /**
     * Returns true as soon as any resource path, joined onto the workspace path, is absent; a
     * remote workspace or an empty resource list gives false.
     */
    private static boolean needDownLoadSource(String... resources) {
        if (WorkContext.getCurrent().isLocal()) {
            for (String resource : resources) {
                String basePath = WorkContext.getCurrent().getPath();
                String filePath = StableUtils.pathJoin(
                        new String[]{basePath, resource});
                File file = new File(filePath);

                if (!file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void downLoadSources(CallbackEvent callback) {
        // Lazy first check for when no environment change has happened yet.
        if (needDownLoad == null) {
            needDownLoadSource();
        }
        if (needDownLoad) {
            // Cleared before the worker starts so later getImage calls do not launch a second
            // download.
            needDownLoad = false;
            SwingWorker downloader = new SwingWorker<Void, Double>() {
                @Override
                protected Void doInBackground() throws Exception {
                    downloadSourcesEvent.downloadSources();
                    return null;
                }
            };
            downloader.execute();
        }
    }


    /**
     * 获取图片，不需要请求时从缓存中获取
     *
     * @param imageAttr 图表
     * @param width     宽度
     * @param height    高度
     * @param callback  重绘接口
     * @return 图片
     */
    public BufferedImage getImage(VanChartGlyph imageAttr, int width, int height, CallbackEvent callback) {

        downLoadSources(callback);
        // Fast path: attributes clean, an image present and the same size, so the cached image is
        // decoded without touching the image attributes.
        if (noNecessaryRequest(width, height)) {
            return ImageUtils.generateImage(getBase64Image());
        }

        // Stores the new glyph and size so the dirty check below and the coming request use them.
        getImageAttr().updateAttr(imageAttr, width, height);

        // width+height瞬时变换启动计时器
        if (getBase64Image().isPixelChanged(width, height)) {
            // Only the delayed task requests during a resize; this branch returns before the
            // throttled request, and the stale image is scaled to the new width and height so
            // something shows immediately.
            startTimeTask(callback);
            //先按新尺寸缩放旧图片
            return ImageUtils.resizeImage(ImageUtils.generateImage(getBase64Image()), width, height);
        }
        //属性变化或图片为空时请求新图片
        if (isNeedRequestImage()) {
            // Example: three calls within 300 ms; the first locks and submits a request, the next
            // two raise taskCount to 2, then checkUndoTask unlocks, finds 2, clears it and submits
            // one more request.
            taskHandle(callback);
        }
        return ImageUtils.generateImage(getBase64Image());
    }

    private CallbackEvent getCallbackEvent(CallbackEvent callback) {
        //callback为空的时候使用默认的
        return callback == null ? defaultCallbackEvent : callback;
    }

    /*
        任务处理事件，应该任务来了，但是之前的发出去的请求还没有返回，如何处理此后任务？
     */
    private void taskHandle(final CallbackEvent callback) {
        // 锁着 任务个数+1
        if (isLock()) {
            addUndoTask();
        } else {
            // 未锁 请求 锁掉
            lock();
            // The lock is released only by the check scheduled here, 300 ms after the request is
            // submitted, not when the request finishes.
            ScheduledExecutorService service = ModuleContext.getExecutor().newSingleThreadScheduledExecutor(
                    new NamedThreadFactory("taskHandle"));
            service.schedule(new Runnable() {
                @Override
                public void run() {
                    // 等待300ms后处理积压的任务
                    checkUndoTask(callback);
                }
            }, WAIT_TIME, TimeUnit.MILLISECONDS);
            service.shutdown();
            startRequestImage(callback);
        }
    }

    /**
     * These accessors are synchronized because taskLock and taskCount are read and written from
     * both the calling thread and the scheduled checking thread.
     */
    private synchronized boolean isLock() {
        return taskLock == true;
    }

    private synchronized void lock() {
        taskLock = true;
    }

    private synchronized void unLock() {
        taskLock = false;
    }

    private synchronized boolean hasUndoTask() {
        return taskCount > 0;
    }

    private synchronized void clearUndoTask() {
        taskCount = 0;
    }

    private synchronized void addUndoTask() {
        taskCount++;
    }

    private void checkUndoTask(CallbackEvent callback) {
        // Unlocking before the check means the follow-up request below is not locked, so a
        // taskHandle call arriving after it starts its own request right away.
        unLock();

        if (hasUndoTask()) {
            // Any number of pending calls results in exactly one extra request.
            clearUndoTask();
            startRequestImage(callback);
        }
    }

    /**
     * 开始请求图片
     */
    private void startRequestImage(final CallbackEvent callback) {
        synchronized (this) {
            // Clearing the flag before the request lets noNecessaryRequest take the fast path on
            // later calls.
            this.chartAttrDirty = false;
        }
        // A new single-thread executor per request, shut down right after submission so its thread
        // ends once requestImage returns.
        ExecutorService service = Executors.newSingleThreadExecutor(
                new NamedThreadFactory("startRequestImage"));
        service.execute(new Runnable() {
            @Override
            public void run() {
                requestImage(callback, System.currentTimeMillis());
            }
        });
        service.shutdown();
    }

    /**
     * 启动计时器
     */
    private void startTimeTask(CallbackEvent event) {
        // A non-null timeTask means a delayed request is pending; further size changes before
        // endRequestImage clears it schedule nothing new.
        if (timeTask == null) {
            timeTask = new TimeTask4ImageChange(this, event);

            ExecutorService service = Executors.newSingleThreadExecutor(
                    new NamedThreadFactory("startTimeTask"));
            service.execute(timeTask);
            service.shutdown();
        }
    }

    /**
     * 不需要请求图片：图表属性未修改、已有图片且长宽未变化
     */
    private boolean noNecessaryRequest(int width, int height) {
        // All three must hold; any one failing sends getImage down the update path.
        return !this.chartAttrDirty && !isNullImage() && !getBase64Image().isPixelChanged(width, height);
    }

    /**
     * 参数变化或图片为空时需要请求图片
     */
    private boolean isNeedRequestImage() {
        // The attribute dirty state comes from updateAttr and is cleared by reset in
        // endRequestImage.
        return getImageAttr().isDirty() || isNullImage();
    }

    /**
     * 生成时需要的 locale
     */
    @Override
    protected String getLocaleJS() {
        // Uses the designer's global locale rather than a per-request one.
        return PhantomServiceUtils.getLocalJs(GeneralContext.getLocale());
    }

    /**
     * 生成时需要的 vanchart json
     */
    @Override
    protected JSONObject createVanChartJSON(VanChartGlyph glyph, int width, int height) throws JSONException {
        //图片加载是同步的
        BackgroundImageParam param = new BackgroundImageParam();
        // Synchronous loading with this event attached and no repository, unlike the export
        // version.
        param.setSync(true);
        param.setImageEvent(this);
        return glyph.toLocalJSONObject(null, width, height, param);
    }

    /**
     * 生成时需要的 request json
     */
    @Override
    protected JSONObject createRequestJson() throws JSONException {
        // 标记是否为远程设计环境
        return super.createRequestJson().put("remote_env_designer", !WorkContext.getCurrent().isLocal());
    }

    /**
     * 生成图片结束时进行的操作
     *
     * @param callback 重绘接口
     */

    @Override
    protected void endRequestImage(CallbackEvent callback) {
        // Reset first so isNeedRequestImage stays false until the next change; clearing timeTask
        // lets the next resize schedule a new delayed request.
        getImageAttr().reset();
        repaint(callback);
        // 将timeTask删除
        timeTask = null;
    }

    /**
     * 重绘 回调
     */
    private void repaint(CallbackEvent callback) {
        getCallbackEvent(callback).callback();
    }

    /**
     * 克隆实现
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy keeps the dirty flag but starts with no lock, no pending count and no delayed
        // task, so it inherits no in-flight work.
        DesignImageEvent imageEvent = (DesignImageEvent) super.clone();
        imageEvent.setChartAttrDirty(this.chartAttrDirty);
        imageEvent.taskLock = false;
        imageEvent.taskCount = 0;
        imageEvent.timeTask = null;
        return imageEvent;
    }


    /**
     * 两个obj相等
     *
     * @return 是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DesignImageEvent) {
            DesignImageEvent imageEvent = (DesignImageEvent) obj;
            // Adds the dirty flag to the base comparison; the lock, count and timer state play no
            // part in equality.
            return super.equals(imageEvent) && ComparatorUtils.equals(imageEvent.isChartAttrDirty(), this.isChartAttrDirty());
        }
        return false;
    }


    protected boolean isNullImage() {
        // Covers both a missing image holder and one that reports itself empty.
        return getBase64Image() == null || getBase64Image().isNullImage();
    }

}
