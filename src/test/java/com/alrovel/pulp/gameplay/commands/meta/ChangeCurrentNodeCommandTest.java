/*
 * Checks that a command moving the player from one exploration node to another can be undone.
 * After finish and then reverse, the player and both nodes must be back to their states before the
 * move.
 */
package com.alrovel.pulp.gameplay.commands.meta;

import com.badlogic.gdx.math.IntRectangle;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationNode.ExplorationNodeState;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ChangeCurrentNodeCommandTest {

    /** Rewinding a move on the map puts the current marker back on the node the team left. */
    @Test
    void reversingANodeChangeRestoresBothNodesStates() {
        ExplorationPlayer player = new ExplorationPlayer(new ExplorationPlayerSerializeData());
        ExplorationNode from = new ExplorationNode(new IntRectangle(0, 0, 2, 2), 0);
        ExplorationNode to = new ExplorationNode(new IntRectangle(4, 0, 2, 2), 0);
        from.setState(ExplorationNodeState.Current);
        to.setState(ExplorationNodeState.Reachable);
        player.currentNode = from;

        ChangeCurrentNodeCommand command = new ChangeCurrentNodeCommand(player, to);
        // finish applies the move: the player's current node becomes the target, and the node it
        // left turns Visited. The two asserts below check this before anything is undone.
        command.finish();
        assertSame(to, player.currentNode);
        assertEquals(ExplorationNodeState.Visited, from.getState());
        // reverse is called on the same command after finish. The player must be back on the left
        // node, and each node must have its state from before finish, not Visited.
        command.reverse();

        assertSame(from, player.currentNode);
        assertEquals(ExplorationNodeState.Current, from.getState());
        assertEquals(ExplorationNodeState.Reachable, to.getState());
    }
}
