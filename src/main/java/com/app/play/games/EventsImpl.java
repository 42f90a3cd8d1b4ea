package com.app.play.games;

/**
 * Implements the event interface a and declares no members of its own.
 */
public final class EventsImpl implements com.google.android.gms.games.event.a {
}
