/*
 * Attribute for ObjectInstance and SpriteInstance objects that names a condition id and two script
 * files: one for when the condition holds and one for when it does not. The paths are serialized
 * and editable through file pickers. When the attribute is added to an object, each non-empty path
 * is read into its matching text field.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.utils.PathResolver;

public class ConditionalInteractTriggerAttribute extends GameObjectAttribute
{
	@JsonSerialize
	@ObjectProperty(label="Condition ID")
	public String conditionId;

	@JsonSerialize(name="condition-met-script")
	@ObjectProperty(label="Condition Met Script",
			asFilePicker = @ObjectProperty.FilePicker(folder = "../../../assets/scripts/", extension = "pscript"))
	public String conditionMetScriptPath;

	@JsonSerialize(name="condition-not-met-script")
	@ObjectProperty(label="Condition Not Met Script",
			asFilePicker = @ObjectProperty.FilePicker(folder = "../../../assets/scripts/", extension = "pscript"))
	public String conditionNotMetScriptPath;

	/**
	 * Loaded script text, not serialized; onAdded fills it in.
	 */
	public String conditionMetScript;
	public String conditionNotMetScript;

	public ConditionalInteractTriggerAttribute(){super("Conditional Interact Trigger");}

	@Override
	public void onAdded(AttributeObject parent)
	{
		// Null or empty paths are skipped, leaving that text as it was.
		if(conditionMetScriptPath != null && !conditionMetScriptPath.equals(""))
		{
			conditionMetScript = PathResolver.resolveAssetFile(conditionMetScriptPath).readString();
		}

		if(conditionNotMetScriptPath != null && !conditionNotMetScriptPath.equals(""))
		{
			conditionNotMetScript = PathResolver.resolveAssetFile(conditionNotMetScriptPath).readString();
		}
	}

	@Override
	public GameObjectAttribute getCopy()
	{
		ConditionalInteractTriggerAttribute a = new ConditionalInteractTriggerAttribute();
		a.conditionId = conditionId;
		a.conditionMetScriptPath = conditionMetScriptPath;
		a.conditionNotMetScriptPath = conditionNotMetScriptPath;
		// The loaded texts are copied too, so a copy has the scripts even before its own onAdded
		// runs.
		a.conditionMetScript = conditionMetScript;
		a.conditionNotMetScript = conditionNotMetScript;
		a.active = active;
		return a;
	}

	@Override
	public Class<AttributeObject>[] getCompatibleTypes()
	{
		return new Class[]{ObjectInstance.class, SpriteInstance.class};
	}
}
