/*
 * Decides its child commands when it starts, from the simulation's state at that moment. It picks
 * a unit of the current party and queues its selection. It adds a camera pan when the selection
 * changes, and a switch to the current turn's selected game event node.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.utils.CameraPanner;

public class UnblockSimulationCommand extends SequenceCommand<TacticalSimulation> {
    
    public UnblockSimulationCommand(TacticalSimulation simulation) {
        super(simulation);
        startedSignal.add(this::prepare);
    }
    
    private void prepare(Signal<Command<TacticalSimulation>> command, Command sequence) {
        Entity previousEntity = Queries.simulation.getCurrentUnit();
        
        Party party = Queries.simulation.getCurrentParty();
        
        // Check if currently selected entity is valid
        // Otherwise pick another entity of the party that can act
        
        Entity newEntity = previousEntity;
        // The party is scanned only when no unit is current or the current one cannot act; with no
        // break the last member able to act wins, and if none can, newEntity keeps its old value.
        if (newEntity == null || !Queries.entities.canEntityDoAnyAction(newEntity)) {
            for (int i = 0; i < party.getMembers().size; i++) {
                Entity entity = party.getMembers().get(i);
                if (entity != newEntity &&
                        Queries.entities.canEntityDoAnyAction(entity)) {
                    newEntity = entity;
                }
            }
        }
        
        // Null means no unit was current and no member could act, so the sequence gets no
        // children.
        if (newEntity != null) {
            GameScene gameScene = Queries.getTacticalSimulation().getGameScene();
            int tileX = newEntity.tileX;
            int tileY = newEntity.tileY;
            
            // A unit that is not alive is swapped for the first alive member, or null if none is;
            // the selection uses the entity's own party rather than the current party.
            if (newEntity.state != Entity.EntityState.Alive) {
                Entity aliveUnit = null;
                for (int i = 0; i < party.getMembers().size; i++) {
                    Entity member = party.getMembers().get(i);
                    if (member.state == Entity.EntityState.Alive) {
                        aliveUnit = member;
                        break;
                    }
                }
                addCommand(new SelectEntityCommand(actor, newEntity.party, aliveUnit));
            } else {
                addCommand(new SelectEntityCommand(actor, newEntity.party, newEntity));
            }
            
            // Checked before the selection runs, so a pan is queued only when the chosen unit
            // differs from the party's current one; the tile coordinates are copied into locals
            // for the lambda.
            if (party.currentEntity != newEntity) {                
                addCommand(new RunnableCommand(()->{gameScene.panner.moveToTileIfOutsideDeadzone(tileX, tileY, CameraPanner.defaultMovementFollow, 0.3f);}));
            }
            
            addCommand(new ChangeGameEventNodeCommand(actor, Queries.simulation.getCurrentTurn().getSelectedNode()));
        }
        
        // Rebuild the timeline so it includes the commands added above
        setTimeLine(getTimeLine());
    }
    
    @Override
    public String toString() { return "UNBLOCK-SIM"; }
    
}
