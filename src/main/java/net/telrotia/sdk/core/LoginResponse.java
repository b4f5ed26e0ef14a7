/*
 * Builds the login result JSON for the caller's Echo from values parsed out of the result URI,
 * including the token value returned when the access token is saved.
 */
package net.telrotia.sdk.core;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.R;

import org.json.JSONObject;

class LoginResponse extends ResponseBase {

    LoginResponse(Echo echo, int code, String msg,
                  String avatar, String nick_name, String open_id, String email, String phone, String kyc,
                  String token_coin, String btc, String won, String token) {
        super(echo);

        JSONObject json = new JSONObject();
        String msg2;
        // A code of 0 means the URI carried none or an unparsable one, and is treated as 200.
        if (code == 0) code = ResultCode.DONE.code;
        // The default text applies only to 200: code 201 with msg null keeps msg2 null, so the
        // JSON has code 201 and the profile fields but no msg.
        if (code == ResultCode.DONE.code && msg == null) {
            msg2 = SdkManager.getString(R.string.wonsdk_authorized);
        } else {
            msg2 = msg;
        }

        SdkUtils.putInt(json, "code", code);
        SdkUtils.putValue(json, "msg", msg2);
        // The token and profile fields are added for 200 and for 201; any other code yields only
        // code and msg. putValue skips each null value, so absent fields are missing rather than
        // null.
        if (code == ResultCode.DONE.code || code == ResultCode.REGISTER_DONE.code) {
            SdkUtils.putValue(json, "token", token);
            SdkUtils.putValue(json, "open_id", open_id);
            SdkUtils.putValue(json, "avatar", avatar);
            SdkUtils.putValue(json, "nick_name", nick_name);
            SdkUtils.putValue(json, "email", email);
            SdkUtils.putValue(json, "phone", phone);
            SdkUtils.putValue(json, "kyc", kyc);
            SdkUtils.putValue(json, "token_coin", token_coin);
            SdkUtils.putValue(json, "btc", btc);
            SdkUtils.putValue(json, "won", won);
        }
        this.json = json.toString();
    }


}
