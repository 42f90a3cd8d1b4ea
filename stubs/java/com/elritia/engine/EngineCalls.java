package com.elritia.engine;

/*
 * Inspection point of the native engine stand-in (stubs/native/americanfootball.c): the real engine
 * library cannot be had, and its stand-in records each call that reaches it.
 */
public final class EngineCalls {
    private EngineCalls() {
    }

    /** The calls recorded since the last take, one line each (name and arguments); clears them. */
    public static native String[] take();
}
