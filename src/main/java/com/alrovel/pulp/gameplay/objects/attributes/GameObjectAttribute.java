package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.objects.AttributeObject;

/**
 *
 * abstract class for attributes. Attributes are pieces of information that can be added to sprites, entities,
 * and other objects. These are attributes like "Door" for special items in
 * levels, as well as event triggers.
 *
 */

@JsonSerializable(dynamic = true)
public abstract class GameObjectAttribute<T extends AttributeObject> {

	// the name of the instance
	public String attributeName;
	/**
	 * Not set by any getCopy here, so copies start without a listener.
	 */
	public Runnable changeListener;
	/**
	 * Every getCopy carries this flag over to the new instance.
	 */
	@JsonSerialize protected boolean active = true;

	public GameObjectAttribute (String attributeName) {
		this.attributeName = attributeName;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public void onAdded(T visualInstance){

	}

	public void onRemoved (T visualInstance) {
	}

	/**
	 * returns the types this attribute can be attached to
	 */
	public Class<AttributeObject>[] getCompatibleTypes () {
		// Raw array so it fits the generic return type; a new array is built on every call.
		return new Class[] {AttributeObject.class};
	}

	public abstract GameObjectAttribute getCopy ();

	/**
	 * Declared above the static block so the map exists when the block fills it.
	 */
	private static ObjectMap<String, Class> nameToClassMapping = new ObjectMap<>();

	static {
		// Keys are lookup type names, written without the spaces used in the attributeName each
		// constructor passes.
		nameToClassMapping.put("Door", DoorAttribute.class);
		nameToClassMapping.put("InteractScriptTrigger", InteractScriptTriggerAttribute.class);
		nameToClassMapping.put("ObjectID", ObjectIDAttribute.class);
		nameToClassMapping.put("Name", NameAttribute.class);
		nameToClassMapping.put("Script", ScriptAttribute.class);
		nameToClassMapping.put("DialogColor", DialogColorAttribute.class);
		nameToClassMapping.put("AreaScriptTrigger", AreaScriptTriggerAttribute.class);
		nameToClassMapping.put("ConditionalInteractTrigger", ConditionalInteractTriggerAttribute.class);
		nameToClassMapping.put("ConditionalScriptTrigger", ConditionalScriptTriggerAttribute.class);
		nameToClassMapping.put("OnInitScriptTrigger", OnInitScriptTriggerAttribute.class);
		nameToClassMapping.put("Explosive", ExplosiveAttribute.class);
	}

	public static Class<? extends GameObjectAttribute>  getClassForName (String name) {
		// Returns null for any name not registered above.
		return nameToClassMapping.get(name, null);
	}
}
