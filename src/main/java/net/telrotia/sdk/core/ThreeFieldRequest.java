package net.telrotia.sdk.core;

import net.telrotia.sdk.Echo;

public class ThreeFieldRequest extends EchoHolder {

    final String first;
    final String second;
    final String third;

    ThreeFieldRequest(String first, String second, String third, Echo callback) {
        super(callback);
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
