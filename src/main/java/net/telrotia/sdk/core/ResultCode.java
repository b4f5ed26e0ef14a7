/*
 * Numeric result codes written into response JSON; 200 and 201 both count as success for login and
 * user info.
 */
package net.telrotia.sdk.core;

public enum ResultCode {
    DONE(200),
    REGISTER_DONE(201),
    UNAUTHORIZED(401),
    NOT_FOUND(404),
    TOO_MANY_REQUESTS(429),
    INTERNAL_ERROR(500);

    public final int code;

    private ResultCode(int code) {
        this.code = code;
    }
}
