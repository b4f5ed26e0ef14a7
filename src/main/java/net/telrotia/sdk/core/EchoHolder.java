/*
 * Base for request objects: keeps the caller's Echo that will receive the result.
 */
package net.telrotia.sdk.core;

import net.telrotia.sdk.Echo;

public class EchoHolder {

    final Echo echo;

    public EchoHolder(Echo callback) {
        this.echo = callback;
    }
}
