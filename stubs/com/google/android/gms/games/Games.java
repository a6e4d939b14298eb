// Stand-in for Google Play Games' Games: the signed-in account and player, sign-out and achievements.
package com.google.android.gms.games;

import android.util.Log;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final PlayersApi Players = new PlayersApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    private Games() {
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.getAccountName();
    }

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    public static final class PlayersApi {
        private PlayersApi() {
        }

        /** The player of the client's signed-in account (an id derived from its name), or null when not signed in. */
        public Player getCurrentPlayer(GoogleApiClient client) {
            String name = client.getAccountName();
            return name == null ? null
                    : new Player(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString());
        }
    }

    public static final class AchievementsApi {
        private AchievementsApi() {
        }

        public void unlock(GoogleApiClient client, String id) {
            Log.d("Games", "unlock " + id);
        }
    }
}
