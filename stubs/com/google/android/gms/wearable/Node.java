// Stand-in for Play services' Wearable Node: a paired watch, named by the stand-in NodeClient.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
