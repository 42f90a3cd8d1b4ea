package com.app.play.leaderboards;

/**
 * One leaderboard.
 */
public interface Leaderboard {
}
