package com.app.play.games;

/**
 * Implements the realtime interface a and declares no members of its own.
 */
public final class RealTimeImpl implements com.google.android.gms.games.multiplayer.realtime.a {
}
