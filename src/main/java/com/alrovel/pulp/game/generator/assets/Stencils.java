/*
 * Static registry that loads stencil sets and hands out stencils and generators by set name.
 * setupAll() must run before any lookup. It first releases the previous room stencils. It then
 * prepares and parses each set's level stencils, or gives an empty set the shared 1x1 default.
 * Room stencils are grouped by type ordinal together with their mirrored and rotated copies.
 * nextRoomStencil() and nextLevelStencil() pick random entries from those arrays,
 * getNewGenerator() maps a config class to a generator, and the set names feed the Generators
 * drop-down.
 */
package com.alrovel.pulp.game.generator.assets;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.graphics.g2d.PixmapTransform;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.game.generator.StencilSet;
import com.alrovel.pulp.game.generator.generator.LevelGenerator;
import com.alrovel.pulp.game.generator.generator.LevelGeneratorConfig;
import com.alrovel.pulp.game.generator.generator.OutdoorLevelGenerator;
import com.alrovel.pulp.game.generator.generator.SimpleLevelGenerator;
import com.alrovel.pulp.game.generator.utils.StencilHelper;

public class Stencils {

  private static class Set extends StencilSet {

    /**
     * Keyed by RoomStencilType ordinal; each array holds the original rooms of that type followed
     * by their transformed copies.
     */
    IntMap<Array<RoomStencil>> allRoomStencils;

    Set(StencilSet stencilSet) {
      super(stencilSet);
    }
  }

  private static ObjectMap<String, Set> sets;

  /**
   * Kept in input order; the drop-down supplier reads this field on each call, so it always
   * returns the array from the latest setupAll().
   */
  public static String [] setNames;

  public static void setupAll(PixmapAtlas allLoadedStencils, Array<StencilSet> stencilSets) {

    disposeAll();

    sets = new ObjectMap<>(stencilSets.size);
    setNames = new String[stencilSets.size];

    // Mirror values without XY, as to not generate duplicates
    final PixmapTransform.Mirror[] mirrors = {PixmapTransform.Mirror.None, PixmapTransform.Mirror.X,
            PixmapTransform.Mirror.Y};
    final PixmapTransform.Rotate[] rotations = PixmapTransform.Rotate.values(); // noop included

    for (int i = 0; i < stencilSets.size; ++i) {

      StencilSet set = stencilSets.get(i);

      Set stencilSet = new Set(set);
      // Names are map keys, so a later set with the same name replaces the earlier one in sets
      // while setNames still lists both.
      sets.put(stencilSet.name, stencilSet);
      setNames[i] = stencilSet.name;

      // we either use the loaded levelStencils or fall back to the default one
      if (stencilSet.levelStencils.size > 0) {
        for (LevelStencil ls : stencilSet.levelStencils) {
          ls.prepare();
          // The region is found by the stencil path plus "_shape" and must be assigned before
          // parse(), which reads its pixels.
          ls.shapeRegion = allLoadedStencils.findRegion(ls.getPath() + "_shape");
          ls.parse();
        }
      } else {
        stencilSet.levelStencils.add(LevelStencil.DEFAULT);
      }

      stencilSet.allRoomStencils = new IntMap<>(0);

      for (RoomStencil room : stencilSet.roomStencils) {

        RoomStencil.RoomStencilType type = room.getType();

        if (!stencilSet.allRoomStencils.containsKey(type.ordinal()))
          stencilSet.allRoomStencils.put(type.ordinal(), new Array<>(0));

        Array<RoomStencil> roomStencils = stencilSet.allRoomStencils.get(type.ordinal());

        room.prepare();
        room.shapeRegion = allLoadedStencils.findRegion(room.getPath() + "_shape");

        roomStencils.add(room);

        // generate all transformed stencils (without duplicates)
        for (PixmapTransform.Mirror mirror : mirrors) {
          for (PixmapTransform.Rotate rotate : rotations) {
            if (mirror == PixmapTransform.Mirror.None && rotate == PixmapTransform.Rotate.None) continue; // noop
            RoomStencil stencil = StencilHelper.getTransformedRoomStencilCopy(room, mirror, rotate);
            roomStencils.add(stencil);
          }
        }

      } // for each roomStencil
    } // for each stencilSetData

    DropDownListPropertyFactory.DropDownSuppliers.addSupplier(
            DropDownListPropertyFactory.DropDownSuppliers.ListType.Generators,
            () -> setNames);

    PulpHero.log.info("loaded/generated {} stencil sets", sets.size);
  }

  public static void disposeAll() {
    if (sets == null) return;
    Iterables.forEach(sets.values(),
            stencilArray -> Iterables.forEach(stencilArray.allRoomStencils.values(), Stencils::disposeAll));
    sets.clear();
  }

  private static void disposeAll(Array<? extends Stencil> stencils) {
    Iterables.forEach(stencils, Stencil::dispose);
    stencils.clear();
  }

  public static RoomStencil nextRoomStencil(RoomStencil.RoomStencilType roomStencilType, String setName,
                                            RandomNumbers rnd) {
    // Preconditions: setupAll() has loaded setName, and that set holds stencils of the requested
    // type; both lookups are dereferenced directly.
    Set set = sets.get(setName);
    Array<RoomStencil> roomStencils = set.allRoomStencils.get(roomStencilType.ordinal());
    int i = rnd.nextInt(roomStencils.size - 1);
    return roomStencils.get(i);
  }

  public static LevelStencil nextLevelStencil(String setName, RandomNumbers rnd) {
    Set set = sets.get(setName);
    // Every set has at least one level stencil, because setupAll() adds DEFAULT to a set that
    // loaded none.
    int i = rnd.nextInt(set.levelStencils.size - 1);
    return set.levelStencils.get(i);
  }

  public static LevelGeneratorConfig getGeneratorConfig(String setName) {
    Set set = sets.get(setName);
    return set.config;
  }

  public static LevelGenerator getNewGenerator(LevelGeneratorConfig config) {

    if (config instanceof SimpleLevelGenerator.SimpleLevelGeneratorConfig) {
      SimpleLevelGenerator result = new SimpleLevelGenerator();
      result.setConfig((SimpleLevelGenerator.SimpleLevelGeneratorConfig) config);
      return result;
    } else if (config instanceof OutdoorLevelGenerator.OutdoorLevelGeneratorConfig) {
      OutdoorLevelGenerator result = new OutdoorLevelGenerator();
      result.setConfig((OutdoorLevelGenerator.OutdoorLevelGeneratorConfig) config);
      return result;
    }

    // Reached for a null config or any other config type; this generator is returned with no
    // config set.
    return new SimpleLevelGenerator();
  }
}
