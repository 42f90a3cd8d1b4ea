/*
 * Copies the game requests stored under the "requests" key of a Bundle into a new list.
 */
package com.app.play.games;

import android.os.Bundle;

import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.Requests;

import java.util.ArrayList;

public final class RequestsImpl implements Requests {
    @Override
    public final ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle) {
        // A null bundle or one without the key yields an empty list rather than null.
        if (bundle == null || !bundle.containsKey("requests")) {
            return new ArrayList<GameRequest>();
        } else {
            ArrayList storedRequests = (ArrayList) bundle.get("requests");
            ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
            int size = storedRequests.size();
            for (int i = 0; i < size; i++) {
                // Each element is cast to GameRequest; an element of another type throws
                // ClassCastException.
                requests.add((GameRequest) storedRequests.get(i));
            }
            return requests;
        }
    }
}
