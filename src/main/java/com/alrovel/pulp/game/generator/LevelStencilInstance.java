/*
 * Builds a grid of room instances from a level stencil's per-cell room types and indexes them two
 * ways: in insertion order and grouped by room stencil type. buildRooms must run before getGrid
 * returns anything but null. It first creates one instance for each known cell and then links
 * every instance to its four grid neighbours. When an instance's type changes, updateStencilType
 * moves it to the matching group while the flat list stays unchanged.
 */
package com.alrovel.pulp.game.generator;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.assets.LevelStencil;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.assets.RoomStencil.RoomStencilType;
import com.alrovel.pulp.game.generator.slot.Slot.Direction;

/**
 * Instance of a level stencil, holding the room stencil instances laid out on its grid.
 */
public class LevelStencilInstance {
    private LevelStencil stencil;
    /**
     * Groups are created lazily by getRoomStencilInstances, so a type that was only queried maps
     * to an empty array.
     */
    private ObjectMap<RoomStencilType, Array<RoomStencilInstance>> roomsByType = new ObjectMap<>();
    /**
     * Each added instance appears once per addRoomStencilInstance call, in call order.
     */
    private Array<RoomStencilInstance> instances = new Array<>();
    /**
     * Indexed [x][y] like the level stencil's room types; a null cell holds no room.
     */
    private RoomStencilInstance[][] grid;

    public LevelStencilInstance(LevelStencil stencil) {
        this.stencil = stencil;
        PulpHero.log.info("Using level stencil: {}", stencil.getName());
    }

    /**
     * Cells whose room type is null or Unknown get no instance and stay null in the grid.
     */
    public void buildRooms() {
        RoomType[][] roomTypes = stencil.getRoomTypes();
        grid = new RoomStencilInstance[stencil.getWidth()][stencil.getHeight()];
        for(int y = 0; y < stencil.getHeight(); y++) {
            for (int x = 0; x < stencil.getWidth(); x++) {
                // determine room stencil type from room type information from level stencil
                RoomStencilType stencilType = RoomStencilType.Standard;
                RoomType roomType = roomTypes[x][y];
                if(roomType != RoomType.Unknown && roomType != null) {
                    if(roomType == RoomType.Start) {
                        stencilType = RoomStencilType.Start;
                    } else if(roomType == RoomType.Exit) {
                        stencilType = RoomStencilType.End;
                    } else if(roomType == RoomType.Main) {
                        stencilType = RoomStencilType.Main;
                    } else if(roomType == RoomType.Standard) {
                        stencilType = RoomStencilType.Standard;
                    }
                    // Created from a type only, so the instance has no stencil, bounds or
                    // positioned slots yet.
                    RoomStencilInstance instance = new RoomStencilInstance(stencilType);
                    addRoomStencilInstance(instance);
                    grid[x][y] = instance;
                }
            }
        }

        // Linking runs as a second pass because every neighbour must already exist in the grid.
        // Empty neighbour cells are stored as null links. On a 3x2 grid, cell (0,0) gets East =
        // (1,0) and North = (0,1), while West and South are never set.
        for(int y = 0; y < stencil.getHeight(); y++) {
            for (int x = 0; x < stencil.getWidth(); x++) {
                RoomStencilInstance room = grid[x][y];
                if (room != null) {
                    // link the room to its grid neighbours
                    if (x > 0)
                        room.connect(Direction.West, grid[x - 1][y]);
                    if (x < stencil.getWidth() - 1)
                        room.connect(Direction.East, grid[x + 1][y]        );
                    if (y > 0)
                        room.connect(Direction.South, grid[x][y - 1]);
                    if (y < stencil.getHeight() - 1)
                        room.connect(Direction.North, grid[x][y + 1]);
                }
            }
        }
    }

    /**
     * The instance is filed under its current type, so a later type change needs
     * updateStencilType. Adding the same instance twice stores it twice.
     */
    public void addRoomStencilInstance(RoomStencilInstance instance) {
        Array<RoomStencilInstance> rooms = getRoomStencilInstances(instance.getType());
        rooms.add(instance);
        instances.add(instance);
    }

    /**
     * Removes the instance by identity from the first group that holds it, then adds it to the
     * group for getType(). An instance found in no group is simply added.
     */
    public void updateStencilType(RoomStencilInstance instance) {
        for(ObjectMap.Entry<RoomStencil.RoomStencilType, Array<RoomStencilInstance>> entry: roomsByType.entries()) {
            if(entry.value.contains(instance, true)) {
                entry.value.removeValue(instance, true);
                break;
            }
        }
        //re-add into correct type
        Array<RoomStencilInstance> rooms = getRoomStencilInstances(instance.getType());
        rooms.add(instance);
    }

    public Array<RoomStencilInstance> getInstances() {
        return instances;
    }

    public RoomStencilInstance[][] getGrid() {
        return grid;
    }

    /**
     * Missing groups are created and stored, so the returned array is live and later adds appear
     * in it.
     */
    public Array<RoomStencilInstance> getRoomStencilInstances(RoomStencilType type) {
        Array<RoomStencilInstance> rooms = roomsByType.get(type);
        if(rooms == null) {
            rooms = new Array<RoomStencilInstance>();
            roomsByType.put(type, rooms);
        }
        return rooms;
    }

    public LevelStencil getStencil() {
        return stencil;
    }
}
