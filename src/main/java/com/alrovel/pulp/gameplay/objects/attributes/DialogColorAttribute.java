/*
 * Attribute that tags an ObjectInstance or SpriteInstance with a color id, which can be set in the
 * editor and is serialized.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class DialogColorAttribute extends GameObjectAttribute<AttributeObject>
{
	@JsonSerialize
	@ObjectProperty(label="Color ID")
	public String colorId;

	public DialogColorAttribute(){super("Dialog Color");}

	/**
	 * Runs the default constructor to set the display name, then sets the id.
	 */
	public DialogColorAttribute(String _colorId)
	{
		this();
		this.colorId = _colorId;
	}

	@Override
	public DialogColorAttribute getCopy()
	{
		// Copies only the active flag and the color id.
		DialogColorAttribute a = new DialogColorAttribute();
		a.active = active;
		a.colorId = colorId;
		return a;
	}

	@Override
	public Class<AttributeObject>[] getCompatibleTypes()
	{
		return new Class[]{ObjectInstance.class, SpriteInstance.class};
	}
}
