/*
 * A worker thread that owns a CoreHandler on its own looper. The public request methods post
 * messages to it, but the handler exists only after run() creates it, so calls made before then or
 * after QUIT are dropped without a reply. The constructor runs on the caller's thread and sets up
 * the main-looper dialog handler and the callback handler. It also registers a broadcast receiver
 * for the two URL actions.
 */
package net.telrotia.sdk.core;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.Scope;

public class WonCore extends Thread {

    private WeakReference<Context> contextRef;
    /**
     * Written by run() and by QUIT on the worker thread and read from caller threads. Each method
     * copies it to a local so that the null check and the send use the same instance.
     */
    volatile CoreHandler handler;
    DialogHandler dialogHandler;
    EchoHandler callbackHandler;
    WonEchoReceiver receiver;
    String clientId;

    public WonCore(Context context) {
        super.setName("Won Core");
        contextRef = new WeakReference<>(context);
        dialogHandler = new DialogHandler(context, this);
        // The no-argument Handler constructor binds to the current thread's looper, so WonCore
        // must be built on a thread that has one, such as the main thread.
        callbackHandler = new EchoHandler();
        receiver = new WonEchoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionType.URL_ACTION2.url);
        intentFilter.addAction(ActionType.URL_ACTION.url);
        context.registerReceiver(receiver, intentFilter);
    }

    public Context getContext() {
        return contextRef.get();
    }

    public void login(Context context, Echo echo, Scope[] scopes) {
        // Points the dialogs at this caller's context before the request is queued.
        dialogHandler.setContext(context);
        CoreHandler handler = this.handler;
        if (handler != null) {
            Message.obtain(handler, ActionType.LOGIN.code, new ScopeRequest(echo, scopes)).sendToTarget();
        }
    }

    public void authUser(Context context, AuthUserRequest req) {
        dialogHandler.setContext(context);
        CoreHandler handler = this.handler;
        if (handler != null) {
            Message.obtain(handler, ActionType.AUTH_USER.code, req).sendToTarget();
        }
    }

    public void getBalance(Context context, PairRequest req) {
        dialogHandler.setContext(context);
        CoreHandler handler = this.handler;
        if (handler != null) {
            Message.obtain(handler, ActionType.GET_BALANCE.code, req).sendToTarget();
        }
    }

    public void pay(Context context, ThreeFieldRequest payRequest) {
        dialogHandler.setContext(context);
        CoreHandler handler = this.handler;
        if (handler != null) {
            Message.obtain(handler, ActionType.PAY.code, payRequest).sendToTarget();
        }
    }

    void recover(Echo echo) {
        CoreHandler handler = this.handler;
        if (handler != null) {
            handler.recover(echo);
        }
    }

    void dispatchCallback(Echo echo) {
        callbackHandler.postEcho(echo);
    }

    @Override
    public void run() {
        Looper.prepare();
        Context c = contextRef.get();
        // If the context is gone before the thread starts, no handler is made and the thread ends
        // at once.
        if (c != null) {
            handler = new CoreHandler(c, this);
            // Blocks until QUIT makes CoreHandler quit this looper.
            Looper.loop();
        }
        Log.i("Won SDK", "Stop");
    }

    @Override
    public synchronized void start() {
        Log.i("Won SDK", "Start");
        super.start();
    }
}
