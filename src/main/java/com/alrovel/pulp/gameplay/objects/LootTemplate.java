/*
 * Describes loot as a list of item ids, each with a number, loaded from a JSON file.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class LootTemplate
{
    @JsonSerialize(array = @JsonArray(LootTemplateItem.class))
    public Array<LootTemplateItem> items;

    @JsonSerializable
    public static class LootTemplateItem
    {
        @JsonSerialize(name = "item-id")
        public String itemId;
        @JsonSerialize
        public int number;
    }

    /**
     * When reading fails for any reason, logs the file name, prints the stack trace and returns
     * null, so callers must check for null before using items.
     */
    public static LootTemplate readJson(FileHandle file)
    {
        LootTemplate t = null;
        try
        {
            t = AnnotatedJson.read(file, LootTemplate.class, json -> {});
        }
        catch (Exception e)
        {
            PulpHero.log.error("No LootTemplate with {} found", file.name());
            e.printStackTrace();
        }
        return t;
    }
}
