package net.telrotia.sdk.core;

import android.content.Context;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.Scope;

public class SdkManager {

    private static SdkManager instance;

    WonCore session;

    private SdkManager(Context context) {
        session = new WonCore(context);
        session.start();
    }

    public static String getString(int id) {
        if (instance != null) {
            Context context = instance.session.getContext();
            if (context != null)
                return context.getString(id);
        }
        return null;
    }

    public static SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context);
        }
        return instance;
    }

    public void requestToken(Context context, String appId, String appSecret, String nonce, String signature, String callbackUrl,
                             Echo echo) {
        TokenRequest2 request2 = new TokenRequest2(appId, appSecret, nonce, signature, callbackUrl, echo);
        session.authUser(context, request2);
    }

    public void requestPay(Context context, String requestParams, String sdkParams, String signature, Echo echo) {
        ThreeFieldRequest request2 = new ThreeFieldRequest(requestParams, sdkParams, signature, echo);
        session.pay(context, request2);
    }

    public void requestBalance(Context context, String sdkParams, String signature, Echo echo) {
        PairRequest request2 = new PairRequest(sdkParams, signature, echo);
        session.getBalance(context, request2);
    }

    public void requestScopes(Context context, Echo echo, Scope[] scopes) {
        session.login(context, echo, scopes);
    }

    public void setAccessToken(String accessToken) {
        session.clientId = accessToken;
    }
}
