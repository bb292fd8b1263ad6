package com.raldevik.container.impl.servlet;

import javax.servlet.ServletContext;

/**
 * Gives the deployment unit of the web app whose servlet context was set last.
 */
public class ServletDeploymentUnitFactory {

    private static ServletContext m_ctx;

    public static void setContext(ServletContext ctx, Object unused) {
        m_ctx = ctx;
    }

    public static Object createInstance() {
        return new ServletDeploymentUnit(m_ctx);
    }
}
