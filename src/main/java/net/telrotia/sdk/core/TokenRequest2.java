package net.telrotia.sdk.core;

import net.telrotia.sdk.Echo;

public class TokenRequest2 extends EchoHolder {

    final String appId;
    final String appSecret;
    final String nonce;
    final String signature;
    final String callbackUrl;

    TokenRequest2(String appId, String appSecret, String nonce, String signature, String callbackUrl, Echo resultCallback) {
        super(resultCallback);
        this.appId = appId;
        this.appSecret = appSecret;
        this.nonce = nonce;
        this.signature = signature;
        this.callbackUrl = callbackUrl;
    }
}
