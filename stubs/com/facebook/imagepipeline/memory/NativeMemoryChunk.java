/*
 * Stand-in for Fresco 0.14.1's NativeMemoryChunk, whose bytes live in native memory managed by the
 * Android library libimagepipeline.so, which this machine cannot load: the class failed to load,
 * so every image fetch stopped on Fresco's fetch thread. The same fixed-size chunk held in a Java
 * array; it replaces the AAR's class in target/classes. Only the members Fresco calls.
 */
package com.facebook.imagepipeline.memory;

import java.io.Closeable;

public class NativeMemoryChunk implements Closeable {

    private final byte[] mBytes;
    private boolean mClosed;

    public NativeMemoryChunk(int size) {
        mBytes = new byte[size];
    }

    @Override
    public synchronized void close() {
        mClosed = true;
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    public int getSize() {
        return mBytes.length;
    }

    /** Writes as many of the count bytes as fit from offset on; returns how many. */
    public synchronized int write(int offset, byte[] from, int fromOffset, int count) {
        int n = fit(offset, count);
        System.arraycopy(from, fromOffset, mBytes, offset, n);
        return n;
    }

    /** Reads as many of the count bytes as there are from offset on; returns how many. */
    public synchronized int read(int offset, byte[] to, int toOffset, int count) {
        int n = fit(offset, count);
        System.arraycopy(mBytes, offset, to, toOffset, n);
        return n;
    }

    public synchronized byte read(int offset) {
        fit(offset, 1);
        return mBytes[offset];
    }

    /** Copies count bytes from offset on into the other chunk at otherOffset. */
    public synchronized void copy(int offset, NativeMemoryChunk other, int otherOffset, int count) {
        other.write(otherOffset, mBytes, offset, fit(offset, count));
    }

    private int fit(int offset, int count) {
        if (mClosed) {
            throw new IllegalStateException("closed");
        }
        return Math.max(0, Math.min(count, mBytes.length - offset));
    }
}
