/*
 * Carries an open id and a currency for a balance query, together with the Echo that receives the
 * answer.
 */
package net.telrotia.sdk.core;

import net.telrotia.sdk.Echo;

public class PairRequest extends EchoHolder {

    final String openId;
    final String currency;

    PairRequest(String openId, String currency, Echo callback) {
        super(callback);
        this.openId = openId;
        this.currency = currency;
    }
}
