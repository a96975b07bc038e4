/*
 * Holds a set of attributes for one game object, at most one per exact runtime class. The
 * attributes array is the serialized state, and a class-to-attribute map is built from it lazily
 * on first use, so a container filled by deserialization gets indexed when it is first queried.
 * Adding and removing update both structures and dispatch the matching signal; duplicates and
 * misses only log an error.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.gameplay.signal.Signal;

@JsonSerializable
public class AttributeContainer
{
	@JsonSerialize(array = @JsonArray(GameObjectAttribute.class))
	private final Array<GameObjectAttribute> attributes = new Array<GameObjectAttribute>(0);
	/**
	 * Keyed by getClass(), so looking up a superclass of a stored attribute returns nothing. It
	 * stays null until the first call that needs it.
	 */
	private ObjectMap<Class<? extends GameObjectAttribute>, GameObjectAttribute> attributeByClass;

	public Signal<GameObjectAttribute> addAttributeSignal = new Signal<GameObjectAttribute>();
	public Signal<GameObjectAttribute> removeAttributeSignal = new Signal<GameObjectAttribute>();

	private Class ownerClass;

	public AttributeContainer() {}

	public AttributeContainer(Class ownerType)
	{
		this.ownerClass = ownerType;
	}

	public <T extends GameObjectAttribute> T getAttribute(Class<T> attributeClass)
	{
		if(attributeByClass == null)
		{
			rebuildObjectMap();
		}

		return (T)attributeByClass.get(attributeClass, null);
	}

	/**
	 * Puts every array entry into the map. If two entries share a class, only the later one stays
	 * mapped.
	 */
	private void rebuildObjectMap()
	{
		if(attributeByClass == null)
		{
			attributeByClass = new ObjectMap<Class<? extends GameObjectAttribute>, GameObjectAttribute>();
		}

		for(int i=0;i<attributes.size;i++)
		{
			GameObjectAttribute atr = attributes.get(i);
			attributeByClass.put(atr.getClass(), atr);
		}
	}

	public void addAttribute(GameObjectAttribute a)
	{
		if(attributeByClass == null)
		{
			rebuildObjectMap();
		}

		// A second attribute of the same class is refused: the error is logged, the attribute is
		// not stored, and no signal fires.
		if(attributeByClass.containsKey(a.getClass()))
		{
			PulpHero.log.error("AttributeHolder already has attribute of type: " + a.getClass().getSimpleName());
		}
		else
		{
			attributes.add(a);
			attributeByClass.put(a.getClass(), a);
			addAttributeSignal.dispatch(a);
		}
	}

	public <T extends GameObjectAttribute> void removeAttribute(Class<T> attributeClass)
	{
		if(attributeByClass == null)
		{
			rebuildObjectMap();
		}

		if(attributeByClass.containsKey(attributeClass))
		{
			GameObjectAttribute a = attributeByClass.remove(attributeClass);
			// Removed by identity, so only the mapped instance leaves the array.
			attributes.removeValue(a, true);
			removeAttributeSignal.dispatch(a);
		}
		else
		{
			PulpHero.log.error("AttributeHolder has no attribute of type: " + attributeClass.getSimpleName());
		}
	}

	public <T extends GameObjectAttribute> boolean containsAttribute(Class<T> attributeClass)
	{
		if(attributeByClass == null)
		{
			rebuildObjectMap();
		}

		return attributeByClass.containsKey(attributeClass);
	}

	public <T extends GameObjectAttribute> boolean containsActiveAttribute(Class<T> attributeClass)
	{
		if(attributeByClass == null)
		{
			rebuildObjectMap();
		}

		GameObjectAttribute a = attributeByClass.get(attributeClass, null);
		// An attribute that is present but inactive returns false, the same as an absent one.
		if(a != null && a.isActive())
		{
			return true;
		}
		return false;
	}

	public Array<GameObjectAttribute> getAttributes() {return attributes;}

	public Class<? extends AttributeObject> getOwnerClass() {return ownerClass;}
	public void setOwnerClass(Class<? extends AttributeObject> c){ownerClass=c;}

	/**
	 * Each attribute is copied with its own getCopy and added through addAttribute. The new
	 * container therefore has fresh signals and fires its add signal once per attribute.
	 */
	public AttributeContainer getCopy()
	{
		AttributeContainer ac = new AttributeContainer(ownerClass);
		for(int i=0;i<attributes.size;i++)
		{
			GameObjectAttribute ca = attributes.get(i);
			ac.addAttribute(ca.getCopy());
		}

		return ac;
	}
}
