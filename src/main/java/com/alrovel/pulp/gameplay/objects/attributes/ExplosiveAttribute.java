/*
 * Attribute that links a SpriteInstance to an item id, which can be set in the editor and is
 * serialized. It is generic over AttributeObject, but getCompatibleTypes lists only
 * SpriteInstance.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class ExplosiveAttribute extends GameObjectAttribute<AttributeObject>
{
	@JsonSerialize @ObjectProperty(label="Item ID")
	public String itemId;

	public ExplosiveAttribute(){super("Explosive Attribute");}

	public ExplosiveAttribute(String _itemId)
	{
		this();
		this.itemId = _itemId;
	}

	@Override
	public GameObjectAttribute getCopy()
	{
		// The copy keeps the active flag and the item id.
		ExplosiveAttribute a = new ExplosiveAttribute();
		a.active = active;
		a.itemId = itemId;
		return a;
	}

	@Override
	public Class<AttributeObject>[] getCompatibleTypes()
	{
		return new Class[]{SpriteInstance.class};
	}
}
