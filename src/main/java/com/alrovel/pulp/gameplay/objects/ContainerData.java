/*
 * Maps item types to the actions a container screen can offer, and each action prints as a
 * readable label. The static table is filled once when the class loads. getActionStringsForTyp
 * turns the entry for a type into a new list of labels.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class ContainerData {

    public enum ContainerAction {
        Take("Take"),
        TakeAll("Take All");

        private String description;

        ContainerAction(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Each of the seven listed types currently gets Take and Take All.
     */
    public static ObjectMap<Item.ItemType, ContainerAction[]> actionsPerType = new ObjectMap<Item.ItemType, ContainerAction[]>();
    static {
        actionsPerType.put(Item.ItemType.Weapon, new ContainerAction[] {ContainerAction.Take, ContainerAction.TakeAll});
        actionsPerType.put(Item.ItemType.Armor, new ContainerAction[] {ContainerAction.Take, ContainerAction.TakeAll});
        actionsPerType.put(Item.ItemType.Ammo, new ContainerAction[] {ContainerAction.Take, ContainerAction.TakeAll});
        actionsPerType.put(Item.ItemType.Grenade, new ContainerAction[] {ContainerAction.Take, ContainerAction.TakeAll});
        actionsPerType.put(Item.ItemType.Medkit, new ContainerAction[] {ContainerAction.Take, ContainerAction.TakeAll});
        actionsPerType.put(Item.ItemType.Repairkit, new ContainerAction[] {ContainerAction.Take, ContainerAction.TakeAll});
        actionsPerType.put(Item.ItemType.Misc, new ContainerAction[] {ContainerAction.Take, ContainerAction.TakeAll});
    }

    public static Array<String> getActionStringsForTyp(Item.ItemType itemType) {
        Array<String> actionStrings = new Array<>();
        // The type must have an entry. ObjectMap.get returns null otherwise, and reading its
        // length would then throw.
        ContainerAction[] actions = actionsPerType.get(itemType);
        for(int i=0;i<actions.length;i++) {
            actionStrings.add(actions[i].toString());
        }

        return actionStrings;
    }
}
