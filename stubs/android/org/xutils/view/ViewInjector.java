/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * what x.view() returns; sets layouts, fills @ViewInject fields and binds @Event methods by
 * reflection.
 */
package org.xutils.view;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Annotations are read on the object's class and its superclasses, up to the platform's classes.
 */
public final class ViewInjector {

    private static final String TAG = "ViewInjector";

    public ViewInjector() {
    }

    /**
     * Sets the activity's content view from its @ContentView, then injects it.
     */
    public void inject(Activity activity) {
        int layout = contentView(activity.getClass());
        if (layout != 0) {
            activity.setContentView(layout);
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Injects handler with the views found under view.
     */
    public void inject(Object handler, View view) {
        if (view == null) {
            return;
        }
        for (Class<?> c = handler.getClass(); c != null && !isPlatform(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View found = view.findViewById(viewInject.value());
                if (found != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, found);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null) {
                    continue;
                }
                if (event.type() != View.OnClickListener.class) {
                    throw new IllegalArgumentException("unsupported listener type " + event.type().getName()
                            + " on " + method);
                }
                method.setAccessible(true);
                for (int id : event.value()) {
                    View found = view.findViewById(id);
                    if (found != null) {
                        found.setOnClickListener(new ClickHandler(handler, method));
                    }
                }
            }
        }
    }

    /**
     * Inflates the fragment's @ContentView into container (not attached) and injects it.
     *
     * @return the inflated view, or null when the class has no @ContentView
     */
    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        int layout = contentView(fragment.getClass());
        if (layout == 0) {
            return null;
        }
        View view = inflater.inflate(layout, container, false);
        inject(fragment, view);
        return view;
    }

    private static int contentView(Class<?> type) {
        for (Class<?> c = type; c != null && !isPlatform(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView.value();
            }
        }
        return 0;
    }

    private static boolean isPlatform(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    /**
     * Calls an @Event method with the clicked view (or with nothing, if it takes no argument).
     */
    private static final class ClickHandler implements View.OnClickListener {

        private final Object handler;
        private final Method method;

        ClickHandler(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                if (method.getParameterTypes().length == 0) {
                    method.invoke(handler);
                } else {
                    method.invoke(handler, v);
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                Log.e(TAG, "error in " + method, cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
