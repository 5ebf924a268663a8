/*
 * A task run on startServer's pool that starts one Server and, only if start returns normally,
 * registers it with the factory so it can take requests. If start throws, the error is logged and
 * the server is never registered.
 */
package com.fr.chart.phantom.serverpool;

import com.fr.chart.phantom.server.Server;
import com.fr.log.FineLoggerFactory;

import java.io.IOException;

/**
 * 启动服务对象
 */
public class ServerStartEvent implements Runnable{

    private Server server;

    private PhantomServerFactory phantomServerFactory;

    public ServerStartEvent(PhantomServerFactory phantomServerFactory, Server server){
        this.phantomServerFactory = phantomServerFactory;
        this.server = server;
    }

    @Override
    public void run() {
        try {
            server.start();
            phantomServerFactory.addServer(server);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(server.getServerInfo() + e.getMessage());
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
