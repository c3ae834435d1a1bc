/*
 * Hands out fixed-size slices of one direct ByteBuffer to threads and takes them back. The
 * constructor carves the whole block up front. acquire blocks until a slice is free and clears it,
 * and release returns a slice and wakes waiting threads. All access to the free list goes through
 * a lock on pool.
 */
package app.data;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BufferPool {
    public final ArrayList<ByteBuffer> pool;
    public int size;
    public int bufferSize;

    public BufferPool(int size, int bufferSize) {
        this.size = 5;
        this.bufferSize = 0x2000;
        this.size = size;
        this.bufferSize = bufferSize;
        this.pool = new ArrayList<ByteBuffer>();
        allocate();
    }

    public ByteBuffer acquire() {
        synchronized (pool) {
            // 반환된 버퍼가 생길 때까지 대기
            while (pool.size() == 0) {
                try {
                    pool.wait();
                } catch (InterruptedException e) {
                    Log.e("BufferPool", "poolArray can't wait~");
                    // An interrupt ends the wait with null, so callers must check the result.
                    return null;
                }
            }
            ByteBuffer result = pool.remove(0);
            ((Buffer) result).clear();
            return result;
        }
    }

    public void release(ByteBuffer instance) {
        synchronized (pool) {
            pool.add(instance);
            pool.notifyAll();
        }
    }

    public final void allocate() {
        // One block of size * bufferSize bytes. Each step narrows limit to the next boundary,
        // slices from the current position and then advances position. For example, 3 * 8192 gives
        // slices starting at 0, 8192 and 16384, each 8192 bytes long and sharing the block's
        // memory.
        ByteBuffer allocated = ByteBuffer.allocateDirect(size * bufferSize);
        final int bufferSize = this.bufferSize;
        int pos = 0;

        for (int i = 0; i < size; ++i) {
            pos+=bufferSize;
            ((Buffer) allocated).limit(pos);
            ByteBuffer segment = allocated.slice();
            pool.add(segment);
            ((Buffer) allocated).position(pos);
        }
    }
}
