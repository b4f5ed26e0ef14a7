/*
 * Pairs each action with a numeric code and a string; for LOGIN, PAY, GET_BALANCE and AUTH_USER
 * the string is the scheme, host and path that WonEchoReceiver compares with an incoming result
 * URI to choose the response type.
 */
package net.telrotia.sdk.core;

public enum ActionType {
    SHOW_LOADING_DIALOG(1, "show loading dialog"),
    HIDE_DIALOG(10, "hide dialog"),
    SHOW_NO_NETWORK_DIALOG(11, "show no network dialog"),
    LOGIN(666, "wonsdk://sdk.wallet.example/login"),
    PAY(888, "wonsdk://sdk.wallet.example/pay"),
    GET_BALANCE(777, "wonsdk://sdk.wallet.example/getbalance"),
    AUTH_USER(999, "wonsdk://sdk.wallet.example/authuser"),
    RECOVER(9997, "recover"),
    QUIT(9998, "quit"),
    TICK(9999, "core tick"),
    /**
     * URL_ACTION and URL_ACTION2 both carry code 10000, so the code alone does not tell them
     * apart.
     */
    URL_ACTION(10000, "net.telrotia.sdk.URL_ACTION"),
    URL_ACTION2(10000, "net.telrotia.sdk.URL_ACTION2");

    public final int code;
    public final String url;

    ActionType(int code, String url) {
        this.code = code;
        this.url = url;
    }
}
