/*
 * Builds and runs a pool of PhantomJS rendering servers and hands requests to whichever one is
 * idle. init copies the settings from ServerBaseInfo and prepares the environment, so it must run
 * before startServer, whose helpers read those fields. startServer creates one Server per port and
 * starts them all in parallel through ServerStartEvent tasks, and each task registers its server
 * through addServer once it has started. serverList holds every registered server, while
 * serverLink is a blocking queue of the idle ones. requestServer takes a server from that queue,
 * sends it the request and puts it back.
 */
package com.fr.chart.phantom.serverpool;

import com.fr.chart.base.ChartConstants;
import com.fr.chart.phantom.SystemServiceProvider;
import com.fr.chart.phantom.server.LogLevel;
import com.fr.chart.phantom.server.Server;
import com.fr.chart.phantom.system.SystemServiceUtils;
import com.fr.chart.phantom.utils.ServerBaseInfo;
import com.fr.chart.phantom.utils.ServerUtils;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.ResourceHelper;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Phantom启动服务工厂类
 */
public class PhantomServerFactory {
    /**
     * 最大超时时间5分钟
     */
    private static final int MAX_TIMEOUT = 300000;

    private static final int MIN_IMAGE_LENGTH = 20;
    /**
     * 没有服务
     */
    public static final String NO_SERVICE = "no service";

    /**
     * 核心执行文件
     */
    public static final String CORE_EXE = "phantomjs";


    /**
     * Address that each Server is initialised with, copied from the info in init.
     */
    private String host;

    /**
     * One Server is created for each port in this list, so an empty list starts no servers.
     */
    private List<Integer> portList = new ArrayList<Integer>();

    /**
     * 自定义路径
     */
    private String customExe;

    private LogLevel logLevel;

    private String allCss;

    private String defaultScript;

    /**
     * Comma-joined file names of the injected scripts, without their directories, built in init.
     */
    private String injectJSName;

    /**
     * Passed unchanged to every Server.init call.
     */
    private int serverTimeout;
    /**
     * 默认
     */
    private String phantomPath = ChartConstants.PHANTOMJS_URL;

    /**
     * Every server that started and registered through addServer, whether busy or idle; destroy
     * removes entries, and hasServer and serverNumber read its size.
     */
    private List<Server> serverList = new ArrayList<Server>();

    /**
     * Idle servers ready for a request; a server leaves this queue while it serves a request and
     * is added back afterwards.
     */
    private LinkedBlockingDeque<Server> serverLink = new LinkedBlockingDeque<Server>();

    /**
     * Tasks built by initStartEvent, one per port; startServer submits every one of them.
     */
    private List<ServerStartEvent> serverStartList = new ArrayList<ServerStartEvent>();

    private static final String LIB = "lib";

    /**
     * requestServer polls once and then up to RETRY more times, RETRY_TIME ms each, so it waits at
     * most 4 × 10000 = 40000 ms for an idle server.
     */
    private static final int RETRY = 3;

    private static final int RETRY_TIME = 10000;

    /**
     * Static, so the cache of i18n script text per locale is shared by all factories.
     */
    private static Map<Locale, String> localeJsMap = new HashMap<Locale, String>();

    /**
     * Returns the cached script for the locale and loads it through ResourceHelper when the entry
     * is missing or empty; on failure it logs and returns an empty string without caching, so the
     * next call tries again.
     */
    public static String fetchJS(Locale locale) {
        if (StringUtils.isEmpty(localeJsMap.get(locale))) {
            try {
                localeJsMap.put(locale, ResourceHelper.fetchI18NJs(locale));
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return StringUtils.EMPTY;
            }
        }

        return localeJsMap.get(locale);
    }

    public void init(ServerBaseInfo info) {
        this.host = info.getIp();
        this.portList = info.getPortList();
        this.customExe = info.getExe();
        this.phantomPath = info.getPhantomPath();
        this.logLevel = info.getLogLevel();
        this.defaultScript = info.getDefaultScript();
        this.serverTimeout = info.getServerTimeout();
        this.allCss = info.getAllCss();

        //把JS的包路径换成文件名
        List<String> jsNameList = new ArrayList<String>();
        // Keeps the text after the last separator, e.g. "js/chart.js" with "/" gives "chart.js"; a
        // path with no separator stays whole because lastIndexOf returns -1.
        for (String injectPath : info.getInjectJS()) {
            jsNameList.add(injectPath.substring(injectPath.lastIndexOf(File.separator) + 1));
        }

        this.injectJSName = StableUtils.join(jsNameList, ",");

        // The environment lives under the workspace path joined with phantomPath, and the scripts
        // under its "lib" subfolder.
        ServerUtils.initEnv(StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), phantomPath}),
                StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), phantomPath, LIB}),
                info.getScriptList(), info.getFormatScript(), info.getInjectJS());
    }

    /**
     * 启动Phantom服务
     */
    public void startServer() {
        // All start events are built first, then each runs on its own pool thread so the servers
        // start concurrently.
        for (Integer integer : portList) {
            initStartEvent(integer);
        }

        ExecutorService service = Executors.newCachedThreadPool(new NamedThreadFactory("PhantomServerFactory"));

        for (ServerStartEvent event : serverStartList) {
            service.execute(event);
        }

        // shutdown stops new submissions, and awaitTermination blocks until every start finishes
        // or MAX_TIMEOUT passes; after a timeout or interrupt it returns anyway, and servers still
        // starting may register later.
        service.shutdown();
        try {
            service.awaitTermination(MAX_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void initStartEvent(int portNum) {
        Server server = new Server();
        String exe = getExe();
        String libPath = StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), phantomPath, LIB});
        // The server script is the defaultScript file inside the lib folder.
        server.registerExe(exe, StableUtils.pathJoin(new String[]{libPath, defaultScript}), injectJSName);
        server.init(host, portNum, serverTimeout, logLevel, allCss);
        ServerStartEvent event = new ServerStartEvent(this, server);
        serverStartList.add(event);
    }

    /**
     * Three cases: "inner server" resolves the bundled binary for the detected OS, "default" gives
     * the bare command name, and any other value is used as the path. With "inner server" on an
     * unrecognised OS the result is an empty string.
     */
    private String getExe() {
        String resultPath = StringUtils.EMPTY;
        String basePath = StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), phantomPath});
        if ("inner server".equals(customExe)) {
            if (SystemServiceUtils.getCurrentSystemService() != null) {
                SystemServiceProvider provider = SystemServiceUtils.getCurrentSystemService();
                // The provider path starts with "/", so plain concatenation works, e.g.
                // ".../phantom" + "/phantomjs-linux64/bin/phantomjs"; if that file is absent, the
                // provider's default name is joined onto basePath.
                resultPath = basePath + provider.getPhantomPath();
                File exeFile = new File(resultPath);
                if (!exeFile.exists()) {
                    resultPath = StableUtils.pathJoin(new String[]{basePath, provider.getDefaultPath()});
                }
                // On Linux and macOS providers this marks the file executable; the Windows
                // providers do nothing.
                provider.setExeAuthority(resultPath);
            }
        } else if ("default".equals(customExe)) {
            resultPath = CORE_EXE;
        } else {
            resultPath = customExe;
        }

        return resultPath;
    }

    /**
     * 是否存在服务器
     *
     * @return true存在服务器，false不存在
     */
    public boolean hasServer() {
        // Counts registered servers even while they are busy, unlike hasValidServer, which counts
        // only idle ones.
        return serverList.size() > 0;
    }


    /**
     * 服务队列中是否存在服务器
     *
     * @return true存在服务器，false不存在
     */
    public boolean hasValidServer() {
        return !serverLink.isEmpty();
    }

    /**
     * 服务器数量
     *
     * @return 数量
     */
    public int serverNumber() {
        return serverList.size();
    }

    /**
     * 销毁所有服务器
     */
    public void destroyServer() {
        // Takes one idle server from the queue per registered server, waiting up to RETRY_TIME for
        // a busy one to come back; a poll that times out yields null, which destroy ignores.
        int size = serverList.size();
        for (int i = 0; i < size; i++) {
            try {
                destroy(serverLink.poll(RETRY_TIME, TimeUnit.MILLISECONDS));
            } catch (InterruptedException e) {
                FineLoggerFactory.getLogger().error("there are some unControlled server!!!");
            }
        }
    }

    /**
     * 轮询服务器，并进行JS传递，然后返回结果文件地址
     *
     * @return 如果等待超时则返回空的发现结果
     */
    public String requestServer(String outputParam) throws InterruptedException {
        if (!hasServer()) {
            // Returned when no server has registered, without touching the queue.
            return NO_SERVICE;
        }


        Server server = serverLink.poll(RETRY_TIME, TimeUnit.MILLISECONDS);
        if (server == null) {
            for (int i = 0; i < RETRY; i++) {
                server = serverLink.poll(RETRY_TIME, TimeUnit.MILLISECONDS);
                if (server != null) {
                    break;
                }
            }
        }

        if (server == null) {
            //如果等待超时，输出返回空，这样用户能看到一张空图，而不至于不返回
            return StringUtils.EMPTY;
        }

        // The server goes back on the queue only after the request returns a result.
        String result = server.request(outputParam);
        recoveryServer(server);
        return result;
    }

    /**
     * 清除Server目录下的Log文件
     */
    public void cleanServerLog() {
        ServerUtils.cleanServerLog();
    }

    /**
     * 服务器回复到连接池中
     *
     * @param server  服务器
     */
    private void recoveryServer(Server server) {
        // The deque has no capacity limit, so add never blocks.
        serverLink.add(server);
    }

    /**
     * 加入服务器
     *
     * @param server 服务器
     */
    public synchronized void addServer(Server server) {
        // Synchronized because ServerStartEvent tasks call it from several pool threads at once,
        // and ArrayList is not thread-safe.
        serverList.add(server);
        serverLink.add(server);
    }

    /**
     * 销毁服务器
     *
     * @param server 服务器
     */
    private void destroy(Server server) {
        if (server == null) {
            return;
        }
        // The server is logged before it is destroyed and dropped from serverList.
        releasePort(server.getServerInfo());
        server.destroy();
        serverList.remove(server);
    }

    public static void releasePort(String info) {
        // Only logs; the info text is followed directly by "destroyed" with no separator.
        FineLoggerFactory.getLogger().info(info + "destroyed");
    }

}
