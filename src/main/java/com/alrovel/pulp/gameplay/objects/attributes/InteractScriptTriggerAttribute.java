/*
 * Script attribute variant limited to object and sprite instances. It inherits ScriptAttribute's
 * loading of the script text in onAdded, and overrides copying so that duplicates stay this
 * subclass.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class InteractScriptTriggerAttribute extends ScriptAttribute {

	public InteractScriptTriggerAttribute() {
		super("Interact Script Trigger");
	}

	@Override
	public GameObjectAttribute getCopy() {
		InteractScriptTriggerAttribute instance = new InteractScriptTriggerAttribute();
		instance.active = active;
		instance.scriptPath = scriptPath;
		instance.script = script;
		return instance;
	}


	/**
	 * This list is narrower than the base class's, which accepts any AttributeObject.
	 */
	@Override
	public Class<AttributeObject>[] getCompatibleTypes() {
		return new Class[] {ObjectInstance.class, SpriteInstance.class};
	}
}
