/*
 * Link between two event nodes: the from and to references are runtime-only, while only the
 * indices, -1 when unset, are serialized; clear resets all four.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable
public class EventConnection {

    public EventNode from;
    public EventNode to;

    @JsonSerialize
    public int fromIndex = -1;
    @JsonSerialize
    public int toIndex = -1;

    public EventConnection() {

    }

    public EventConnection(EventNode from, EventNode to) {
        this.from = from;
        this.to = to;
    }

    public void clear() {
        to = null;
        from = null;
        toIndex = -1;
        fromIndex = -1;
    }

}
