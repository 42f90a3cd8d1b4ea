package com.app.play.games;

/**
 * Implements the multiplayer interface a and declares no members of its own.
 */
public final class MultiplayerImpl implements com.google.android.gms.games.multiplayer.a {
}
