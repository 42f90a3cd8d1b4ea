/* Stand-in for the game services library's games client: the services cannot be had here.
   It keeps what each operation gives it (revealed achievements, steps, best scores, the loads
   and submissions asked for) and completes the operation with a SUCCESS status. */
package com.google.android.gms.games.internal;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.a;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GamesClientImpl implements a.c {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_COLLECTION = "collection";
    public static final String EXTRA_TIME_SPAN = "timeSpan";

    private final GoogleApiClient client;
    private final Set<String> revealedAchievements = new LinkedHashSet<>();
    private final Map<String, Integer> achievementSteps = new HashMap<>();
    private final Map<String, Long> bestScores = new HashMap<>();
    /** One line per load or score submission asked for: its name and arguments. */
    private final List<String> loadCalls = new ArrayList<>();

    public GamesClientImpl(GoogleApiClient client) {
        this.client = client;
    }

    /** Reveals an achievement. */
    public void a(Games.BaseGamesApiMethodImpl operation, String achievementId) {
        revealedAchievements.add(achievementId);
        succeed(operation);
    }

    /** Adds steps to an achievement, as given. */
    public void a(Games.BaseGamesApiMethodImpl operation, String achievementId, int steps) {
        // Steps add up without cap or unlock. The library caps an incremental achievement at its
        // total steps and unlocks it there.
        achievementSteps.merge(achievementId, steps, Integer::sum);
        succeed(operation);
    }

    /** Loads the achievements. */
    public void b(Games.BaseGamesApiMethodImpl operation, boolean forceReload) {
        loadCalls.add("loadAchievements " + forceReload);
        succeed(operation);
    }

    /** Loads the leaderboards. */
    public void a(Games.BaseGamesApiMethodImpl operation, boolean forceReload) {
        loadCalls.add("loadLeaderboards " + forceReload);
        succeed(operation);
    }

    /** Loads a leaderboard's top scores. */
    public void a(Games.BaseGamesApiMethodImpl operation, String leaderboardId, int collection, int timeSpan,
            int maxResults, boolean forceReload) {
        loadCalls.add("loadTopScores " + leaderboardId + " " + collection + " " + timeSpan + " " + maxResults
                + " " + forceReload);
        succeed(operation);
    }

    /** Loads the scores around the player's. */
    public void b(Games.BaseGamesApiMethodImpl operation, String leaderboardId, int collection, int timeSpan,
            int maxResults, boolean forceReload) {
        loadCalls.add("loadPlayerCenteredScores " + leaderboardId + " " + collection + " " + timeSpan + " "
                + maxResults + " " + forceReload);
        succeed(operation);
    }

    /** Submits a score; the leaderboard keeps the highest. */
    public void a(Games.BaseGamesApiMethodImpl operation, String leaderboardId, long score, String tag) {
        bestScores.merge(leaderboardId, score, Math::max);
        loadCalls.add("submitScore " + leaderboardId + " " + score + " " + tag);
        succeed(operation);
    }

    /** The signed-in player, or null when no one is signed in. */
    public Player p() {
        String accountName = client.getAccountName();
        return accountName == null ? null : new AccountPlayer(accountName);
    }

    /** The all-leaderboards screen. */
    public Intent q() {
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }

    /** The achievements screen. */
    public Intent r() {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    /** One leaderboard's screen. */
    public Intent a(String leaderboardId, int collection, int timeSpan) {
        return new Intent(ACTION_SHOW_LEADERBOARD)
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
                .putExtra(EXTRA_COLLECTION, collection)
                .putExtra(EXTRA_TIME_SPAN, timeSpan);
    }

    public Set<String> getRevealedAchievements() {
        return revealedAchievements;
    }

    public Map<String, Integer> getAchievementSteps() {
        return achievementSteps;
    }

    public Map<String, Long> getBestScores() {
        return bestScores;
    }

    public List<String> getLoadCalls() {
        return loadCalls;
    }

    private static void succeed(Games.BaseGamesApiMethodImpl operation) {
        operation.complete(new Status(ConnectionResult.SUCCESS));
    }

    /** The player of a signed-in account: named by the account, with an id derived from it. */
    private static final class AccountPlayer implements Player {
        private final String accountName;

        AccountPlayer(String accountName) {
            this.accountName = accountName;
        }

        @Override
        public String getDisplayName() {
            return accountName;
        }

        @Override
        public String getPlayerId() {
            // A version 3 (MD5) name-based UUID of the account name, so an account always maps to
            // the same id. The library's player ids are not derived from the account name.
            return UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8)).toString();
        }
    }
}
