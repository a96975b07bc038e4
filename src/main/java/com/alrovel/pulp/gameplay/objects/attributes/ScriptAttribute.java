/*
 * Attribute that names a script asset file and holds its text. scriptPath is serialized as
 * script-path and chosen in the editor, while script is filled by reading that file when the
 * attribute is added to an object.
 */
package com.alrovel.pulp.gameplay.objects.attributes;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.utils.PathResolver;

/**
 *
 * script attribute. has an associated script file that we just load up
 *
 */
public class ScriptAttribute extends GameObjectAttribute<AttributeObject> {

	@JsonSerialize(name="script-path")
	@ObjectProperty (label="Script File", asFilePicker=@ObjectProperty.FilePicker(folder="../../../assets/scripts/", extension="pscript"))
	public String scriptPath;
	public String script;

	public ScriptAttribute() {
		super("Script");
	}

	/**
	 * Lets subclasses register under their own attribute name.
	 */
	public ScriptAttribute(String name) {
		super(name);
	}

	@Override
	public void onAdded(AttributeObject spriteInstance) {
		// A null or empty path leaves script unchanged, which keeps any text already set by a
		// copy.
		if (scriptPath != null && !scriptPath.equals("")) {
			script = PathResolver.resolveAssetFile(this.scriptPath).readString();
		}
	}

	@Override
	public GameObjectAttribute getCopy() {
		ScriptAttribute script = new ScriptAttribute();
		script.script = this.script;
		script.scriptPath = this.scriptPath;
		script.active = active;
		return script;
	}
}
