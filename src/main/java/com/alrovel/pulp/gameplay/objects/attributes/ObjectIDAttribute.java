package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.AttributeObject;

/**
 *
 * This is a unique object ID. Its expected to be unique and included in objects that can be interacted with
 * or incorporated.
 *
 */
public class ObjectIDAttribute extends GameObjectAttribute<AttributeObject>{

	@JsonSerialize @ObjectProperty(label="Object ID")
	public String id;

	/**
	 * No getCompatibleTypes override, so this attaches to any AttributeObject.
	 */
	public ObjectIDAttribute() {
		super("Object ID");
	}

	public ObjectIDAttribute(String id) {
		this();
		this.id = id;
	}

	@Override
	public GameObjectAttribute getCopy() {
		// The copy keeps the same id, so copying duplicates a value expected to be unique.
		ObjectIDAttribute script = new ObjectIDAttribute();
		script.active = active;
		script.id = id;
		return script;
	}
}
