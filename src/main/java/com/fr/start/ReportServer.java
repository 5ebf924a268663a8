package com.fr.start;

import com.fr.analysis.activator.ReportAnalysisActivator;
import com.fr.base.ServerConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;
import com.fr.report.module.ReportBaseActivator;
import com.fr.report.write.WriteActivator;
import com.fr.stable.db.DBContext;
import com.fr.web.ReportServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The start: does the host's part. It hands the engine's three activators to the module host
 * (prepare for each, then start for each), then serves ReportServlet and the Spring MVC controllers
 * of com.fr.web.controller from embedded Jetty on localhost, under the context {@value #CONTEXT_PATH},
 * on the paths the engine builds its URLs with (ServerConfig's report servlet name and servlet
 * mapping: /webroot/ReportServer and /webroot/decision/*). The port is the system property
 * {@value #PORT_PROPERTY} (default {@value #DEFAULT_PORT}); 0 takes a free port. The engine's own
 * database (print offsets, stashed fill-in data) is the JDBC URL of the system property
 * {@value #DB_PROPERTY}, by default an in-memory H2 database.
 */
public class ReportServer {

    public static final String PORT_PROPERTY = "report.port";
    public static final int DEFAULT_PORT = 8075;
    public static final String DB_PROPERTY = "report.db.url";
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive for the whole JVM, not only while a
     * connection is open.
     */
    public static final String DEFAULT_DB = "jdbc:h2:mem:report;DB_CLOSE_DELAY=-1";
    public static final String CONTEXT_PATH = "/webroot";
    /**
     * Read when the class initializes, so ServerConfig must already be usable when ReportServer
     * loads.
     */
    public static final String SERVLET_PATH = "/" + ServerConfig.getInstance().getReportServletName();
    public static final String CONTROLLER_PATH = ServerConfig.getInstance().getServletMapping();

    public static void main(String[] args) throws Exception {
        // Falls back to the default when the property is unset or is not an integer.
        Server server = start(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
        // Blocks main until the server stops.
        server.join();
    }

    public static Server start(int port) throws Exception {
        // Registered before the activators start, because the engine's own database comes from
        // this context.
        ModuleContext.registerSingleton(DBContext.class, new DBContext(System.getProperty(DB_PROPERTY, DEFAULT_DB), "sa", ""));
        ModuleContext.startActivators(new ReportBaseActivator(), new WriteActivator(), new ReportAnalysisActivator());

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Binding to localhost accepts connections from this machine only.
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);

        // SESSIONS turns on HTTP sessions for this context.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath(CONTEXT_PATH);
        // The servlet is created on its first request: a refusal then answers that request and the
        // server goes on serving.
        context.addServlet(new ServletHolder(ReportServlet.class), SERVLET_PATH);

        AnnotationConfigWebApplicationContext controllers = new AnnotationConfigWebApplicationContext();
        controllers.scan("com.fr.web.controller");
        // Controllers are created on their first request, for the same reason.
        controllers.addBeanFactoryPostProcessor(factory -> {
            for (String name : factory.getBeanDefinitionNames()) {
                BeanDefinition definition = factory.getBeanDefinition(name);
                // Every scanned bean is made lazy, so a controller that fails to build fails only
                // its own request.
                definition.setLazyInit(true);
            }
        });
        context.addServlet(new ServletHolder(new DispatcherServlet(controllers)), CONTROLLER_PATH);
        server.setHandler(context);
        server.start();
        // getLocalPort is the port actually bound, so with port 0 the log shows the real port.
        FineLoggerFactory.getLogger().info("Report server listening on http://localhost:{}{}{}", connector.getLocalPort(), CONTEXT_PATH, SERVLET_PATH);
        return server;
    }
}
