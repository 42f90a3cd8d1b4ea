package com.app.play.games;

/**
 * Implements the games interface b and declares no members of its own.
 */
public final class GamesImpl implements com.google.android.gms.games.b {
}
