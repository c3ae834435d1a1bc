/*
 * Coordinates database adapters and background requests through one lazily created process-wide
 * instance. The constructor starts a QueueWorker thread that reads dataQueue and a two-thread
 * WorkerPool that reads networkQueue. enqueue feeds dataQueue, the worker passes each request
 * through the RequestFilter, and requests the filter rejects move on to networkQueue. Load and
 * save requests built by the RequestProvider go straight to the WorkerPool through dispatch.
 * Adapters sit in an array indexed by type and are created through the factory and context that
 * init stores.
 */
package app.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import app.util.Checks;

public class DataManager {
    public int adapterCount;
    public DbAdapter adapters[];

    public static AdapterFactory adapterFactory;
    public static DataManager instance;
    public static Context appContext;

    public interface AdapterFactory {
        DbAdapter createAdapter(Context context, int index);
        DbAdapter createExternalAdapter(Context context, int index);
        boolean isExternal(int index);
        int getCacheSize();
    }
    public interface RequestProvider {
        Request getSaveRequest(int type, boolean includeBinary);
        Request getLoadRequest(int type, boolean forced);
        Request getLoadAllRequest();
    }

    public RequestProvider provider;
    public DataQueue dataQueue;
    public DataQueue networkQueue;
    public WorkerPool requestExecutor;
    public QueueWorker worker;


    /**
     * dataQueue is assigned before the worker starts so that the thread has a queue to wait on.
     */
    public DataManager() {
        worker = null;
        adapters = null;
        dataQueue = new DataQueue("DataQueue");
        worker = new QueueWorker(this);
        worker.start();
        requestExecutor = new WorkerPool(2);
        networkQueue = new DataQueue("NetworkQueue");
        requestExecutor.startWorkers(networkQueue);
    }
    /**
     * destroy resets instance to null, so a later call builds a fresh manager with new threads.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }


    /**
     * Stores the context and factory, then derives the request header values from the app's
     * package name and version.
     */
    public void init(Context context, RequestFilter filter, AdapterFactory factory, boolean debug) {

        ServerConfig.setMapKey(context.getPackageName());

        if (factory != null) {
            // set db debug mode
            DbAdapter.setDebugEnabled(debug);
            // set cache size
            int cacheSize = factory.getCacheSize();
            // setAdapterCount succeeds only while no adapter array exists, so a repeated init
            // without closeAll keeps the old array.
            setAdapterCount(cacheSize);
        }
        setRequestFilter(filter);
        appContext = context;
        adapterFactory = factory;

        final String packageName = context.getPackageName();
        ServerConfig.setMapKey(packageName);

        // This fallback is kept when the package lookup fails.
        String appVersion = "x.x";
        try {
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ignored) { }

        StringBuilder buf = new StringBuilder();
        // The user agent has the form appName/version (Android release; model), so version 1.2 on
        // release 13 gives appName/1.2 (Android 13; model).
        buf.append(ServerConfig.appName).append("/").append(appVersion)
                .append(" (Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append(")");
        ServerConfig.setUserAgent(buf.toString());
        // The builder is reused, so its length is reset before each new value.
        buf.setLength(0);
        buf.append("client://").append(ServerConfig.appName);
        ServerConfig.setReferer(buf.toString());
        buf.setLength(0);
        buf.append("android_NaverMap_").append(appVersion);
        ServerConfig.setServerKey(buf.toString());
        buf.setLength(0);
        String configStr = buf.append("nApps (Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append("; ").append(ServerConfig.appName).append("; ")
                .append(appVersion).append(")").toString();
        ServerConfig.ignore(configStr);
    }

    /**
     * handler and what are ignored, and obj must be a Request or the cast throws.
     */
    public void handleMessage(Handler handler, int what, Object obj) {
        enqueue((Request) obj);
    }

    public final void cacheAdapter(DbAdapter db, int type) {
        // A type rejected by the range check, or a missing array, leaves the slot untouched.
        if (Checks.isInRange(type, 0, adapterCount) == false) return;
        if (Checks.isNotNull(adapters) == false) return;

        adapters[type] = db;
    }

    public void setProvider(RequestProvider provider) {
        this.provider = provider;
    }
    public void enqueue(Request request) {
        if (Checks.isNotNull(dataQueue) == false) return;
        dataQueue.offer(request);
    }
    public void setRequestFilter(RequestFilter filter) {
        worker.setFilter(filter);
    }

    /**
     * Allocates the slot array only once. It becomes allocatable again after closeAll sets
     * adapters to null, and the count keeps its old value until then.
     */
    public boolean setAdapterCount(int adapterCount) {
        final boolean result;
        if (adapters == null) {
            this.adapterCount = adapterCount;
            adapters = new DbAdapter[adapterCount];
            result = true;
        }
        else {
            Log.e("DataManager", "mDBAdapter is not null");
            result = false;
        }
        return result;
    }

    /**
     * Passes external as true, so a type the factory marks external gets a new external adapter on
     * each call.
     */
    public DbAdapter getAdapterOrCreate(int type) {
        return getAdapter(type, true);
    }

    /**
     * Closes each slot in turn, then drops the array so that setAdapterCount can size a new one.
     */
    public void closeAll() {
        for (int i = 0; i < adapterCount; i++) {
            closeAdapter(i);
        }
        adapters = null;
    }
    public final void requestLoad(int type, boolean forced) {
        if (provider == null) return;
        Request request = provider.getLoadRequest(type, forced);
        dispatch(request);
    }
    /**
     * Does nothing once stopExecutor has cleared requestExecutor.
     */
    public final void dispatch(Request request) {
        if (Checks.isNotNull(requestExecutor) == false) return;
        requestExecutor.dispatchRequest(request);
    }

    /**
     * Empties both queues, then dispatches a load-all request. If either queue is null the method
     * returns early without dispatching.
     */
    public synchronized void clearQueues() {
        if (Checks.isNotNull(dataQueue) == false) return;
        dataQueue.clear();
        if (Checks.isNotNull(networkQueue) == false) return;
        networkQueue.clear();
        requestLoadAll();
    }

    /**
     * Precondition: type must lie within the array, because the slot is read before the try.
     * Without a factory, the cached slot is returned as it is, possibly null.
     */
    public final DbAdapter getAdapter(int type, boolean external) {
        if (Checks.isNotNull(adapters) == false) return null;

        DbAdapter adapter = adapters[type];
        try {
            if (adapterFactory == null) return adapter;

            // The in-memory path creates an adapter only when the slot is empty and reuses it
            // after that.
            if (external == false || adapterFactory.isExternal(type) == false) {
                // return from memory (in DBAdapter[])
                ensureAdapter(type);
                adapter = adapters[type];
                return adapter;
            }
            else {
                // The external path needs mounted storage. It closes any existing adapter and
                // builds a new external one on every call.
                if (StorageUtils.isExternalMounted() == false) {
                    Log.e("getDBAdapter", "not available external memory "+type);
                    adapters[type] = null;
                    return null;
                }

                if (adapter != null) {
                    if (adapter.isOpen()) {
                        adapter.close();
                    }
                    adapters[type] = null;
                    adapter = null;
                }
                // cache external
                adapter = adapterFactory.createExternalAdapter(appContext, type);
            }
            if (adapter != null) {
                adapters[type] = adapter;
            }
        }
        catch (Exception e) {
            // Any exception clears the slot and yields null.
            e.printStackTrace();
            adapters[type] = null;
            return null;
        }

        return adapter;
    }

    public void closeAdapter(int type) {
        if (Checks.isNotNull(adapters) == false) return;
        if (adapters[type] != null) {
            adapters[type].close();
            adapters[type] = null;
        }
    }

    public final void requestSave(int type, boolean includeBinary) {
        if (provider == null) return;
        Request request = provider.getSaveRequest(type, includeBinary);
        dispatch(request);
    }

    /**
     * Removes a pending request whose id equals type from dataQueue, or failing that from
     * networkQueue. A fresh non-forced load is dispatched only when neither queue held one.
     */
    public synchronized void requestRefresh(int type) {
        if (Checks.isNotNull(dataQueue) == false) return;
        if (dataQueue.removeById(type) == false) {
            if (Checks.isNotNull(networkQueue) == false) return;
            if (networkQueue.removeById(type) == false) {
                requestLoad(type, false);
            }
        }
    }

    public boolean isNotInitialized() {
        return (appContext == null);
    }
    /**
     * Order matters here. requestStop offers a wake-up item to dataQueue, so it runs before
     * dataQueue is set to null, and clearing instance lets getInstance build a new manager.
     */
    public void destroy() {
        clearQueues();
        stopExecutor();
        closeAll();
        worker.requestStop();
        worker = null;
        networkQueue = null;
        dataQueue = null;
        appContext = null;
        instance = null;
        adapterFactory = null;
    }

    /**
     * Works like requestRefresh but never issues a new load.
     */
    public synchronized void cancelRequest(int type) {
        if (Checks.isNotNull(dataQueue) == false) return;
        if (dataQueue.removeById(type) == false) {
            if (Checks.isNotNull(networkQueue) == false) return;
            networkQueue.removeById(type);
        }
    }

    public final void requestLoadAll() {
        if (provider == null) return;
        Request request = provider.getLoadAllRequest();
        dispatch(request);
    }

    /**
     * Drops every queued request of this type from both queues, then dispatches a save request
     * that includes binary data.
     */
    public synchronized void flushType(int type) {
        if (Checks.isNotNull(dataQueue) == false) return;
        dataQueue.removeByType(type);
        if (Checks.isNotNull(networkQueue) == false) return;
        networkQueue.removeByType(type);
        requestSave(type, true);
    }

    public final void stopExecutor() {
        if (requestExecutor != null) {
            requestExecutor.stopWorkers();
            requestExecutor = null;
        }
    }

    /**
     * Creates and caches an adapter from the factory when the slot is empty, which relies on
     * adapterFactory and appContext having been set by init.
     */
    public void ensureAdapter(int type) {
        if (adapters != null) {
            if (adapters[type] == null) {
                cacheAdapter(adapterFactory.createAdapter(appContext, type), type);
            }

            if (Checks.isNotNull(adapters[type])) return;
        }
    }
}
