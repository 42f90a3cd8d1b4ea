package com.app.play.games;

/**
 * Implements the stats interface a and declares no members of its own.
 */
public final class StatsImpl implements com.google.android.gms.games.stats.a {
}
