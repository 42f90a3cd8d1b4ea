package com.app.play.games;

/**
 * Implements the quest interface a and declares no members of its own.
 */
public final class QuestsImpl implements com.google.android.gms.games.quest.a {
}
