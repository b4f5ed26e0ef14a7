/*
 * Holds an order id, mesh and sign for a payment, plus the Echo that receives the payment result.
 */
package net.telrotia.sdk.core;

import net.telrotia.sdk.Echo;

public class ThreeFieldRequest extends EchoHolder {

    final String orderId;
    final String mesh;
    final String sign;

    ThreeFieldRequest(String orderId, String mesh, String sign, Echo callback) {
        super(callback);
        this.orderId = orderId;
        this.mesh = mesh;
        this.sign = sign;
    }
}
