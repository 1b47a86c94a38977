package dorlarix;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide register of the objects that want to hear of an event id: chat_2.Tab2 registers
 * for 999 (emoji) and 111 (options) while it lives.
 */
public class NotificationCenter {

    /**
     * Implemented by the observers; id is the event and args its data.
     */
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final NotificationCenter instance = new NotificationCenter();

    private final HashMap<Integer, ArrayList<Object>> observers = new HashMap<>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    /**
     * Registers observer for id; an observer already registered for id is not added twice.
     */
    public void addObserver(Object observer, int id) {
        ArrayList<Object> objects = observers.get(id);
        if (objects == null) {
            objects = new ArrayList<>();
            observers.put(id, objects);
        }
        if (!objects.contains(observer)) {
            objects.add(observer);
        }
    }

    public void removeObserver(Object observer, int id) {
        ArrayList<Object> objects = observers.get(id);
        if (objects != null) {
            objects.remove(observer);
        }
    }
}
