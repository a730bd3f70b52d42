// Stand-in for Play services' Wearable NodeClient: the connected watches are the comma-separated
// display names in the system property "watches" (unset or empty: none).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeClient {

    public Task<List<Node>> getConnectedNodes() {
        List<Node> nodes = new ArrayList<>();
        for (String watch : System.getProperty("watches", "").split(",")) {
            String name = watch.trim();
            if (name.isEmpty()) continue;
            String id = "node" + nodes.size();
            nodes.add(new Node() {
                public String getId() { return id; }

                public String getDisplayName() { return name; }
            });
        }
        return Tasks.forResult(nodes);
    }

    /** The phone's Wear OS companion app, which receives the remote-activity broadcast. */
    public Task<String> getCompanionPackageForNode(String nodeId) {
        return Tasks.forResult("com.google.android.wearable.app");
    }
}
