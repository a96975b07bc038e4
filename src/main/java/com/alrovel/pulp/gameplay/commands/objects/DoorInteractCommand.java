/*
 * Opens or closes a door as a sequence whose children are created when the command starts, not
 * when it is built. Opening plays a sound, steps the door through its opening and open statuses,
 * disables the door attribute, frees the tile's collision and uncovers neighbouring fog-of-war
 * sectors. Closing mirrors this with closing and closed statuses, re-enables the attribute, blocks
 * the tile and covers neighbouring sectors. Each door status child waits for its animation, so the
 * later steps wait for those animations to finish.
 */
package com.alrovel.pulp.gameplay.commands.objects;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.map.ChangeCollisionCommand;
import com.alrovel.pulp.gameplay.commands.map.SetFoWSectorCommand;
import com.alrovel.pulp.gameplay.map.layer.FogOfWarLayer;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.DoorAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class DoorInteractCommand extends SequenceCommand<InteractiveGameObject> {

    public enum DoorInteract {
        Open,
        Close,
    }


    /**
     * Open is the default, but the constructor always overwrites it.
     */
    private DoorInteract doorInteract = DoorInteract.Open;

    public DoorInteractCommand(InteractiveGameObject actor, DoorInteract doorInteract) {
        super(actor);
        this.setActor(actor);
        this.doorInteract = doorInteract;
        this.startedSignal.add(this::prepare);
    }

    /**
     * Runs on the start signal, so the tile coordinates and fog-of-war checks reflect the map as
     * it is when the door is used, not when the command was queued.
     */
    private void prepare(Signal<Command<InteractiveGameObject>> signal, Command<InteractiveGameObject> command) {

        if (this.doorInteract == DoorInteract.Open) {
            this.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("environment", "OpenDoor")));
            //ask door to open
            this.addCommand(new ChangeDoorStatusCommand(actor, DoorAttribute.DoorStatus.Opening));
            // Two status changes in order: the first waits out the opening animation and the
            // second settles the door in its final state.
            this.addCommand(new ChangeDoorStatusCommand(actor, DoorAttribute.DoorStatus.Open));
            //stop door attribute from registering interactions
            this.addCommand(new SetAttributeActiveCommand(actor, DoorAttribute.class, false));
            //flag tile as not collision
            this.addCommand(new ChangeCollisionCommand(Queries.getTacticalSimulation().currentMap,
                    actor.getTileCoordinates().x, actor.getTileCoordinates().y, CollisionNode.FREE));
            //flag neighbouring fow sectors as discovered
            Array<IntVector2> neighbours = Queries.tiles.getFourDirectionNeighbours(
                    actor.getTileCoordinates().x, actor.getTileCoordinates().y);
            for(IntVector2 neighbour : neighbours) {
                FogOfWarLayer.FogOfWarTile tile = Queries.tiles.getFoWTileAt(neighbour.x, neighbour.y);
                // Only sectors still hidden are added, and the check is made now, when the
                // children are built, not when each child runs.
                if(tile != null && !Queries.tiles.isFoWSectorUncovered(tile.sectorId))
                    this.addCommand(new SetFoWSectorCommand(Queries.getTacticalSimulation().currentMap, tile.sectorId, true));
            }
        } else {
            this.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("environment", "OpenDoor")));
            this.addCommand(new ChangeDoorStatusCommand(actor, DoorAttribute.DoorStatus.Closing));
            this.addCommand(new ChangeDoorStatusCommand(actor, DoorAttribute.DoorStatus.Closed));
            this.addCommand(new SetAttributeActiveCommand(actor, DoorAttribute.class, true));
            this.addCommand(new ChangeCollisionCommand(Queries.getTacticalSimulation().currentMap,
                    actor.getTileCoordinates().x, actor.getTileCoordinates().y, CollisionNode.BLOCKED));
            //flag neighbouring fow sectors as not discovered
            Array<IntVector2> neighbours = Queries.tiles.getFourDirectionNeighbours(
                    actor.getTileCoordinates().x, actor.getTileCoordinates().y);
            for(IntVector2 neighbour : neighbours) {
                FogOfWarLayer.FogOfWarTile tile = Queries.tiles.getFoWTileAt(neighbour.x, neighbour.y);
                // The inverse check: only sectors currently uncovered get a command that marks
                // them as not discovered.
                if(tile != null && Queries.tiles.isFoWSectorUncovered(tile.sectorId))
                    this.addCommand(new SetFoWSectorCommand(Queries.getTacticalSimulation().currentMap, tile.sectorId, false));
            }
        }


        this.setActor(actor);
        this.setTimeLine(this.getTimeLine());
    }

    @Override
    public boolean filledAtRuntime() {
        // Tells the command system that children appear only once prepare has run on start.
        return true;
    }

    @Override
    public String toString() {
        return "DOOR-INTERACT";
    }
}
