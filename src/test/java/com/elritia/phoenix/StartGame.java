package com.elritia.phoenix;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the game as the host would, plays the GL thread's first surface (1280x720) and
 * a few frames, and prints what reached the engine. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void play()
	{
		Game.start();
		Game.frames(3);
		List<String> calls = Game.calls();
		System.out.println("What reached the engine:");
		for (String call : calls)
		{
			System.out.println("  " + call);
		}
		// The first surface is 1280x720, and three frames must give exactly three updates.
		assertTrue(calls.contains("nativeStart 1280 720"));
		assertTrue(Collections.frequency(calls, "nativeUpdate") == 3);
	}
}
