/*
 * Tests the Play Games achievements, leaderboards, players and requests calls on a Robolectric
 * client, then reads back what the client recorded: revealed achievements, step counts, best
 * scores and a log of load calls with their arguments. Each test builds its own client through
 * client(), which is signed in only when an account was added before connecting. Several result
 * statuses are often added together, so that one assert checks a whole group of calls.
 */
package com.app.play.games;

import static com.google.android.gms.games.internal.GamesClientImpl.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.internal.GamesClientImpl;
import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Play Games calls through the *Impl classes and the stand-in client.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesApiTest
{
	/**
	 * Adds a "com.google" account to the shadow AccountManager before connect(); the signed-in
	 * checks below show that the player's display name comes from this account.
	 */
	private static GoogleApiClient client(boolean signedIn)
	{
		if (signedIn)
		{
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
		}
		GoogleApiClient client = new GoogleApiClient(RuntimeEnvironment.getApplication(), () -> {}, result -> {});
		client.connect();
		return client;
	}

	/**
	 * Blocks on the pending result with await(), so every call completes on the test thread before
	 * its status is read.
	 */
	private static int status(PendingResult<?> result)
	{
		return result.await().getStatus().getStatusCode();
	}

	@Test
	public void achievementsShowRevealIncrementAndLoad()
	{
		GoogleApiClient client = client(true);
		AchievementsImpl achievements = new AchievementsImpl();
		assertEquals(ACTION_SHOW_ACHIEVEMENTS, achievements.getAchievementsIntent(client).getAction());
		// The three statuses are summed against 0; a negative step count (-3) is passed in and
		// kept unchanged in the step map checked below.
		assertEquals(0, status(achievements.a(client, "ach1")) + status(achievements.a(client, "ach2", -3)) + status(achievements.b(client)));
		GamesClientImpl games = client.getGamesClient();
		assertEquals(Collections.singleton("ach1"), games.getRevealedAchievements());
		assertEquals(Collections.singletonMap("ach2", -3), games.getAchievementSteps());
		// The load through b() is logged as a single "loadAchievements true" entry.
		assertEquals(Arrays.asList("loadAchievements true"), games.getLoadCalls());
	}

	@Test
	public void leaderboardsShowSubmitKeepingTheBestAndLoadWithTheCallersValues()
	{
		GoogleApiClient client = client(true);
		LeaderboardsImpl boards = new LeaderboardsImpl();
		assertEquals(ACTION_SHOW_LEADERBOARDS, boards.getAllLeaderboardsIntent(client).getAction());
		Intent one = boards.getLeaderboardIntent(client, "lb");
		// Given only an id, the leaderboard intent carries -1 for both collection and time span;
		// the four values are joined so one assert checks them all.
		assertEquals(ACTION_SHOW_LEADERBOARD + " lb -1 -1", one.getAction() + " " + one.getStringExtra(EXTRA_LEADERBOARD_ID) + " "
			+ one.getIntExtra(EXTRA_COLLECTION, 0) + " " + one.getIntExtra(EXTRA_TIME_SPAN, 0));
		// Scores 50 and then 20 go to the same board, followed by four different loads.
		assertEquals(0, status(boards.submitScoreImmediate(client, "lb", 50)) + status(boards.submitScoreImmediate(client, "lb", 20))
			+ status(boards.loadLeaderboards(client)) + status(boards.loadTopScores(client, "lb", 7))
			+ status(boards.loadPlayerCenteredScores(client, "lb", 0, 1, 25, true)) + status(boards.loadCurrentPlayerScore(client, "lb")));
		GamesClientImpl games = client.getGamesClient();
		// The best-score map keeps 50, the larger of the two, while the log below still records
		// both submissions with a null tag.
		assertEquals(Collections.singletonMap("lb", 50L), games.getBestScores());
		// loadTopScores(client, "lb", 7) is logged with 2, 0 and false filled in around the 7, and
		// loadCurrentPlayerScore appears as a player-centered load of one result with those same
		// filled-in values.
		assertEquals(Arrays.asList("submitScore lb 50 null", "submitScore lb 20 null", "loadLeaderboards true", "loadTopScores lb 2 0 7 false",
			"loadPlayerCenteredScores lb 0 1 25 true", "loadPlayerCenteredScores lb 2 0 1 false"), games.getLoadCalls());
	}

	@Test
	public void currentPlayerIsTheSignedInAccount()
	{
		assertEquals("ann@example.com", Games.Players.getCurrentPlayer(client(true)).getDisplayName());
	}

	@Test
	public void withoutSignInCallsCompleteWithSignInRequiredAndReachNothing()
	{
		GoogleApiClient client = client(false);
		AchievementsImpl achievements = new AchievementsImpl();
		LeaderboardsImpl boards = new LeaderboardsImpl();
		// Without sign-in the achievements load still returns a buffer, and it is empty.
		assertEquals(0, achievements.b(client).await().getAchievements().getCount());
		// All eight calls, achievements and leaderboards alike, complete with status 4.
		for (PendingResult<?> result : Arrays.asList(achievements.a(client, "ach1"), achievements.a(client, "ach2", 2), achievements.b(client),
			boards.submitScoreImmediate(client, "lb", 5), boards.loadLeaderboards(client), boards.loadTopScores(client, "lb", 5),
			boards.loadPlayerCenteredScores(client, "lb", 2, 0, 1, false), boards.loadCurrentPlayerScore(client, "lb")))
		{
			assertEquals(4, status(result));
		}
		GamesClientImpl games = client.getGamesClient();
		// The four records are joined into one string, so a single assert proves all of them
		// stayed empty.
		assertEquals("[] {} {} []", "" + games.getRevealedAchievements() + " " + games.getAchievementSteps() + " " + games.getBestScores() + " " + games.getLoadCalls());
		// With no signed-in account there is no current player, so the call returns null.
		assertNull(Games.Players.getCurrentPlayer(client));
	}

	@Test
	public void gameRequestsAreCopiedFromTheBundle()
	{
		RequestsImpl requests = new RequestsImpl();
		ArrayList<GameRequest> given = new ArrayList<GameRequest>(Arrays.asList(new GameRequest() {}, new GameRequest() {}));
		Bundle bundle = new Bundle();
		bundle.putSerializable("requests", given);
		// The list read from the "requests" key is equal to the stored list but is a separate
		// instance.
		ArrayList<GameRequest> got = requests.getGameRequestsFromBundle(bundle);
		assertEquals(given, got);
		assertNotSame(given, got);
		// A null bundle and a bundle without the key both give an empty list.
		assertTrue(requests.getGameRequestsFromBundle(null).isEmpty());
		assertTrue(requests.getGameRequestsFromBundle(new Bundle()).isEmpty());
	}
}
