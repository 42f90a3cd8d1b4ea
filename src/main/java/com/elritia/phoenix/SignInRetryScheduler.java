package com.elritia.phoenix;

/**
 * Holds the sign-in retry back-off for the games services.
 */
final class SignInRetryScheduler
{
	/**
	 * The services whose sign-in is retried.
	 */
	private final GooglePlayGamesServices services;
	/**
	 * Number of retries made so far; the back-off grows with it.
	 */
	private int attempt = 0;

	/**
	 * Constructor.
	 * @param services_ The services whose sign-in is retried.
	 */
	SignInRetryScheduler(GooglePlayGamesServices services_)
	{
		services = services_;
	}

	/**
	 * Returns the back-off to its start.
	 */
	void reset()
	{
		// Sets the retry count back to zero, so the next back-off starts over from its first step.
		attempt = 0;
	}
}
