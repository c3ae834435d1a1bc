/*
 * A bounded, thread-safe list of queued items. Producers call offer, which wakes any thread
 * blocked in waitForItem, and consumers take the highest-priority Request with poll. Every method
 * synchronizes on the queue itself, the same monitor that wait and notifyAll use.
 */
package app.data;

import java.util.ArrayList;

public class DataQueue {
    private static final int MAX_SIZE = 200;
    public final ArrayList<Object> items;

    public DataQueue(String name) {
        items = new ArrayList<Object>();
    }

    /**
     * Returns only once an item exists, so the result is always true. An interrupt surfaces as
     * InterruptedException.
     */
    public synchronized boolean waitForItem() throws InterruptedException {
        boolean empty = items.size() == 0;
        while(empty) {
            wait();
            empty = items.size() == 0;
        }
        return true;
    }

    public synchronized boolean removeById(int id) {
        boolean result = false;

        // Scanning from the end means only the most recently added match is removed.
        for(int i = items.size() - 1; i >= 0; --i) {
            Object item = items.get(i);
            if (item instanceof Request) {
                Request r = (Request)item;

                if (r.getId() == id) {
                    items.remove(i);
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public synchronized boolean offer(Object item) {
        // At 200 items the oldest Request of type 12 is evicted to make room. With one at index 5,
        // the queue drops to 199 and the new item is added. With none, the item is refused and
        // false is returned.
        final boolean overflown = (items.size() == MAX_SIZE);
        boolean result = true;

        if (overflown) {
            for(int k = 0; k < items.size(); ++k) {
                Object existing = items.get(k);
                if(existing instanceof Request) {
                    Request existingRequest = (Request)existing;
                    if(existingRequest.getType() == 12) {
                        items.remove(k);
                        break;
                    }
                }
            }
            if (items.size() == MAX_SIZE) {
                result = false;
            }
        }

        if (result) {
            items.add(item);
            notifyAll();
        }
        return result;
    }

    /**
     * Picks the Request with the highest priority. Ties go to the earliest index because the
     * comparison is strict, so priorities [3, 5, 5] select index 1. A head that is not a Request
     * is returned without scanning, and null is returned when the queue is empty.
     */
    public synchronized Object poll() {
        Object target = null;
        final int size = items.size();
        int selectedIndex = 0;

        if (size != 0) {
            target = items.get(selectedIndex);
            if (target instanceof Request) {
                int maxPriority = ((Request)target).getPriority();

                for(int i = 1; i < size; i++) {
                    Object check = items.get(i);
                    if (check instanceof Request) {
                        Request r = (Request)check;
                        if (maxPriority < r.getPriority()) {
                            maxPriority = r.getPriority();
                            selectedIndex = i;
                        }
                    }
                }
            }
            target = items.remove(selectedIndex);
        }

        return target;
    }

    public synchronized void removeByType(int type) {

        // Iterating backwards keeps the remaining indexes valid while items are removed.
        for(int i = items.size() - 1; i >= 0; --i) {
            Object current = items.get(i);
            if (current instanceof Request) {
                int itemType = ((Request)current).getType();
                if (itemType == type) {
                    items.remove(i);
                }
            }
        }
    }

    public synchronized void clear() {
        for (int i = items.size() - 1; i >= 0; --i) {
            items.remove(i);
        }
    }
}
