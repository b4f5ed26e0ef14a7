/*
 * Callback through which SDK requests deliver their response string.
 */
package net.telrotia.sdk;

public interface Echo {
    void echo(String jsonResp);
}
