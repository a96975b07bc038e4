/*
 * Attribute holding an editable, serialized display name for sprite and object instances, with a
 * copy method that carries over the name and the active flag.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class NameAttribute extends GameObjectAttribute<AttributeObject> {

	/**
	 * Serialized, and shown in the property editor under the label Name; it stays null until
	 * something sets it.
	 */
	@JsonSerialize @ObjectProperty(label="Name")
	public String name;

	public NameAttribute() {
		super("Name");
	}

	@Override
	public GameObjectAttribute getCopy() {
		NameAttribute script = new NameAttribute();
		script.active = active;
		script.name = name;
		return script;
	}

	@Override
	public Class<AttributeObject>[] getCompatibleTypes() {
		return new Class[] {SpriteInstance.class, ObjectInstance.class};
	}
}
