package net.telrotia.sdk;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the result to Unity: the JSON goes to the game object's method named here.
 */
public class U3dEcho implements Echo {
    private static final String GAME_OBJECT = "WonSDK";

    private final String method;

    public U3dEcho(String method) {
        this.method = method;
    }

    @Override
    public void echo(String jsonResp) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, jsonResp == null ? "" : jsonResp);
    }
}
