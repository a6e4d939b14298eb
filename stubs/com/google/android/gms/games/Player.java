// Stand-in for Google Play Games' Player: the signed-in player.
package com.google.android.gms.games;

public final class Player {
    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
