// Stand-in for Play services' Wearable entry point: hands out the stand-in NodeClient.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    public static NodeClient getNodeClient(Context context) {
        return new NodeClient() {
        };
    }
}
