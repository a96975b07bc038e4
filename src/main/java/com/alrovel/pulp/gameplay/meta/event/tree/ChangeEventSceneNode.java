/*
 * Event tree node naming a new event scene generator, whether playing audio loops are stopped, and
 * an init script file. The script text is read lazily by getScript from the asset file resolved
 * from scriptName and cached in a field that is not serialized. getClone copies the name but not
 * the cache, so a clone reads the file again on first use.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.utils.PathResolver;

public class ChangeEventSceneNode extends EventNode {

    @JsonSerialize
    @ObjectProperty(label = "New Event Scene Generator", asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.Generators))
    public String newEventSceneGenerator;

    @JsonSerialize
    @ObjectProperty(label = "Kill playing audio loops", asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.Generators))
    public boolean killAudioLoops = false;

    @JsonSerialize
    @ObjectProperty(label = "OnInitScript", asFilePicker = @ObjectProperty.FilePicker (folder = "../../../assets/scripts/", extension = "pscript"))
    public String scriptName;
    private String script;

    @Override
    public String getName() {
        return "Change EventScene";
    }

    @Override
    public EventNode getClone() {
        ChangeEventSceneNode node = new ChangeEventSceneNode();

        node.bounds.set(bounds);

        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }

        node.id = id;
        node.introNode = introNode;
        node.scriptName = scriptName;
        node.newEventSceneGenerator = newEventSceneGenerator;
        node.killAudioLoops = killAudioLoops;

        return node;
    }

    public String getScript() {
        if (scriptName == null)
            return null;

        // A missing file returns null without caching, so later calls check the file again; once
        // read, the text is kept even if scriptName is changed afterwards.
        if (script == null) {
            FileHandle file = PathResolver.resolveAssetFile(scriptName);
            if (!file.exists())
                return null;

            script = file.readString();
        }

        return script;
    }

}
