// Stand-in for AndroidEventBus: a small bus delivering an event to @Subscriber methods by tag and parameter type, on the main looper.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    /** Subscriber object -> its annotated methods. */
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<Object, List<Method>>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Collects the object's one-argument @Subscriber methods, its superclasses' included; a second register does nothing. */
    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<Method>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) break;
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1 && !m.isBridge()) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        synchronized (subscribers) {
            if (!subscribers.containsKey(subscriber)) subscribers.put(subscriber, methods);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    /** Delivers the event to every registered method of the tag whose parameter takes it. */
    public void post(Object event, String tag) {
        if (event == null) return;
        List<Object[]> targets = new ArrayList<Object[]>();
        synchronized (subscribers) {
            for (Map.Entry<Object, List<Method>> e : subscribers.entrySet()) {
                for (Method m : e.getValue()) {
                    if (m.getAnnotation(Subscriber.class).tag().equals(tag)
                            && m.getParameterTypes()[0].isInstance(event)) {
                        targets.add(new Object[] {e.getKey(), m});
                    }
                }
            }
        }
        for (Object[] t : targets) deliver(t[0], (Method) t[1], event);
    }

    private void deliver(final Object subscriber, final Method method, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                synchronized (subscribers) {
                    if (!subscribers.containsKey(subscriber)) return; // unregistered meanwhile
                }
                invoke(subscriber, method, event);
            }
        };
        // Every delivery runs on the main looper, and the annotation's mode is never read.
        // AndroidEventBus also has POST and ASYNC modes, which run the method on the posting
        // thread or a background thread; this stub has neither.
        if (Looper.myLooper() == Looper.getMainLooper()) call.run();
        else main.post(call);
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }
}
