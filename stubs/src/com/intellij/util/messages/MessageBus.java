/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Topics and their subscribers. A publisher (syncPublisher) calls, in the caller's thread, every handler
 * subscribed to the topic on this bus and on its child buses (the application's bus reaches the projects').
 */
public class MessageBus implements Disposable {
    private final MessageBus parent;
    private final List<MessageBus> children = new CopyOnWriteArrayList<>();
    private final List<MessageBusConnection> connections = new CopyOnWriteArrayList<>();
    private volatile boolean disposed;

    public MessageBus(MessageBus parent) {
        this.parent = parent;
        if (parent != null) parent.children.add(this);
    }

    public MessageBusConnection connect(Disposable parentDisposable) {
        MessageBusConnection connection = new MessageBusConnection(this);
        connections.add(connection);
        Disposer.register(parentDisposable, connection);
        return connection;
    }

    void remove(MessageBusConnection connection) {
        connections.remove(connection);
    }

    private void collect(Topic<?> topic, List<Object> out) {
        for (MessageBusConnection c : connections) out.addAll(c.handlers(topic));
        for (MessageBus child : children) child.collect(topic, out);
    }

    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> type = topic.getListenerClass();
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return objectMethod(self, method, args, topic);
            List<Object> handlers = new ArrayList<>();
            if (!disposed) collect(topic, handlers);
            for (Object handler : handlers) {
                try {
                    method.invoke(handler, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof ProcessCanceledException pce) throw pce;
                    Logger.getInstance(MessageBus.class).error(topic + " handler " + handler + " failed", e.getCause());
                }
            }
            return null;
        });
        return type.cast(proxy);
    }

    private static Object objectMethod(Object self, Method method, Object[] args, Topic<?> topic) {
        return switch (method.getName()) {
            case "equals" -> self == args[0];
            case "hashCode" -> System.identityHashCode(self);
            default -> "publisher of " + topic;
        };
    }

    @Override
    public void dispose() {
        disposed = true;
        if (parent != null) parent.children.remove(this);
        connections.clear();
    }
}
