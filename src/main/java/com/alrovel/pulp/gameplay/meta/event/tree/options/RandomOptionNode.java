/*
 * Defines an option labelled by a success percentage rather than text. The percentage is
 * serialized and edited with a 0 to 100 spinner.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.options;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.meta.event.tree.EventConnection;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;

public class RandomOptionNode extends OptionNode {

    /**
     * Percentage from 0 to 100, default 50, as bounded by the editor spinner.
     */
    @JsonSerialize
    @ObjectProperty(label="Success Chance", sortIndex = 1, asIntSpinner = @ObjectProperty.IntSpinner(min=0, max=100))
    public int successChance = 50;
    
    public RandomOptionNode() {
        super();
    }

    @Override
    public String getName() {
        // For example, the option at position 2 with successChance 75 is named "[2]: 75%".
        return "[" + parent.getOptions().indexOf(this, true) + "]: " + successChance + "%";
    }

    @Override
    public EventNode getClone() {
        RandomOptionNode clone = new RandomOptionNode();
        clone.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            clone.successConnection = new EventConnection();
            clone.successConnection.fromIndex = successConnection.fromIndex;
            clone.successConnection.toIndex = successConnection.toIndex;
        }
        clone.id = id;
        // Only bounds, id, the success connection and successChance are carried over, since this
        // class has no text or gamble flags.
        clone.successChance = successChance;
        return clone;
    }
}
