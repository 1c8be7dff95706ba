/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * what x.http() returns; sends RequestParams synchronously or on a pool of background threads.
 */
package org.xutils.http;

import org.xutils.common.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Result types: String (the body as UTF-8 text) and java.io.File (the body saved to the save
 * path). An HTTP status of 300 or more is an org.xutils.ex.HttpException.
 */
public final class HttpManager {

    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });

    public HttpManager() {
    }

    /**
     * GET in the background, the parameters in the query string; the result type is the
     * callback's type argument.
     */
    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return start(params, false, callback);
    }

    /**
     * POST in the background; the result type is the callback's type argument.
     */
    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return start(params, true, callback);
    }

    /**
     * POST on the calling thread (never the main thread).
     */
    @SuppressWarnings("unchecked")
    public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
        return (T) new HttpTask(params, true, resultType, null).send();
    }

    private Callback.Cancelable start(RequestParams params, boolean post, Callback.CommonCallback<?> callback) {
        HttpTask task = new HttpTask(params, post, resultType(callback.getClass(), null), callback);
        task.waiting();
        task.future = pool.submit(task);
        return task;
    }

    /**
     * The class CommonCallback's type argument stands for in the given type, or null.
     */
    private static Class<?> resultType(Type type, Map<TypeVariable<?>, Type> bound) {
        Class<?> raw;
        Map<TypeVariable<?>, Type> vars = new HashMap<TypeVariable<?>, Type>();
        if (type instanceof ParameterizedType) {
            raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            TypeVariable<?>[] params = raw.getTypeParameters();
            for (int i = 0; i < params.length; i++) {
                Type arg = args[i];
                if (arg instanceof TypeVariable && bound != null && bound.containsKey(arg)) {
                    arg = bound.get(arg);
                }
                vars.put(params[i], arg);
            }
            if (raw == Callback.CommonCallback.class) {
                Type result = vars.get(params[0]);
                if (result instanceof ParameterizedType) {
                    result = ((ParameterizedType) result).getRawType();
                }
                return result instanceof Class ? (Class<?>) result : null;
            }
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
        } else {
            return null;
        }
        for (Type i : raw.getGenericInterfaces()) {
            Class<?> result = resultType(i, vars);
            if (result != null) {
                return result;
            }
        }
        Type superclass = raw.getGenericSuperclass();
        return superclass == null ? null : resultType(superclass, vars);
    }
}
