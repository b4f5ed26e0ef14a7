// Stand-in for Google Play Games (a sign-in service of Play services on the device): the player a
// run gives with setPlayer is the one a connection signs in; without one, sign-in fails.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
    private static Player player;

    /** The device's Play Games player; a null id: none. */
    public static void setPlayer(String playerId, String displayName) {
        player = playerId == null ? null : new Player(playerId, displayName);
    }

    public static boolean hasPlayer() {
        return player != null;
    }

    public static class Players {
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return getCurrentPlayer(client).playerId;
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            if (!client.isConnected() || player == null) {
                throw new IllegalStateException("GoogleApiClient is not connected");
            }
            return player;
        }
    }

    public static class Player {
        private final String playerId;
        private final String displayName;

        Player(String playerId, String displayName) {
            this.playerId = playerId;
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
