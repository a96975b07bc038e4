/*
 * One scoring input of an option: think runs during each option evaluation, and select/deselect
 * follow the option's selection.
 */
package com.alrovel.pulp.gameplay.ai;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.alrovel.pulp.gameplay.objects.Entity;

@JsonSerializable(dynamic = true)
public interface AIConsideration<T> {
    void select(AIJob aiContext);
    void deselect(AIJob aiContext);
    void think(AIJob aiContext, Entity agent, T target);
    AIConsideration getClone();
}
