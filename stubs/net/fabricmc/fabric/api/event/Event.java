// Stand-in for Fabric API's event holder (Fabric API is not served here): it keeps the listeners
// in the order they were registered, and the game fires each of them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> listeners() {
        return listeners;
    }
}
