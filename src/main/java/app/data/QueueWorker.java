/*
 * A background thread that drains DataManager's dataQueue. It blocks until an item arrives, polls
 * the highest-priority one and lets the RequestFilter handle each Request. Requests the filter
 * rejects are forwarded to networkQueue, and items that are not Requests are dropped.
 */
package app.data;

public class QueueWorker extends Thread {

    public boolean stopped;
    public RequestFilter filter;
    public final DataManager manager;

    public QueueWorker(DataManager manager) {
        this.manager = manager;
    }

    @Override
    public void start() {
        super.start();
        stopped = false;
    }

    /**
     * The "stop" string wakes a thread blocked in waitForItem so that it can see stopped and exit.
     */
    public void requestStop() {
        stopped = true;
        manager.dataQueue.offer("stop");
    }

    public void setFilter(RequestFilter filter) {
        this.filter = filter;
    }


    @Override
    public void run() {
        while (true) {
            boolean hasData;
            try {
                // An interrupt yields false, and the loop waits again.
                hasData = manager.dataQueue.waitForItem();
            }
            catch (Exception e) {
                hasData = false;
            }

            if (stopped) return;
            if (hasData == false) continue;

            try {
                Object item = manager.dataQueue.poll();
                if (item != null) {
                    if (item instanceof Request) {
                        // Without a filter, polled requests are neither handled nor forwarded.
                        if (filter != null) {
                            boolean result = filter.accept(item, manager);
                            if (result == false) {
                                manager.networkQueue.offer(item);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
