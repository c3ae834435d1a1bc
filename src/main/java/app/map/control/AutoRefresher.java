/*
 * Holds one shared registry: listeners are kept in insertion order without duplicates, and the
 * update flag and version are public fields that any caller may read or set directly.
 */
package app.map.control;

import java.util.ArrayList;

/**
 * Process-wide tile version: map views register here to be redrawn, and compare the version to
 * their own when an update is flagged.
 */
public class AutoRefresher {
    public interface Listener {
        void onRefresh();
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final AutoRefresher instance = new AutoRefresher();

    public final ArrayList<Listener> listeners = new ArrayList<>();
    public boolean update;
    public int version;

    public static AutoRefresher getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        // The contains check keeps a repeated add from storing the same listener twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    public boolean hasUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public int getVersion() {
        return version;
    }
}
