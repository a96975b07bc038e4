/*
 * Script attribute with two extra serialized boolean flags that are exposed as editor properties.
 * It can attach to object instances, sprite instances and trigger areas, and it inherits the
 * script loading done in ScriptAttribute.onAdded.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.gameplay.objects.TriggerArea;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class OnInitScriptTriggerAttribute extends ScriptAttribute {

	@JsonSerialize @ObjectProperty (label="Level Setup Script")
	public boolean levelSetup;

	@JsonSerialize @ObjectProperty (label="Event Scenes Only")
	public boolean eventSceneOnly;

	public OnInitScriptTriggerAttribute() {
		super ("On Init Script Trigger");
	}

	/**
	 * Copies the already loaded script text as well as its path, plus both flags; any field added
	 * here must also be copied, or duplicates lose it.
	 */
	@Override
	public GameObjectAttribute getCopy() {
		OnInitScriptTriggerAttribute instance = new OnInitScriptTriggerAttribute();
		instance.active = active;
		instance.scriptPath = scriptPath;
		instance.script = script;
		instance.levelSetup = levelSetup;
		instance.eventSceneOnly = eventSceneOnly;
		return instance;
	}

	@Override
	public Class<AttributeObject>[] getCompatibleTypes() {
		return new Class[] {ObjectInstance.class, SpriteInstance.class, TriggerArea.class};
	}
}
