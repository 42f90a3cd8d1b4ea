/* Stand-in for the game services library's PendingResult: the services cannot be had here. An
   operation runs synchronously, so its result is set before the client hands it back. */
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    private R result;

    /** Runs the operation against the client; the client completes it. */
    protected abstract void a(a.c client);

    /** Makes the result for a status. */
    public abstract R a(Status status);

    /** Completes the operation with the result made for the status. */
    public final void complete(Status status) {
        result = a(status);
    }

    public R await() {
        // Never blocks and is null until completed, unlike the library's await.
        return result;
    }
}
