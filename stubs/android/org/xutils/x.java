/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * the entry point to view injection, HTTP, image loading and the database.
 */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;
import org.xutils.image.ImageManager;
import org.xutils.view.ViewInjector;

/**
 * x.Ext.init(Application) must run first (the database needs the application).
 */
public final class x {

    private static final ViewInjector VIEW = new ViewInjector();
    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    /** The application given to Ext.init, or null before. */
    public static Application app() {
        return Ext.app;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManager.get(daoConfig);
    }

    public static class Ext {

        private static volatile Application app = null;

        private Ext() {
        }

        public static void init(Application app) {
            Ext.app = app;
        }
    }
}
