package example;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.Runs.waitFor;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.google.protobuf.nano.MessageNano;
import com.lorrotor.androidplugin.UnityActivity;
import com.lorrotor.androidplugin.UnityChatPlugin;
import com.unity3d.player.UnityPlayer;

import net.telrotia.sdk.R;
import net.telrotia.sdk.SafeBrowserActivity;
import net.telrotia.sdk.WonAPI;
import net.telrotia.sdk.core.DialogActivity;

import ChatMessage.nano.Chatmessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Runs;

/** Plays Unity's part: boots the plug-in, calls a few entry points, prints what reached Unity. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        Application app = Runs.app(); // UnityApplication, the manifest's
        Robolectric.buildActivity(UnityActivity.class).setup(); // the game's activity
        Thread.sleep(500); // the wallet core thread starts its looper
        WonAPI.login_u3d(app, new String[]{"email"});
        // The wallet's sign-in page: the loading dialog, then the page, which redirects when done.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Robolectric.buildActivity(DialogActivity.class, next[0]).setup();
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        System.out.println("wallet page: " + next[0].getStringExtra("url"));
        WebView page = Robolectric.buildActivity(SafeBrowserActivity.class, next[0]).setup().get().findViewById(R.id.safe_webview);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "wonsdk://sdk.wallet.example/login?code=200&state=won_client_example&open_id=42&access_token=t0k3n&email=player@example.com");
        Runs.nextUnity("wonsdk_login");
        // The game shares a coordinate into a friend's chat.
        Chatmessage.message_content coord = new Chatmessage.message_content();
        coord.Type = 5;
        coord.Coord = new Chatmessage.coord_content();
        coord.Coord.coordX = 120;
        coord.Coord.coordY = 80;
        UnityChatPlugin.sendChatMessage(2, 1001, MessageNano.toByteArray(coord));
        for (String[] m : UnityPlayer.messages) {
            System.out.println("UnitySendMessage(" + m[0] + ", " + m[1] + ", " + m[2] + ")");
        }
    }
}
