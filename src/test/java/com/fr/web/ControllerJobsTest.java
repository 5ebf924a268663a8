package com.fr.web;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.Test;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import static com.fr.web.HttpDoubles.assertRefused;
import static org.junit.Assert.fail;

/**
 * The jobs the controllers serve on Spring MVC: the dispatcher servlet creates the controller
 * when it starts, and the controller's class is the first guarded class on the way.
 */
public class ControllerJobsTest {

    @Test
    public void pagePreview() {
        assertControllerRefused("com.fr.web.controller.ReportRequestService");
    }

    @Test
    public void formDisplay() {
        assertControllerRefused("com.fr.web.controller.FormRequestService");
    }

    @Test
    public void widgetData() {
        assertControllerRefused("com.fr.web.controller.WidgetRequestService");
    }

    @Test
    public void parameterSubmit() {
        assertControllerRefused("com.fr.web.controller.ParameterRequestService");
    }

    @Test
    public void chartAttributes() {
        assertControllerRefused("com.fr.web.controller.ChartRequestService");
    }

    private static void assertControllerRefused(String controller) {
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        context.setConfigLocation(controller);
        DispatcherServlet servlet = new DispatcherServlet(context);
        final ServletContext servletContext = new ContextHandler.StaticContext();
        try {
            servlet.init(new ServletConfig() {
                public String getServletName() {
                    return "decision";
                }

                public ServletContext getServletContext() {
                    return servletContext;
                }

                public String getInitParameter(String name) {
                    return null;
                }

                public Enumeration<String> getInitParameterNames() {
                    return Collections.emptyEnumeration();
                }
            });
            fail(controller + " started without a licence");
        } catch (Throwable e) {
            assertRefused(e);
        }
    }
}
