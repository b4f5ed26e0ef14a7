/*
 * Holds the immutable fields of one user authorization request and hands the result callback to
 * the EchoHolder constructor. Fields and constructor are package-private, so only code in the core
 * package builds or reads it.
 */
package net.telrotia.sdk.core;

import net.telrotia.sdk.Echo;

public class AuthUserRequest extends EchoHolder {

    final String transId;
    final String openId;
    final String desc;
    final String mesh;
    final String sign;

    AuthUserRequest(String transId, String openId, String desc, String mesh, String sign, Echo resultCallback) {
        super(resultCallback);
        this.transId = transId;
        this.openId = openId;
        this.desc = desc;
        this.mesh = mesh;
        this.sign = sign;
    }
}
