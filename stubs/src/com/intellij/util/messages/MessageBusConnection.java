/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** One subscriber's link to a bus: the handlers it subscribed, per topic, until disconnected. */
public class MessageBusConnection implements Disposable {
    private final MessageBus bus;
    private final Map<Topic<?>, List<Object>> handlers = new ConcurrentHashMap<>();

    MessageBusConnection(MessageBus bus) {
        this.bus = bus;
    }

    public <L> void subscribe(Topic<L> topic, L handler) {
        handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    List<Object> handlers(Topic<?> topic) {
        List<Object> list = handlers.get(topic);
        return list == null ? List.of() : new ArrayList<>(list);
    }

    @Override
    public void dispose() {
        handlers.clear();
        bus.remove(this);
    }
}
