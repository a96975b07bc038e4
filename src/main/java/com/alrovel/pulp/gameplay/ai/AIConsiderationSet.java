/*
 * A group of considerations loaded from JSON; dynamic typing lets each entry keep its concrete
 * class.
 */
package com.alrovel.pulp.gameplay.ai;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class AIConsiderationSet {
    @JsonSerialize(array = @JsonArray(AIConsideration.class))
    public Array<AIConsideration> considerations;

    /**
     * Deep copy: each consideration is cloned in order, so the copy can be evaluated without
     * touching the template.
     */
    public AIConsiderationSet getClone() {
        AIConsiderationSet set = new AIConsiderationSet();
        set.considerations = new Array<>(considerations.size);
        Iterables.forEach(considerations, c -> set.considerations.add(c.getClone()));
        return set;
    }
}
