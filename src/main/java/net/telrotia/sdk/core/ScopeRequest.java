/*
 * Bundles the requested scopes with the Echo that receives the login result.
 */
package net.telrotia.sdk.core;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.Scope;

public class ScopeRequest extends EchoHolder {

    final Scope[] scopes;

    ScopeRequest(Echo callback, Scope[] scopes) {
        super(callback);
        this.scopes = scopes;
    }
}
