/*
 * Fetches the current user's profile on a background thread and answers the given Echo on the
 * session's callback handler. The constructor resolves the access token, falling back to the one
 * stored for the session, and takes the first configured host. run posts the token to the user
 * endpoint, reads the reply, and answers with a 501 error JSON, a postEcho reply or a
 * UserInfoResponse. Once a connection is opened it is disconnected on every path.
 */
package net.telrotia.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.R;

import org.json.JSONObject;

public class UserInfoFetcher extends Thread {

    /**
     * Weak so a pending fetch does not hold an activity alive; run returns without any callback if
     * it was collected.
     */
    private WeakReference<Context> contextRef;
    private String host;
    private String accessToken;
    private Echo echo;

    public UserInfoFetcher(Context context, String accessToken, Echo echo) {
        this.contextRef = new WeakReference<>(context);
        // A null token means the one stored for the session is used; getInstance creates the SDK
        // if it does not exist yet.
        if (accessToken == null) {
            accessToken = CoreHandler.getToken(SdkManager.getInstance(context).session);
        }
        this.accessToken = accessToken;
        this.echo = echo;
        // Only the first entry of the host array is used.
        this.host = context.getResources().getStringArray(R.array.host)[0];
    }

    @Override
    public void run() {
        // Without a context or an Echo there is nobody to answer, so the thread quits before any
        // network call.
        Context context = contextRef.get();
        if (context == null)
            return;

        if (this.echo == null) return;

        // Results go through this handler so the Echo runs on the handler's thread rather than
        // this worker thread.
        Handler callbackHandler = SdkManager.getInstance(context).session.callbackHandler;
        HttpURLConnection conn = null;
        try {
            StringBuilder postDataBuilder = new StringBuilder();
            byte[] postData;
            int statusCode;

            // Form-encoded body: the token is appended as given, followed by a fixed sdk marker.
            postDataBuilder.append("access_token=").append(accessToken).append("&sdk=android_sdk");
            URL url = new URL(host + "/v1/user/me");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            OutputStream outputStream;
            postData = postDataBuilder.toString().getBytes("utf-8");
            outputStream = conn.getOutputStream();
            outputStream.write(postData);
            // getResponseCode sends the request and waits for the status; only 200 is read
            // further, and any other status gets postEcho.
            statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                StringBuilder response = new StringBuilder();
                Reader reader;
                // Reads in chunks of up to 100 chars until read returns -1 at end of stream.
                char[] buff = new char[100];
                int read;
                reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                do {
                    read = reader.read(buff);
                    if (read > 0) {
                        response.append(buff, 0, read);
                    }
                } while (read != -1);

                if (context != null) {
                    JSONObject json = new JSONObject(response.toString());
                    final String msg;
                    // A non-empty error field marks a failure, and error_description, when
                    // present, becomes msg.
                    String code = json.optString("error");
                    msg = json.optString("error_description", null);
                    if (!TextUtils.isEmpty(code)) {
                        // five-digit error codes starting with 101 are answered with code 501
                        if (code.length() == 5 && code.startsWith("101")) {
                            // Example: error "10123" matches and posts code "501" with the quoted
                            // description, while "1012" or "20123" fall to postEcho.
                            callbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Here code is a JSON string, unlike the numeric code in the
                                    // other responses.
                                    echo.echo(String.format("{\"code\":\"501\",\"msg\":%s}", JSONObject.quote(msg)));
                                }
                            });
                        } else {
                            SdkManager.getInstance(context).session.callbackHandler.postEcho(echo);
                        }
                    } else {
                        // The user id comes from open_id, then uid, then id, whichever is present
                        // first; the nick name from nick_name, then name.
                        String open_id = json.optString("open_id", null);
                        if (open_id == null) {
                            open_id = json.optString("uid", null);
                        }

                        if (open_id == null) {
                            open_id = json.optString("id", null);
                        }
                        String nick_name = json.optString("nick_name", null);
                        if (nick_name == null) {
                            nick_name = json.optString("name", null);
                        }
                        // statusCode is 200 on this path, so the response keeps 200 and includes
                        // the profile fields; with no error_description, msg is null and the
                        // localized authorized text is used.
                        final UserInfoResponse userInfo = new UserInfoResponse(echo, statusCode, msg,
                                json.optString("avatar", null),
                                nick_name,
                                open_id,
                                json.optString("email", null),
                                json.optString("phone", null),
                                json.optString("kyc", null),
                                json.optString("token_coin", null),
                                json.optString("btc", null),
                                json.optString("won", null));
                        SdkManager.getInstance(context).session.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Exceptions thrown by the caller's Echo are caught and printed so
                                // they do not escape the handler's Runnable.
                                try {
                                    if (echo != null)
                                        echo.echo(userInfo.json);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } else {
                if (context != null)
                    SdkManager.getInstance(context).session.callbackHandler.postEcho(echo);

            }
        } catch (Exception e) {
            // Any exception, such as an I/O failure or a body that is not JSON, answers the Echo
            // through postEcho.
            if (context != null)
                SdkManager.getInstance(context).session.callbackHandler.postEcho(echo);
            e.printStackTrace();
        } finally {
            // Runs on every path once the connection has been opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
