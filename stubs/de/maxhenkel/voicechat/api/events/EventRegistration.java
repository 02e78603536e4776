/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: the handlers that plug-ins register, by event type. */
package de.maxhenkel.voicechat.api.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class EventRegistration {
    private final Map<Class<?>, List<Consumer<Object>>> handlers = new HashMap<>();

    public <T> void registerEvent(Class<T> type, Consumer<T> handler) {
        handlers.computeIfAbsent(type, t -> new ArrayList<>()).add(e -> handler.accept(type.cast(e)));
    }

    /** Hands the event to each handler of its type, in the order registered. */
    public <T> T post(T event) {
        for (Consumer<Object> handler : handlers.getOrDefault(event.getClass(), List.of())) handler.accept(event);
        return event;
    }
}
