/*
 * Describes one entity spawn point in a room: its tile position, spawn type, entity and script
 * ids, orientation, and whether module rules apply. Fields marked with ObjectProperty are exposed
 * as editable properties. The copy constructors duplicate a spawn, optionally with a different
 * entity id.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.game.ui.properties.ObjectProperty;

@JsonSerializable
public class EntitySpawn {

  public enum SpawnType {
    Standard,
    SporeBearerWall,
    SporeBearerPole,
    EventSpawnOnly,
  }

  @JsonSerialize
  public IntVector2 position = new IntVector2();

  @JsonSerialize @ObjectProperty
  public boolean followModuleRules = true;

  @JsonSerialize @ObjectProperty(label = "Spawn Type")
  public SpawnType spawnType = SpawnType.Standard;

  @JsonSerialize @ObjectProperty
  public String entityId;

  @JsonSerialize @ObjectProperty
  public String scriptId;

  @JsonSerialize @ObjectProperty
  public int orientation = 0;

  /**
   * All fields keep their declared defaults: Standard type, orientation 0, module rules on, and
   * null ids.
   */
  public EntitySpawn() {}

  public EntitySpawn(EntitySpawn other) {
    this(other, other.entityId);
  }

  /**
   * Copies every field except entityId, which is replaced. The position is written into this
   * spawn's own vector, so the copy and the original do not share it.
   */
  public EntitySpawn(EntitySpawn other, String entityId) {
    position.set(other.position);
    this.followModuleRules = other.followModuleRules;
    this.entityId = entityId;
    this.orientation = other.orientation;
    this.spawnType = other.spawnType;
    this.scriptId = other.scriptId;
  }

}
