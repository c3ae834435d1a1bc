/*
 * Starts threadCount HttpDispatcher threads that share one DataQueue, passes each request to every
 * running worker, and stops the workers. threadCount is static, so the last constructor call sets
 * the size for every pool. startWorkers must run before dispatchRequest or stopWorkers, because
 * workers is null until then.
 */
package app.data;

import java.util.ArrayList;

public class WorkerPool {
    public DataQueue source;
    public ArrayList<HttpDispatcher> workers;
    public static int threadCount;

    public WorkerPool(int size) {
        threadCount = size;
    }

    public synchronized void stopWorkers() {
        for (int i = workers.size() - 1; i >= 0; --i) {
            HttpDispatcher worker = workers.get(i);
            worker.quit();
            workers.remove(i);
        }
        // After every worker has been told to quit and removed, a "stop" item is put on the shared
        // queue.
        source.offer("stop");
    }

    public synchronized void dispatchRequest(Request request) {
        for (int i = workers.size() - 1; i >= 0; --i) {
            HttpDispatcher worker = workers.get(i);
            worker.submit(request);
        }
    }
    public void startWorkers(DataQueue requestQueue) {
        source = requestQueue;
        workers = new ArrayList<>();

        for (int i = 0; i < threadCount; ++i) {
            HttpDispatcher worker = new HttpDispatcher(source);
            worker.setName("NWThread_" + i);
            worker.start();
            workers.add(worker);
        }
    }
}
