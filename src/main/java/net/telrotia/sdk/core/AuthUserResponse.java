/*
 * Builds the JSON string handed to the caller's Echo after a user-authorization result, with the
 * transaction id, mesh and sign added only on success.
 */
package net.telrotia.sdk.core;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.R;

import org.json.JSONObject;

public class AuthUserResponse extends ResponseBase {

    AuthUserResponse(Echo echo, int code, String msg, String trans_id, String mesh, String sign) {
        super(echo);

        String msg2;
        // A code that was absent or unparsable in the result URI arrives as 0 and is read as
        // success, so it becomes 200.
        if (code == 0) code = ResultCode.DONE.code;
        // SdkManager.getString returns null before the SDK exists, and putValue then leaves msg
        // out.
        if (code == ResultCode.DONE.code && msg == null) {
            msg2 = SdkManager.getString(R.string.wonsdk_user_authed);
        } else {
            msg2 = msg;
        }

        JSONObject json = new JSONObject();
        SdkUtils.putInt(json, "code", code);
        SdkUtils.putValue(json, "msg", msg2);
        if (code == ResultCode.DONE.code) {
            SdkUtils.putValue(json, "trans_id", trans_id);
            SdkUtils.putValue(json, "mesh", mesh);
            SdkUtils.putValue(json, "sign", sign);
        }
        this.json = json.toString();
    }


}
