// Stand-in for the analytics core's Snappy wrapper: hands on to org.iq80.snappy.
package com.growingio.android.sdk.snappy;

public class Snappy {

    public static byte[] compress(byte[] data) {
        return org.iq80.snappy.Snappy.compress(data);
    }
}
