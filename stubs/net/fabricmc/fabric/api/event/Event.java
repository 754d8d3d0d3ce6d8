// Stand-in for Fabric API's Event: the registered callbacks, called in order through the invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Class<T> type;
    private final Function<T[], T> invokerFactory;

    public Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public T invoker() {
        // Each call builds a new invoker over a copy of the listeners, whereas Fabric API keeps
        // one invoker and rebuilds it on each register.
        return invokerFactory.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }
}
