package net.telrotia.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.R;
import net.telrotia.sdk.SafeBrowserActivity;

public class CoreHandler extends Handler {

    private String baseUrl;
    /**
     * Shared by every instance; null means either not loaded yet or cleared by saveToken.
     */
    private static String token;
    /**
     * Set by QUIT; from then on handleMessage ignores every message.
     */
    private boolean quitting = false;
    /**
     * Uptime in milliseconds at construction or at the most recent TICK message.
     */
    private long lastTickTime;
    /**
     * Callback of the request now being shown; null when idle. The delayed runnables compare
     * against it to detect a request that was cleared or replaced before they ran.
     */
    Echo pendingEcho;
    WeakReference<WonCore> coreRef;
    WeakReference<Context> contextRef;

    /**
     * Copies one query parameter from uri into builder if it is present, using "?" before the
     * first one and "&" after that, and returns the updated count. For example, index 0 and
     * scope=x append "?scope=x" and return 1, while a missing key leaves both the builder and the
     * index unchanged. The value from getQueryParameter is decoded and is appended as is.
     */
    private int appendParam(StringBuilder builder, Uri uri, String key, int index) {
        String value = uri.getQueryParameter(key);
        if (value != null) {
            builder.append(index == 0 ? "?" : "&");
            builder.append(key);
            builder.append("=");
            builder.append(value);
            index++;
        }
        return index;
    }

    public CoreHandler(Context context, WonCore core) {
        // Only the first entry of the host array is used; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        String[] uris = context.getResources().getStringArray(R.array.host);
        baseUrl = uris[0];
        
        coreRef = new WeakReference<>(core);
        contextRef = new WeakReference<>(context);
        lastTickTime = SystemClock.uptimeMillis();
        
        // Called only to warm the static token cache; the result is discarded.
        getToken(coreRef.get());
    }

    /**
     * Loads the token lazily. It returns null if the core or its context is gone. Once a non-null
     * token is cached it is never read from preferences again, while a missing stored token leaves
     * the cache null and preferences are read again on the next call.
     */
    static String getToken(WonCore core) {
        if (core == null) {
            return null;
        }
        Context context = core.getContext();
        if (context == null) {
            return null;
        }
        
        if (token == null) {
            SharedPreferences sp = context.getSharedPreferences(core.clientId, Context
                    .MODE_PRIVATE);
            token = sp.getString("token", null);
        }
        return token;
    }

    /**
     * Updates the cache first and then preferences; null removes the key. apply() writes
     * asynchronously, so a read of the preferences right away may still see the old value, but
     * getToken returns the cache. It returns null without changing anything when the context is
     * gone.
     */
    static String saveToken(WonCore core, String token) {
        Context context = core.getContext();
        if (context == null) {
            return null;
        }
        CoreHandler.token = token;
        SharedPreferences sp = context.getSharedPreferences(core.clientId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (CoreHandler.token == null) {
            editor.remove("token");
        } else {
            editor.putString("token", CoreHandler.token);
        }
        editor.apply();

        return CoreHandler.token;
    }

    /**
     * If no request is open, this one claims pendingEcho and chooses a path. With the app
     * installed it launches the deep link, otherwise with a network it opens the web URL in
     * SafeBrowserActivity, and otherwise it shows the no-network dialog. If a request is already
     * open, the new caller is answered at once instead.
     */
    private void openAuthPage(final Context context, WonCore core, EchoHolder holder, final String woln, final String web, String message) {
        if (pendingEcho == null) {
            pendingEcho = holder.echo;

            if (SdkUtils.hasAppInstalled(context)) {
                core.dialogHandler.requestLoading(message);

                final Echo echo = pendingEcho;
                // The 500 ms delay lets the loading dialog appear first. The runnable runs on the
                // main looper, not on this worker thread.
                core.dialogHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Abandons the launch if RECOVER, QUIT or another request cleared or
                        // replaced the open callback during the delay.
                        if ((pendingEcho == null) || (pendingEcho != echo)) {
                            return;
                        }

                        Uri uri = Uri.parse(woln);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        try {
                            // Failures such as ActivityNotFoundException are only logged, and
                            // pendingEcho stays set until a matching RECOVER arrives.
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500 /* loading dialog delay time */);

            } else if (SdkUtils.isNetworkAvailable(context)) {
                core.dialogHandler.requestLoading(message);

                final Echo echo = pendingEcho;
                core.dialogHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((pendingEcho == null) || (pendingEcho != echo)) {
                            return;
                        }

                        WonCore ref = coreRef.get();
                        if (ref == null) {
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Explicit component in this app's package, so the web URL always opens in
                        // the SDK's own browser activity rather than an external one.
                        intent.setClassName(context.getApplicationContext(), SafeBrowserActivity.class.getName());
                        intent.putExtra("url", web);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500 /* loading dialog delay time */);

            } else {
                // The dialog keeps the callback and calls it with null when dismissed. Clearing
                // pendingEcho right away lets the next request proceed.
                core.dialogHandler.requestNoNetwork(pendingEcho);
                pendingEcho = null;
            }

        } else {
            // Busy path: a response carrying only the new caller's callback is marked by deliver
            // and posted back.
            ResponseBase resp = new ResponseBase(holder.echo);
            core.callbackHandler.deliver(context, resp);
        }
    }

    /**
     * Same slot rules and delay as openAuthPage, but with a network available it always opens the
     * web URL in SafeBrowserActivity and never checks for the installed app.
     */
    private void openPayPage(final Context context, WonCore core, EchoHolder holder, final String woln, final String web, String message) {
        if (pendingEcho == null) {
            pendingEcho = holder.echo;

            if (SdkUtils.isNetworkAvailable(context)) {
                core.dialogHandler.requestLoading(message);

                final Echo echo = pendingEcho;
                core.dialogHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((pendingEcho == null) || (pendingEcho != echo)) {
                            return;
                        }

                        WonCore ref = coreRef.get();
                        if (ref == null) {
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClassName(context.getApplicationContext(), SafeBrowserActivity.class.getName());
                        intent.putExtra("url", web);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500 /* loading dialog delay time */);

            } else {
                core.dialogHandler.requestNoNetwork(pendingEcho);
                pendingEcho = null;
            }

        } else {
            ResponseBase resp = new ResponseBase(holder.echo);
            core.callbackHandler.deliver(context, resp);
        }
    }

    public void recover(Echo echo) {
        // Posted to this worker looper so that pendingEcho is cleared on the same thread that
        // handles requests.
        Message.obtain(this, ActionType.RECOVER.code, echo).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (quitting) {
            return;
        }

        // A lost context turns any message into QUIT, so the worker shuts down instead of handling
        // the request.
        Context context = contextRef.get();
        if (context == null) {
            msg.what = ActionType.QUIT.code;
        }
        
        WonCore core = coreRef.get();
        // Ignores the message if the core is gone or has already been detached by QUIT.
        if (core == null) {
            return;
        } else {
            if (core.handler == null) {
                return;
            }
        }
        
        // LOGIN: builds the authorize URL, with state and nonce_str both set to the client id. The
        // scope string is appended without encoding.
        if (msg.what == ActionType.LOGIN.code) {
            ScopeRequest req = (ScopeRequest) msg.obj;

            StringBuilder builder = new StringBuilder();
            builder.append(baseUrl);
            builder.append("/v1/oauth2/authorize?");
            builder.append("scope=").append(SdkUtils.scopesToString(req.scopes));
            builder.append("&client_id=").append(core.clientId);
            builder.append("&sdk=android_sdk");
            builder.append("&state=").append(core.clientId);
            builder.append("&nonce_str=").append(core.clientId);
            builder.append("&response_type=token");

            // append redirect_uri
            builder.append("&redirect_uri=").append(URLEncoder.encode(ActionType.LOGIN.url));
            
            String web = builder.toString();
            Uri uri = Uri.parse(web);
            
            String lastSegment = uri.getLastPathSegment();
            builder = new StringBuilder();
            builder.append("won://www.telrotia.net");
            if ("authorize".equals(lastSegment)) {
                builder.append("/authorize");

                // append scope
                int i = appendParam(builder, uri, "scope", 0);
                // append client_id
                appendParam(builder, uri, "client_id", i);
            }
            String woln = builder.toString();
            
            openAuthPage(context, core, req, woln, web, context.getString(R.string.wonsdk_authorizing));
            
        } else if (msg.what == ActionType.PAY.code) {
            // PAY: the deep link and the web URL carry the same order id, mesh and sign, with the
            // order id named tx_id on the web side. Only redirect_uri is encoded.
            ThreeFieldRequest req = (ThreeFieldRequest) msg.obj;

            StringBuilder builder = new StringBuilder();
            builder.append("won://www.telrotia.net");
            builder.append("/pay?order_id=").append(req.orderId);
            builder.append("&client_id=").append(core.clientId);
            builder.append("&mesh=").append(req.mesh);
            builder.append("&sign=").append(req.sign);
            builder.append("&redirect_uri=").append(URLEncoder.encode(ActionType.PAY.url));

            String woln = builder.toString();

            // 构造支付链接
            builder = new StringBuilder();
            builder.append(baseUrl);
            builder.append("/v1/payments/payment2?");
            builder.append("tx_id=").append(req.orderId);
            builder.append("&client_id=").append(core.clientId);
            builder.append("&mesh=").append(req.mesh);
            builder.append("&sign=").append(req.sign);

            // append redirect_uri
            builder.append("&redirect_uri=").append(URLEncoder.encode(ActionType.PAY.url));

            String web = builder.toString();
            openPayPage(context, core, req, woln, web, context.getString(R.string.wonsdk_paying));

        } else if (msg.what == ActionType.GET_BALANCE.code) {
            // GET_BALANCE: the open id is sent as open_id in the link and as app_uid on the web
            // side. It goes through openAuthPage, so the installed app is preferred.
            PairRequest req = (PairRequest) msg.obj;

            // 构造自定义 scheme
            StringBuilder builder = new StringBuilder();
            builder.append("won://www.telrotia.net");
            builder.append("/getbalance?open_id=").append(req.openId);
            builder.append("&currency=").append(req.currency);
            builder.append("&client_id=").append(core.clientId);
            // append redirect_uri
            builder.append("&redirect_uri=").append(URLEncoder.encode(ActionType.GET_BALANCE.url));

            String woln = builder.toString();

            builder = new StringBuilder();
            builder.append(baseUrl);
            builder.append("/v1/payments/funds?");
            builder.append("app_uid=").append(req.openId);
            builder.append("&currency=").append(req.currency);
            builder.append("&client_id=").append(core.clientId);
            // append redirect_uri
            builder.append("&redirect_uri=").append(URLEncoder.encode(ActionType.GET_BALANCE.url));
            String web = builder.toString();

            openAuthPage(context, core, req, woln, web, context.getString(R.string.wonsdk_balance_querying));


        } else if (msg.what == ActionType.AUTH_USER.code) {
            AuthUserRequest req = (AuthUserRequest) msg.obj;

            // 构造自定义 scheme
            StringBuilder builder = new StringBuilder();
            builder.append("won://www.telrotia.net");
            builder.append("/authuser?trans_id=").append(req.transId);
            builder.append("&open_id=").append(req.openId);
            // desc is free text and is URL-encoded in both URLs; the other fields are appended
            // raw.
            builder.append("&desc=").append(URLEncoder.encode(req.desc));
            builder.append("&client_id=").append(core.clientId);
            builder.append("&mesh=").append(req.mesh);
            builder.append("&sign=").append(req.sign);

            // append redirect_uri
            builder.append("&redirect_uri=").append(URLEncoder.encode(ActionType.AUTH_USER.url));
            String woln = builder.toString();

            builder = new StringBuilder();
            builder.append(baseUrl);
            builder.append("/v1/payments/security_check?");
            builder.append("trans_id=").append(req.transId);
            builder.append("&app_uid=").append(req.openId);
            builder.append("&desc=").append(URLEncoder.encode(req.desc));
            builder.append("&client_id=").append(core.clientId);
            builder.append("&mesh=").append(req.mesh);
            builder.append("&sign=").append(req.sign);
            // append redirect_uri
            builder.append("&redirect_uri=").append(URLEncoder.encode(ActionType.AUTH_USER.url));
            String web = builder.toString();
            openAuthPage(context, core, req, woln, web, context.getString(R.string.wonsdk_user_authing));


        } else if (msg.what == ActionType.RECOVER.code) {
            // Clears the slot only when it holds the same callback object, so a late RECOVER for
            // an older request leaves the current one open.
            if (pendingEcho == msg.obj) {
                pendingEcho = null;
            }
        } else if (msg.what == ActionType.QUIT.code) {
            // Set first so that messages still queued behind QUIT are dropped.
            quitting = true;
            if (pendingEcho != null && core != null) {
                core.dialogHandler.hideDialog();
            }
            // Ends Looper.loop in WonCore.run, which then logs and lets the thread finish.
            Looper.myLooper().quit();
            // Detaching makes the WonCore request methods stop posting to this dead looper.
            core.handler = null;
            return;
        } else if (msg.what == ActionType.TICK.code) {
            lastTickTime = SystemClock.uptimeMillis();
        }
    }
}
