package com.raldevik.container.impl.servlet;

import com.raldevik.util.storage.PersistentStorage;

import java.io.File;

import javax.servlet.ServletContext;

/**
 * A web app seen as a deployment unit; its storage is the servlet context's temporary directory.
 */
public class ServletDeploymentUnit {

    private ServletContext m_ctx;

    public ServletDeploymentUnit(ServletContext ctx) {
        m_ctx = ctx;
    }

    public PersistentStorage getStorage() {
        return new PersistentStorage((File)m_ctx.getAttribute("javax.servlet.context.tempdir"));
    }
}
