/*
 * Holds one instance of each exploration meta node, created when the class loads and reached
 * statically, so any code that names a node gets the same object.
 */
package com.alrovel.pulp.gameplay;

import com.alrovel.pulp.gameplay.btree.nodes.meta.CutsceneNode;
import com.alrovel.pulp.gameplay.btree.nodes.meta.ExplorationDefaultNode;
import com.alrovel.pulp.gameplay.btree.nodes.meta.InEventNode;
import com.alrovel.pulp.gameplay.btree.nodes.meta.TravellingNode;

public class ExplorationEventNodes {
    public static ExplorationDefaultNode explorationDefault = new ExplorationDefaultNode();
    public static InEventNode inEvent = new InEventNode();
    public static TravellingNode travelling = new TravellingNode();
    public static CutsceneNode cutscene = new CutsceneNode();
}
