/*
 * Lists the authorization scopes, each pairing a fixed numeric id with the lowercase name string
 * that getName returns.
 */
package net.telrotia.sdk;

/**
 * 授权范围
 */
public enum Scope {
    PUBLIC_PROFILE(1, "public_profile"),
    EMAIL(2, "email"),
    PHONE(3, "phone"),
    KYC(4, "kyc"),
    TOKEN_COIN(5, "token_coin"),
    WON(6, "won"),
    BTC(7, "btc");

    /**
     * Ids run from 1 to 7 in declaration order.
     */
    private final int id;
    private final String name;

    Scope(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
