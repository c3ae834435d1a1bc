package app.data;

import android.util.Log;

import java.util.ArrayList;

/**
 * 	현재 실행 중인 request 수행을 위한 session 관리
 *
 */
public class SessionPool {
    public int maxSize = 5;
    public final ArrayList<NetSession> sessions;

    /**
     * The pool starts full with maxSize fresh sessions.
     */
    public SessionPool(int maxSize) {
        this.maxSize = maxSize;
        sessions = new ArrayList<>();
        fillPool();
    }

    /**
     * Takes from the front, waiting while every session is taken. Returns null if the wait is
     * interrupted.
     */
    public NetSession acquire() {
        synchronized (sessions) {
            while(sessions.size() == 0) {
                try {
                    sessions.wait();
                } catch (InterruptedException e) {
                    Log.e("NwSessionPool", "poolArray can't wait~");
                    return null;
                }
            }
            return sessions.remove(0);
        }
    }

    /**
     * Appends without calling reset() and without checking duplicates or maxSize, and wakes one
     * waiting acquire.
     */
    public void release(NetSession session) {
        synchronized (sessions) {
            sessions.add(session);
            sessions.notify();
        }
    }

    public final void fillPool() {
        for (int i = 0; i < maxSize; i++) {
            NetSession session = new NetSession();
            sessions.add(session);
        }
    }
}
