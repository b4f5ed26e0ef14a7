/*
 * Receives result URLs through broadcasts and turns them into responses for the pending Echo.
 * onReceive reads the url extra, drops a login result whose state differs from the client id, and
 * passes the rest to handleUri. handleUri parses code and msg, picks a response type by comparing
 * scheme, host and path with the ActionType urls, hides the loading dialog, and posts the response
 * through the session's callback handler.
 */
package net.telrotia.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.telrotia.sdk.Echo;

public class WonEchoReceiver extends BroadcastReceiver {

    private void handleUri(Context context, Uri uri) {
        String msg = uri.getQueryParameter("msg");
        // The query string is left out, so the comparison with ActionType urls holds for any
        // parameters.
        String url = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
        // code wins over error when both are present; a missing, empty or non-numeric value leaves
        // code at 0, which the responses treat as success. Example: code=404 gives 404, while
        // error=abc alone gives 0.
        String codeStr = uri.getQueryParameter("code");
        if (codeStr == null) {
            codeStr = uri.getQueryParameter("error");
        }
        int code = 0;
        if (codeStr != null && !codeStr.equals("")) {
            try {
                code = Integer.valueOf(codeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        SdkManager manager = SdkManager.getInstance(context);
        Echo echo = null;
        if (manager == null || manager.session == null || manager.session.handler == null)
            echo = null;
        else
            echo = manager.session.handler.pendingEcho;
        // Without a pending Echo there is nobody to answer, so the result is dropped.
        if (echo == null) {
            return;
        }

        ResponseBase response = null;
        if (url.equals(ActionType.LOGIN.url)) {
            String acctStr = uri.getQueryParameter("open_id");
            if (acctStr == null) {
                acctStr = uri.getQueryParameter("uid");
            }
            String nickName = uri.getQueryParameter("nick_name");
            if (nickName == null) {
                nickName = uri.getQueryParameter("name");
            }
            // The access_token parameter goes through CoreHandler.saveToken, and its return value
            // becomes the token field of the login JSON.
            response = new LoginResponse(echo, code, msg,
                    uri.getQueryParameter("avatar"), nickName, acctStr, uri.getQueryParameter("email"),
                    uri.getQueryParameter("phone"), uri.getQueryParameter("kyc"),
                    uri.getQueryParameter("token_coin"), uri.getQueryParameter("btc"), uri.getQueryParameter("won"),
                    CoreHandler.saveToken(manager.session, uri.getQueryParameter("access_token")));
            // Each recognized result hides the loading dialog before the response is posted.
            manager.session.dialogHandler.hideDialog();
        } else if (url.equals(ActionType.PAY.url)) {
            // The tx_id parameter is reported as order, and sig as sign.
            response = new PayResponse(echo, code, msg,
                    uri.getQueryParameter("tx_id"), uri.getQueryParameter("mesh"), uri.getQueryParameter("sig"));
            manager.session.dialogHandler.hideDialog();
        } else if (url.equals(ActionType.GET_BALANCE.url)) {
            response = new BalanceResponse(echo, code, msg,
                    uri.getQueryParameter("mesh"), uri.getQueryParameter("sig"));
            manager.session.dialogHandler.hideDialog();
        } else if (url.equals(ActionType.AUTH_USER.url)) {
            response = new AuthUserResponse(echo, code, msg,
                    uri.getQueryParameter("trans_id"), uri.getQueryParameter("mesh"), uri.getQueryParameter("sig"));
            manager.session.dialogHandler.hideDialog();
        }

        manager.session.callbackHandler.postResult(response);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkManager sdkInstance = SdkManager.getInstance(context);
        if (sdkInstance == null) return;

        // Broadcasts without a url extra are ignored.
        String urlStr = intent.getStringExtra("url");
        if (urlStr == null) {
            return;
        }
        Uri uri = Uri.parse(urlStr);
        // The value checked against the client id comes from nonce_str, or from state when
        // nonce_str is absent.
        String nonce = uri.getQueryParameter("nonce_str");
        if (nonce == null) nonce = uri.getQueryParameter("state");
        // A login result must carry back the state its request sent, the client id.
        if (urlStr.startsWith(ActionType.LOGIN.url) && !sdkInstance.session.clientId.equals(nonce)) return;
        handleUri(context, uri);
    }
}
