/*
 * Static entry points that forward requests to the SdkManager obtained for the given context. Each
 * request has a form taking an Echo and a _u3d form that supplies a U3dEcho built with a fixed
 * name. init creates the private instance once, which sets the client id; later init calls are
 * ignored. login turns scope name strings into Scope constants before forwarding them.
 */
package net.telrotia.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.telrotia.sdk.core.SdkManager;
import net.telrotia.sdk.core.UserInfoFetcher;

/**
 * 入口类
 */
public final
class WonAPI {
    /**
     * Non-null once init has run; in this class it serves only to make later init calls do
     * nothing.
     */
    private static WonAPI sApi = null;

    private WonAPI(Context context, String clientId) {
        SdkManager.getInstance(context).setClientId(clientId);
    }

    public static void authUser(Context context, String transId, String openId, String desc, String mesh, String sign, Echo echo) {
        SdkManager.getInstance(context).requestAuthUser(context, transId, openId, desc, mesh, sign, echo);
    }

    public static void authUser_u3d(Context context, String transId, String openId, String desc, String mesh, String sign) {
        authUser(context, transId, openId, desc, mesh, sign, new U3dEcho("wonsdk_auth_user"));
    }

    public static void getBalance(Context context, String openId, String currency, Echo echo) {
        SdkManager.getInstance(context).requestBalance(context, openId, currency, echo);
    }

    public static void getBalance_u3d(Context context, String openId, String currency) {
        getBalance(context, openId, currency, new U3dEcho("wonsdk_get_balance"));
    }

    public static void getUserInfo(Context context, String accessToken, Echo echo) {
        UserInfoFetcher fetcher = new UserInfoFetcher(context, accessToken, echo);
        fetcher.start();
    }

    public static void getUserInfo(Context context, Echo echo) {
        getUserInfo(context, null, echo);
    }

    /**
     * Same effect as getUserInfo(context, null, echo), with a U3dEcho named for this request.
     */
    public static void getUserInfo_u3d(Context context) {
        UserInfoFetcher fetcher = new UserInfoFetcher(context, null, new U3dEcho("wonsdk_get_user_info"));
        fetcher.start();
    }

    public static void init(Context context, String clientId) {
        if (sApi == null) {
            sApi = new WonAPI(context, clientId);
        }
    }

    public static void login(Context context, Echo echo, String... scopeNames) {
        List<Scope> scopes = new ArrayList<>();
        // Each name is lower-cased before comparing, so it matches only a Scope whose getName
        // equals that lower-case form. Names matching no Scope are dropped without error, and a
        // repeated name is added again.
        for (String name : scopeNames) {
            String s = name.toLowerCase();
            if (Scope.PUBLIC_PROFILE.getName().equals(s)) {
                scopes.add(Scope.PUBLIC_PROFILE);
            } else if (Scope.EMAIL.getName().equals(s)) {
                scopes.add(Scope.EMAIL);
            } else if (Scope.PHONE.getName().equals(s)) {
                scopes.add(Scope.PHONE);
            } else if (Scope.KYC.getName().equals(s)) {
                scopes.add(Scope.KYC);
            } else if (Scope.TOKEN_COIN.getName().equals(s)) {
                scopes.add(Scope.TOKEN_COIN);
            } else if (Scope.WON.getName().equals(s)) {
                scopes.add(Scope.WON);
            } else if (Scope.BTC.getName().equals(s)) {
                scopes.add(Scope.BTC);
            } else {
                // ignore
            }
        }

        // Copies the list into an array in the same order, because requestScopes takes an array;
        // when no names matched, it receives an empty array.
        Scope[] scopeArray = new Scope[scopes.size()];
        for (int i = 0; i < scopeArray.length; i++) {
            scopeArray[i] = scopes.get(i);
        }
        SdkManager.getInstance(context).requestScopes(context, echo, scopeArray);
    }

    public static void login_u3d(Context context, String[] scopeNames) {
        // A null array would make the for-each loop in login throw NullPointerException; an empty
        // one produces a request with no scopes.
        if (scopeNames == null) {
            scopeNames = new String[0];
        }
        login(context, new U3dEcho("wonsdk_login"), scopeNames);
    }

    public static void pay(Context context, String orderId, String mesh, String sign, Echo echo) {
        SdkManager.getInstance(context).requestPay(context, orderId, mesh, sign, echo);
    }

    public static void pay_u3d(Context context, String orderId, String mesh, String sign) {
        pay(context, orderId, mesh, sign, new U3dEcho("wonsdk_pay"));
    }
}
