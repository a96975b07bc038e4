/*
 * Event node that runs a script file chosen in the editor. Only the file name is serialized. The
 * text is read lazily into a cache and shown read-only in the properties dialog.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.widget.ScrollableTextArea;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.utils.PathResolver;

public class PScriptNode extends EventNode {
    /**
     * Picked in the editor from files with the pscript extension under the scripts folder, and
     * resolved at load time through PathResolver.
     */
    @JsonSerialize
    @ObjectProperty(label="Script", asFilePicker= @ObjectProperty.FilePicker(folder = "../../../assets/scripts/", extension = "pscript"))
    public String scriptName;

    /**
     * Cached file text that getScript fills on first use; it is not serialized.
     */
    private String script;

    @Override
    public String getName() {
        return "PScript Node";
    }

    @Override
    public EventNode getClone() {
        PScriptNode node = new PScriptNode();
        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.id = id;
        node.introNode = introNode;
        node.scriptName = scriptName;
        node.script = null;
        return node;
    }

    @Override
    public void onShowPropertiesDialog(Table table) {
        if (scriptName == null || scriptName.isEmpty()) return;

        // Clears the cache so the preview reflects the file as it is now, not a copy read earlier;
        // the local variable below shadows the field.
        script = null;
        String script = this.getScript();
        if (script != null){
            ScrollableTextArea previewTextArea = new ScrollableTextArea(script, "noedit");
            previewTextArea.setDisabled(true);

            ScrollPane previewScrollPane = previewTextArea.createCompatibleScrollPane();

            table.add(new VisLabel("Script Content:")).left().top();
            table.add(previewScrollPane).left().width(300).height(200).padTop(2).row();
        }
    }

    /**
     * Reads the file once and caches it. A missing file returns null and leaves the cache empty,
     * so the next call checks the file again.
     */
    public String getScript() {
        if (script == null) {
            FileHandle file = PathResolver.resolveAssetFile(scriptName);
            if (!file.exists()) return null;
            script = file.readString();
        }
        return script;
    }
}
