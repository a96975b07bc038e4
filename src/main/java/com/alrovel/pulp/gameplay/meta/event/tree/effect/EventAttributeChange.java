/*
 * One event change: applied to an entity, described, checked beforehand with canApply, and typed
 * as per-entity or team-wide.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.alrovel.pulp.gameplay.objects.Entity;

@JsonSerializable( dynamic = true )
public interface EventAttributeChange {
    void apply(Entity entity);

    String getDescription();
    boolean canApply();
    EventEffect. EventEffectType getEffectType();
}
