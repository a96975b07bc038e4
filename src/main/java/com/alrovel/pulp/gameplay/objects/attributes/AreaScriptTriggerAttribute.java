/*
 * Script attribute that only TriggerArea objects accept. Copying keeps the active flag, the script
 * path and the already loaded script text, so the copy runs the same script.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.gameplay.objects.TriggerArea;

public class AreaScriptTriggerAttribute extends ScriptAttribute
{
	public AreaScriptTriggerAttribute(){super("Area Script Trigger");}

	@Override
	public GameObjectAttribute getCopy()
	{
		AreaScriptTriggerAttribute a = new AreaScriptTriggerAttribute();
		a.active = active;
		a.scriptPath = scriptPath;
		a.script = script;
		return a;
	}

	@Override
	public Class<AttributeObject>[] getCompatibleTypes()
	{
		return new Class[]{TriggerArea.class};
	}
}
