/*
 * Process-wide entry point that owns one WonCore session and forwards each request to it.
 * getInstance creates and starts the session on first use with the given context, and later calls
 * ignore their context. Request methods wrap their arguments and the caller's Echo into request
 * objects before handing them to the session.
 */
package net.telrotia.sdk.core;

import android.content.Context;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.Scope;

public class SdkManager {

    /**
     * Created lazily by getInstance; getString returns null until it exists.
     */
    private static SdkManager instance;

    WonCore session;

    private SdkManager(Context context) {
        session = new WonCore(context);
        session.start();
    }

    /**
     * Returns null when the SDK has not been created or the session has no context, and response
     * builders then leave msg out of their JSON.
     */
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

    public void requestAuthUser(Context context, String transId, String openId, String desc, String mesh, String sign,
                                Echo echo) {
        AuthUserRequest request = new AuthUserRequest(transId, openId, desc, mesh, sign, echo);
        session.authUser(context, request);
    }

    public void requestPay(Context context, String orderId, String mesh, String sign, Echo echo) {
        ThreeFieldRequest request = new ThreeFieldRequest(orderId, mesh, sign, echo);
        session.pay(context, request);
    }

    public void requestBalance(Context context, String openId, String currency, Echo echo) {
        PairRequest request = new PairRequest(openId, currency, echo);
        session.getBalance(context, request);
    }

    public void requestScopes(Context context, Echo echo, Scope[] scopes) {
        session.login(context, echo, scopes);
    }

    /**
     * WonEchoReceiver compares this value with the state of an incoming login result, so it must
     * be set before that result arrives.
     */
    public void setClientId(String clientId) {
        session.clientId = clientId;
    }
}
