/*
 * Script attribute carrying a condition id, usable on ObjectInstance, SpriteInstance and
 * TriggerArea objects.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.gameplay.objects.TriggerArea;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class ConditionalScriptTriggerAttribute extends ScriptAttribute
{
	@JsonSerialize
	@ObjectProperty(label="Condition ID")
	public String conditionId;

	public ConditionalScriptTriggerAttribute(){super("Conditional Script Trigger");}

	@Override
	public GameObjectAttribute getCopy()
	{
		// The copy gets the condition id, active flag, script path and already loaded script text,
		// so it runs the same script without a reload.
		ConditionalScriptTriggerAttribute a = new ConditionalScriptTriggerAttribute();
		a.conditionId = conditionId;
		a.active = active;
		a.scriptPath = scriptPath;
		a.script = script;
		return a;
	}

	@Override
	public Class<AttributeObject>[] getCompatibleTypes()
	{
		return new Class[]{ObjectInstance.class, SpriteInstance.class, TriggerArea.class};
	}
}
