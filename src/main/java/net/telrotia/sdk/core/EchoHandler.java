/*
 * Hands results back to caller callbacks on the looper of the thread that created this handler,
 * here the thread that built WonCore. Every message uses what 0, and handleMessage tells them
 * apart by the object type: a bare Echo is called with null, and a ResponseBase passes its json.
 * Exceptions from the callbacks are logged and swallowed.
 */
package net.telrotia.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.telrotia.sdk.Echo;

public class EchoHandler extends Handler {

    public void deliver(Context context, ResponseBase resp) {
        // Marks the response through setForbidden before posting it.
        resp.setForbidden(context);
        Message.obtain(this, 0, resp).sendToTarget();
    }
    
    public void postEcho(Echo echo) {
        Message.obtain(this, 0, echo).sendToTarget();
    }
    
    public void postResult(ResponseBase resp) {
        Message.obtain(this, 0, resp).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {
            if (msg.obj instanceof Echo) {
                ((Echo) msg.obj).echo(null);
            } else if (msg.obj instanceof ResponseBase) {
                ResponseBase resp = (ResponseBase) msg.obj;
                resp.echo.echo(resp.json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
