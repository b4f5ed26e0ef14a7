package net.telrotia.sdk.core;

import net.telrotia.sdk.Echo;

public class PairRequest extends EchoHolder {

    final String key;
    final String value;

    PairRequest(String key, String value, Echo callback) {
        super(callback);
        this.key = key;
        this.value = value;
    }
}
