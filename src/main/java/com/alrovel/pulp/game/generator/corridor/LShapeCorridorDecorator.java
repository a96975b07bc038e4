/*
 * Connects the level's main room to diagonally placed rooms with L-shaped corridors.
 * createCorridors() picks a corridor count from the config range and works from the first Main
 * room instance. Each pass takes a random unmarked connector slot there. It then searches the two
 * rooms diagonally ahead for an unmarked slot facing back toward the main room. It marks both
 * slots and links them with a Connector pair. After the loop, each corridor is traced as two
 * straight legs of tiles and added to the main room. Slot marking is the shared state that keeps a
 * slot from serving twice.
 */
package com.alrovel.pulp.game.generator.corridor;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.LevelStencilInstance;
import com.alrovel.pulp.game.generator.RoomStencilInstance;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.slot.Connector;
import com.alrovel.pulp.game.generator.slot.Corridor;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotFunction;

public class LShapeCorridorDecorator implements CorridorDecorator {

  private LShapeCorridorDecoratorConfig config;

  public LShapeCorridorDecorator(LShapeCorridorDecoratorConfig config) {
    this.config = config;
  }

  @Override
  public void createCorridors(LevelStencilInstance stencilInstance, RandomNumbers rnd) {

    // With the default config the bounds are 0 and 2; a count of 0 skips the loop, since its
    // condition is equivalent to size < count.
    final int corridorNumber = rnd.nextInt(config.minCorridors, config.maxCorridors);

    RoomStencilInstance mainRoom = stencilInstance.getRoomStencilInstances(RoomStencil.RoomStencilType.Main).first();

    Array<Corridor> corridors = new Array<>();

    int overflowBreakCounter = 0;

    while (corridors.size <= corridorNumber - 1) {
      Slot start = getFreeDoorSlot(mainRoom, rnd);
      Slot endOne = null;
      Slot endTwo = null;
      RoomStencilInstance dest = null;

      if (start == null) {
        PulpHero.log.debug("No more slots available in mainroom for LSHape corridors. Stopping");
        break;
      }

      Slot.Direction sDir = start.direction;

      RoomStencilInstance destOne = null;
      RoomStencilInstance destTwo = null;

      if (sDir == Slot.Direction.North) {
        // Going North, the candidates are the rooms up-left and up-right; the left one must offer
        // an East slot and the right one a West slot, both facing the column above the main room,
        // and the other branches turn this pattern.
        destOne = getNeighbour(mainRoom,-1,1);
        destTwo = getNeighbour(mainRoom,1,1);
        endOne = getFreeDoorSlot(destOne, rnd, Slot.Direction.East);
        endTwo = getFreeDoorSlot(destTwo, rnd, Slot.Direction.West);
      } else if(sDir == Slot.Direction.East) {
        destOne = getNeighbour(mainRoom,1,1);
        destTwo = getNeighbour(mainRoom,1,-1);
        endOne = getFreeDoorSlot(destOne, rnd, Slot.Direction.South);
        endTwo = getFreeDoorSlot(destTwo, rnd, Slot.Direction.North);
      } else if(sDir == Slot.Direction.South) {
        destOne = getNeighbour(mainRoom,-1,-1);
        destTwo = getNeighbour(mainRoom,1,-1);
        endOne = getFreeDoorSlot(destOne, rnd, Slot.Direction.East);
        endTwo = getFreeDoorSlot(destTwo, rnd, Slot.Direction.West);
      } else if(sDir == Slot.Direction.West) {
        destOne = getNeighbour(mainRoom,-1,1);
        destTwo = getNeighbour(mainRoom,-1,-1);
        endOne = getFreeDoorSlot(destOne, rnd, Slot.Direction.South);
        endTwo = getFreeDoorSlot(destTwo, rnd, Slot.Direction.North);
      } else {
        // should not get this far...
        continue;
      }

      // endTwo holds the chosen end slot from here on
      if (endOne != null && endTwo != null) {
        // A coin flip chooses when both ends are valid; when only one is valid, that end and its
        // room are used.
        boolean rndBool = rnd.nextBoolean();
        if (rndBool) {
          dest = destOne;
          endTwo = endOne;
        } else {
          dest = destTwo;
        }
      } else if (endOne == null && endTwo != null) {
        dest = destTwo;
      } else if (endOne != null && endTwo == null) {
        endTwo = endOne;
        dest = destOne;
      }

      // Attempts that find no end slot are counted too; the start slot stays unmarked on such a
      // failure and can be drawn again, so the loop ends after 1000 attempts.
      ++overflowBreakCounter;

      if (overflowBreakCounter > 1000) {
        // guards against an unterminated loop
        break;
      }

      if (endTwo == null) continue;

      // Marking removes both slots from later getFreeDoorSlot() searches, so neither can start or
      // end another corridor.
      start.setAsMarked();
      endTwo.setAsMarked();

      Connector sConnector = new Connector(start, 1, false);
      Connector dConnector = new Connector(endTwo, 1, false);

      sConnector.setConnectedTo(dConnector);
      dConnector.setConnectedTo(sConnector);

      Corridor corridor = new Corridor(sConnector, dConnector);

      corridors.add(corridor);
      mainRoom.addConnector(sConnector);
      dest.addConnector(dConnector);
    }

    // Tiles are plotted only after every endpoint has been chosen; each corridor is attached to
    // the main room, while its destination room only receives its connector.
    for (int i = 0; i < corridors.size; ++i) {
      plotCorridor(corridors.get(i));
      mainRoom.addCorridor(corridors.get(i));
    }
  }

  /**
   * Steps horizontally first (x=1 East, x=-1 West, 0 stays), then vertically (y=1 North, y=-1
   * South); for (-1, 1) this is the West neighbour's North neighbour, and a missing room at either
   * step gives null.
   */
  private RoomStencilInstance getNeighbour(RoomStencilInstance stencilInstance, int x, int y) {

    RoomStencilInstance result = stencilInstance;

    if (x == 1) result = stencilInstance.getNeighbour(Slot.Direction.East);
    else if (x == -1) result = stencilInstance.getNeighbour(Slot.Direction.West);

    if (result == null) return null;

    if (y == 1) result = result.getNeighbour(Slot.Direction.North);
    else if (y == -1) result = result.getNeighbour(Slot.Direction.South);

    return result;
  }

  /**
   * Gathers unmarked slots from only the first DoorConnector array and the first Connector array
   * into the shared tmpSlots buffer, filtered to the given directions, where none given means any
   * direction. It returns one of them at random, or null for a null room or no match. Each call
   * clears tmpSlots, so its contents hold only until the next call.
   */
  private Slot getFreeDoorSlot(RoomStencilInstance stencilInstance, RandomNumbers rnd,
                               Slot.Direction... directions) {

    if (stencilInstance == null) return null;

    tmpSlots.clear();

    Array<Array<Slot>> allConnectors = stencilInstance.getSlotArrays(SlotFunction.DoorConnector);

    if (allConnectors.size > 0) {
      addMatchingConnectors(tmpSlots, allConnectors.first(), directions);
    }

    // normal connectors are considered as well
    allConnectors = stencilInstance.getSlotArrays(SlotFunction.Connector);

    if (allConnectors.size > 0) {
      addMatchingConnectors(tmpSlots, allConnectors.first(), directions);
    }

    if (tmpSlots.size == 0) return null;

    return tmpSlots.get(rnd.nextInt(tmpSlots.size - 1));
  }

  private Array<Slot> tmpSlots = new Array<>();

  private void addMatchingConnectors(Array<Slot> connectors,
                                     Array<Slot> all,
                                     Slot.Direction... directions) {

    // The labelled continue moves on as soon as one direction matches, so a direction listed twice
    // cannot add the same slot twice.
    outer_loop:
    for (int i = 0; i < all.size; ++i) {
      Slot slot = all.get(i);
      if (slot.isMarked()) continue;
      if (directions.length > 0) {
        for (int j = 0; j < directions.length; ++j) {
          if (directions[j] != slot.direction) continue;
          connectors.add(slot);
          continue outer_loop;
        }
      } else {
        connectors.add(slot);
      }
    }
  }

  /**
   * Walks the edges of the box spanned by the two slot origins. Example: a = (2,5) facing East and
   * b = (6,1) gives row y=5 for x 2..6, then column x=6 for y 1..5. The corner tile is passed to
   * addTile twice.
   */
  private void plotCorridor(Corridor corridor) {

    Slot a = corridor.getStartConnector().getSlot();
    Slot b = corridor.getEndConnector().getSlot();

    // Taking min and max lets both loops count upward, whichever slot lies further east or north.
    int x0 = Math.min(a.bounds.orig.x, b.bounds.orig.x);
    int x1 = Math.max(a.bounds.orig.x, b.bounds.orig.x);

    int y0 = Math.min(a.bounds.orig.y, b.bounds.orig.y);
    int y1 = Math.max(a.bounds.orig.y, b.bounds.orig.y);

    // plot an L shape: horizontal leg first when leaving east or west,
    // vertical leg first otherwise
    if (a.direction == Slot.Direction.East || a.direction == Slot.Direction.West) {
      for (int x = x0; x <= x1; ++x) corridor.addTile(x, a.bounds.orig.y);
      for (int y = y0; y <= y1; ++y) corridor.addTile(b.bounds.orig.x, y);
    } else {
      for (int y = y0; y <= y1; ++y) corridor.addTile(a.bounds.orig.x, y);
      for (int x = x0; x <= x1; ++x) corridor.addTile(x, b.bounds.orig.y);
    }
  }

  @JsonSerializable
  public static class LShapeCorridorDecoratorConfig {
    /**
     * Passed directly to rnd.nextInt as the bounds for the number of corridors.
     */
    @JsonSerialize public int minCorridors = 0;
    @JsonSerialize public int maxCorridors = 2;
  }
}
