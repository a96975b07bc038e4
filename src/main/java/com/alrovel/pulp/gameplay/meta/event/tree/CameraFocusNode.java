/*
 * Event tree node holding a camera focus point ID and a focus duration, both serialized and
 * exposed as editor properties.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;

public class CameraFocusNode extends EventNode {

    @JsonSerialize
    @ObjectProperty(label = "Camera Focus Point ID")
    public String cameraFocusPointID;

    @JsonSerialize
    @ObjectProperty(label = "Focus Duration")
    public float duration;

    @Override
    public String getName() {
        return "Camera Focus";
    }

    @Override
    public EventNode getClone() {
        CameraFocusNode node = new CameraFocusNode();

        node.bounds.set(bounds);

        // Only the indices of an assigned success connection (toIndex not -1) are copied; the new
        // connection's from and to references stay null.
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }

        node.id = id;
        node.introNode = introNode;
        node.cameraFocusPointID = cameraFocusPointID;
        node.duration = duration;

        return node;
    }
}
