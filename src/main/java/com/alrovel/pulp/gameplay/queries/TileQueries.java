/*
 * Answers tile-grid questions for the tactical map. It covers eight-way directions, line of sight
 * and line of fire, cover, areas of tiles, pathfinding, movement-ability targets, fog of war and
 * cover strips. Directions are numbered 0 to 7 clockwise from +y, so 0 is +y, 2 is +x, 4 is -y and
 * 6 is -x; the direction, area and ability queries all use this encoding. Collision data comes
 * from tacticalSimulation.currentMap through getTileType, which reports any tile without a node as
 * BLOCKED. Lines are traced at eight times tile resolution and mapped back to tiles, then checked
 * against tile types, cover and entities. Most results live in reused scratch arrays and vectors,
 * so a result stays valid only until the next query that writes the same buffer.
 */
package com.alrovel.pulp.gameplay.queries;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.math.Bresenham2;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.alrovel.pulp.game.scene.AbstractScene;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.map.Map;
import com.alrovel.pulp.gameplay.map.layer.CollisionLayer;
import com.alrovel.pulp.gameplay.map.layer.FogOfWarLayer;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.ContextCostConnection;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.CoverCircleStrip;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;

public class TileQueries extends BaseQueries{

    /**
     * Read only by the two graphics offset getters, so setScene must run before either of them is
     * called.
     */
    private AbstractScene scene;

    void setScene(AbstractScene scene){
        this.scene = scene;
    }

    public IntVector2 getGraphicsOffset(){
        return scene.graphicsOffset;
    }
    public IntVector2 getGraphicsTileOffset(){
        return scene.graphicsTileOffset;
    }

    /**
     * Shared result buffer for the direction, circle, segment, rectangle, neighbour, dive roll,
     * nearest-tile and fade queries; each of these clears it, so a caller must copy a result
     * before running another of them.
     */
    private Array<IntVector2> tmpIntVectorArray = new Array<IntVector2>();
    /**
     * Second result buffer, used where a query has to combine or filter results that came out of
     * tmpIntVectorArray, as in getTilesInSpread and getGrenadeImpactTilesInCircle.
     */
    private Array<IntVector2> tmpIntVectorArray2 = new Array<IntVector2>();
    private Array<IntVector2> tmpPath = new Array<IntVector2>();
    /**
     * Scratch vector shared by the direction queries, the cover snapping position and the
     * graphics-to-tile conversion; getCoverSnappingPositionInDirection returns it directly.
     */
    private Vector2 tmp = new Vector2();
    /**
     * The vector that getDeltaForDirection returns; any later call overwrites it.
     */
    private IntVector2 tmpIntVector = new IntVector2();

    private Bresenham2 bresenham = new Bresenham2();
    /**
     * Holds the tiles of the last traced line; both line methods return this same array, filled
     * with vectors from tmpLinePool.
     */
    private final Array<IntVector2> tmpLine = new Array<IntVector2>(64);
    /**
     * Supplies the IntVector2 instances for tmpLine, so tracing a line allocates nothing once the
     * pool has warmed up.
     */
    private final Pool<IntVector2> tmpLinePool = new Pool<IntVector2>(64) {
        @Override
        protected IntVector2 newObject() {
            return new IntVector2();
        }
    };

    /**
     * Takes the angle of the vector from source to target and quantises it with
     * getTileDirection(float). For example (0,0) to (1,1) gives 45 degrees, which is direction 1,
     * and (0,0) to (-1,0) gives 180, which is direction 6. Equal source and target give a zero
     * vector, whose angle is 0, so the result is 2.
     */
    public int getTileDirection(int srcX, int srcY, int targetX, int targetY){
        tmp.set(targetX, targetY);
        tmp.sub(srcX, srcY);
        float angle = tmp.angle();
        return getTileDirection(angle);
    }
    /**
     * Same as getTileDirection but snaps to the four cardinal directions only.
     */
    public int getCardinalTileDirection(int srcX, int srcY, int targetX, int targetY){
        tmp.set(targetX, targetY);
        tmp.sub(srcX, srcY);
        float angle = tmp.angle();
        return getCardinalTileDirection(angle);
    }

    /**
     * Splits the angle into eight 45 degree sectors, each centred on a compass direction, with the
     * upper boundary belonging to each sector. Angles follow Vector2.angle, counterclockwise from
     * +x in degrees. So 90 maps to 0, 45 to 1, 0 or 360 to 2, and exactly 67.5 still maps to 1.
     * Any angle at or below 22.5, negatives included, falls into direction 2.
     */
    public int getTileDirection(float angle){
        int newDirection = 0;
        if(angle > 22.5f && angle <= 67.5f){
            newDirection = 1;
        }else if(angle > 67.5f && angle <= 112.5f){
            newDirection = 0;
        }else if(angle > 112.5f && angle <= 157.5f){
            newDirection = 7;
        }else if(angle > 157.5f && angle <= 202.5f){
            newDirection = 6;
        }else if(angle > 202.5f && angle <= 247.5f){
            newDirection = 5;
        }else if(angle > 247.5f && angle <= 292.5f){
            newDirection = 4;
        }else if(angle > 292.5f && angle <= 337.5f){
            newDirection = 3;
        }else if(angle > 337.5f || angle <= 22.5f){
            newDirection = 2;
        }
        return newDirection;
    }
    /**
     * Uses four 90 degree sectors and returns 0, 2, 4 or 6. For example 100 gives 0, 200 gives 6,
     * 300 gives 4, and 330 or exactly 45 give 2.
     */
    public int getCardinalTileDirection(float angle){
        if(angle > 45f && angle <= 135f){
            return 0;
        }else if(angle > 135f && angle <= 225f){
            return 6;
        }else if(angle > 225f && angle <= 315f){
            return 4;
        }
        return 2;
    }
    /**
     * Turns a direction 0 to 7 into a one-tile step, for example 1 gives (1,1) and 6 gives (-1,0).
     * The shared vector is reset first, so any other value yields (0,0). Callers must read or copy
     * the result before the next call.
     */
    public IntVector2 getDeltaForDirection(int direction){
        tmpIntVector.x = 0;
        tmpIntVector.y = 0;
        if(direction == 0){
            tmpIntVector.y = 1;
        }else if(direction == 1){
            tmpIntVector.x = 1;
            tmpIntVector.y = 1;
        }else if(direction == 2){
            tmpIntVector.x = 1;
        }else if(direction == 3){
            tmpIntVector.x = 1;
            tmpIntVector.y = -1;
        }else if(direction == 4){
            tmpIntVector.y = -1;
        }else if(direction == 5){
            tmpIntVector.x = -1;
            tmpIntVector.y = -1;
        }else if(direction == 6){
            tmpIntVector.x = -1;
        }else if(direction == 7){
            tmpIntVector.x = -1;
            tmpIntVector.y = 1;
        }
        return tmpIntVector;
    }

    /**
     * Starts from the tile's origin in world pixels and shifts it by HALF_TILE * 0.5 away from the
     * given direction, since the direction is flipped first. For example direction 0 lowers y.
     * Diagonal directions leave the position unshifted. The returned vector is the shared tmp.
     */
    public Vector2 getCoverSnappingPositionInDirection(int tileX, int tileY, int direction){
        tmp.set(tileX * MapRenderer.TILE_WIDTH, tileY * MapRenderer.TILE_HEIGHT);
        direction = Queries.tiles.getOppositeDirection(direction);
        if(direction == 0){
            tmp.y += MapRenderer.HALF_TILE * 0.5f;
        }else if(direction == 2){
            tmp.x += MapRenderer.HALF_TILE * 0.5f;
        }else if(direction == 4){
            tmp.y -= MapRenderer.HALF_TILE * 0.5f;
        }else if(direction == 6){
            tmp.x -= MapRenderer.HALF_TILE * 0.5f;
        }
        return tmp;
    }

    /**
     * Counts the steps between two directions around the eight-way ring, giving a value from 0 to
     * 4. For example 1 and 7 differ by 6, which folds to 8 - 6 = 2. Inputs are expected to lie in
     * 0 to 7.
     */
    public int getDirectionDelta(int directionA, int directionB){
        int diff = Math.abs(directionA - directionB);
        if(diff > 4){
            return 8 - diff;
        }else{
            return diff;
        }
    }
    public boolean isDirectionCardinal(int direction){
        return direction == 0 || direction == 2
                || direction == 4 || direction == 6;
    }
    /**
     * Turns 90 degrees counterclockwise by stepping back two directions and wrapping below zero.
     * For example 0 gives 6 and 2 gives 0.
     */
    public int getPerpendicularDirection(int direction){
        int newDirection = direction - 2;
        if(newDirection < 0){
            newDirection += 8;
        }
        return newDirection;
    }
    /**
     * Turns 180 degrees by stepping back four and wrapping. For example 0 gives 4 and 5 gives 1.
     */
    public int getOppositeDirection(int direction){
        int newDirection = direction - 4;
        if(newDirection < 0){
            newDirection += 8;
        }
        return newDirection;
    }

    /**
     * Copies the shared delta into a new vector, so the result survives later direction queries.
     */
    public IntVector2 getTileInDirection(int startX, int startY, int direction){
        IntVector2 tmp = getDeltaForDirection(direction);
        return new IntVector2(startX + tmp.x, startY + tmp.y);
    }
    /**
     * Lists the tiles 1 to tiles steps away, with the start tile excluded. For example start
     * (3,3), direction 2 and tiles 2 give (4,3) and (5,3); tiles of 0 or less gives an empty list.
     * The returned array is the shared tmpIntVectorArray.
     */
    public Array<IntVector2> getTilesInDirection(int startX, int startY, int direction, int tiles){
        tmpIntVectorArray.clear();
        IntVector2 delta = getDeltaForDirection(direction);
        for(int i=1; i<=tiles; i++){
            tmpIntVectorArray.add(new IntVector2(startX + delta.x * i, startY + delta.y * i));
        }
        return tmpIntVectorArray;
    }


    // PATHING QUERIES

    private DefaultGraphPath<CollisionNode> path = new DefaultGraphPath<CollisionNode>();
    private DefaultGraphPath<CollisionNode> path2 = new DefaultGraphPath<CollisionNode>();
    private DefaultGraphPath<CollisionNode> path3 = new DefaultGraphPath<CollisionNode>();

    /**
     * The setters write into the current map's pathfinderContext. Values persist after a query, so
     * whatever ran last stays in effect for the next search on that map.
     */
    public void setPathfinderCurrentType(int type){
        tacticalSimulation.currentMap.pathfinderContext.currentEntityType = type;
    }

    public int getPathfinderCurrentType(){
        return tacticalSimulation.currentMap.pathfinderContext.currentEntityType;
    }

    public void setPathfinderCanCoverJump(boolean canCoverJump){
        tacticalSimulation.currentMap.pathfinderContext.canCoverJump = canCoverJump;
    }

    public boolean getPathfinderCanCoverJump(){
        return tacticalSimulation.currentMap.pathfinderContext.canCoverJump;
    }

    public void setPathfinderCurrentDirection(int direction){
        tacticalSimulation.currentMap.pathfinderContext.currentDirection = direction;
    }

    public int getPathfinderCurrentDirection(){
        return tacticalSimulation.currentMap.pathfinderContext.currentDirection;
    }

    /**
     * Returns null if either end has no collision node. It stores the entity type and cover-jump
     * flag in the pathfinder context before searching, so the search runs under them. A found path
     * whose summed node costs reach IMPOSSIBLE_COST is rejected with null. Otherwise the caller
     * gets a new array of new vectors that no other query reuses.
     */
    public Array<IntVector2> getPath(int sourceType, int startX, int startY, int endX, int endY, boolean canCoverJump){
        CollisionLayer targetLayer = tacticalSimulation.currentMap.getCollisionLayer();

        CollisionNode startNode = targetLayer.getNode(startX, startY);
        CollisionNode endNode = targetLayer.getNode(endX, endY);

        if( startNode == null ||
                endNode == null){
            return null;
        }

        setPathfinderCurrentType(sourceType);
        setPathfinderCanCoverJump(canCoverJump);

        path.clear();
        tacticalSimulation.currentMap.pathFinder.searchNodePath(startNode, endNode, tacticalSimulation.heuristic, path);
        if(path == null){
            return null;
        }

        // Totals the per-node cost so that a route forced through an impossible step is refused
        // even when the search returns one.
        float cost = 0;
        for(CollisionNode node : path){
            cost += tacticalSimulation.currentMap.pathFinder.getCost(node);
        }
        if(cost >= ContextCostConnection.IMPOSSIBLE_COST){
            return null;
        }

        tmpPath.clear();
        for(CollisionNode node : path){
            tmpPath.add(new IntVector2(node.x, node.y));
        }
        // The copy detaches the result from tmpPath, which the next getPath call clears.
        return new Array<IntVector2>(tmpPath);
    }

    /**
     * True as soon as any tile on the path has collision type HALF_COVER; an empty path gives
     * false.
     */
    public boolean doesPathRequireCoverJump(Array<IntVector2> path){
        IntVector2 tile;
        for(int i=0; i<path.size; i++) {
            tile = path.get(i);
            if(getTileType(tile.x, tile.y) == CollisionNode.HALF_COVER){
                return true;
            }
        }
        return false;
    }


    // LINE OF SIGHT QUERIES

    /**
     * Verifies if there is at least one line connecting 2 tiles
     * that doesn't pass through full cover.
     * Symmetrical.
     */
    public boolean canTileSeeTile(int startX, int startY, int endX, int endY){

        // both tiles need to be able to see the other
        if(Queries.tiles.canTileSeeTileOneWay(startX, startY, endX, endY) &&
                Queries.tiles.canTileSeeTileOneWay(endX, endY, startX, startY)){
            // Reaching here means both traces passed. They are checked separately because the
            // tiles traced from each end need not be the same, and either one may clip a wall the
            // other misses.
            return true;
        }
        return false;
    }

    /**
     * Checks a close-range shot line. A target one tile away in Chebyshev distance only needs a
     * target tile that is neither BLOCKED nor HALF_COVER. Otherwise every tile on the traced line,
     * the source included, must be in bounds and neither BLOCKED nor HALF_COVER. An entity of a
     * different type than sourceType blocks the line everywhere except on the final tile, where it
     * is the one being hit.
     */
    public boolean canTileShotgunTile(int sourceType, int startX, int startY, int endX, int endY){
        if(getDistanceDelta(startX, startY, endX, endY) == 1){
            if(getTileType(endX, endY) != CollisionNode.BLOCKED
                    && getTileType(endX, endY) != CollisionNode.HALF_COVER){
                return true;
            }
            return false;
        }else{
            // The line is traced at resolution 8 with accuracy 1, so every tile the
            // high-resolution line touches is included.
            Array<IntVector2> line = getResolutionBresenhamLine(startX, startY, endX, endY, 8, 1);
            // make sure no mid-cover stops the line
            IntVector2 point;
            CollisionLayer collision = tacticalSimulation.currentMap.getRawMapCollisionLayer();
            for(int i=0; i < line.size; i++){
                point = line.get(i);
                if(point.x < 0 || point.y < 0 || point.x > collision.getWidth() - 1 || point.y > collision.getHeight() - 1){
                    return false;
                }
                int collisionType = Queries.tiles.getTileType(point.x, point.y);
                if(collisionType == CollisionNode.BLOCKED
                        || collisionType == CollisionNode.HALF_COVER){
                    return false;
                }
                // there's someone in the path
                Entity entity = Queries.simulation.getEntityAtTile(point.x, point.y);
                if(entity != null && entity.type != sourceType){
                    // The last index is the target tile itself, so an enemy standing there does
                    // not block.
                    if(i < line.size - 1){
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Verifies if there is at least one line connecting 2 tiles
     * that doesn't pass through full cover.
     * Not symmetrical.
     */
    private boolean canTileSeeTileOneWay(int startX, int startY, int endX, int endY){

        // For adjacent tiles, including diagonals, only the target's type matters. Half cover
        // never blocks sight here. Equal tiles take the other branch and pass, because their
        // traced line is empty.
        if(getDistanceDelta(startX, startY, endX, endY) == 1){
            if(getTileType(endX, endY) != CollisionNode.BLOCKED){
                return true;
            }
            return false;
        }else{
            Array<IntVector2> line = getResolutionBresenhamLine(startX, startY, endX, endY, 8, 1);
            // make sure no full cover stops the line
            CollisionLayer collision = tacticalSimulation.currentMap.getRawMapCollisionLayer();
            // The traced line starts at the source tile, so a source tile that is itself BLOCKED
            // also fails.
            for(IntVector2 point : line){
                if(point.x < 0 || point.y < 0 || point.x > collision.getWidth() - 1 || point.y > collision.getHeight() - 1){
                    return false;
                }
                if(Queries.tiles.getTileType(point.x, point.y) == CollisionNode.BLOCKED){
                    return false;
                }
            }
            return true;
        }
    }


    // TILE COVER

    public boolean isTileCoveredFrom(int sourceTileX, int sourceTileY, int attackSourceTileX, int attackSourceTileY){
        // An attacker next to the tile, diagonals included, always gets a clear shot.
        if(Queries.tiles.getDistanceDelta(sourceTileX, sourceTileY, attackSourceTileX, attackSourceTileY) == 1){
            return false;
        }
        // Walks the line from the defended tile toward the attacker. Only tiles within one step of
        // the defender count. For example, defender (0,0) and attacker (4,0) give a line through
        // (1,0), (2,0) and so on; (1,0) is checked and the loop stops at (2,0).
        Array<IntVector2> line = Queries.tiles.getResolutionBresenhamLine(sourceTileX, sourceTileY,
                attackSourceTileX, attackSourceTileY, 8, 1);
        // look for cover on the line right next to the source tile
        IntVector2 point;
        // Index 0 is the defender's own tile, and the last index is the attacker's tile, so both
        // are skipped.
        for(int i=1; i < line.size - 1; i++){
            point = line.get(i);
            if(Queries.tiles.getDistanceDelta(sourceTileX, sourceTileY, point.x, point.y) > 1){
                break;
            }
            Cover cover = tacticalSimulation.currentMap.getCoverLayer().getCoverAt(point.x, point.y);
            if(cover != null){
                // A cover object counts only at its own anchor tile (cover.tileX, cover.tileY),
                // not at every tile the cover layer maps to it.
                if(point.x == cover.tileX && point.y == cover.tileY){
                    return true;
                }
            }
        }
        return false;
    }


    // BRESENHAM LINE

    public Array<IntVector2> getBresenhamLine(int startX, int startY, int endX, int endY){
        // Returns the previous line's vectors to the pool before refilling, so any earlier result
        // from either line method is overwritten.
        tmpLinePool.freeAll(tmpLine);
        tmpLine.clear();
        // The points are copied into this class's pooled vectors, so the result does not hold the
        // GridPoint2 instances from Bresenham2.
        Array<GridPoint2> line = bresenham.line(startX, startY, endX, endY);
        for(GridPoint2 pt : line){
            IntVector2 xy = tmpLinePool.obtain();
            tmpLine.add(xy.set(pt.x, pt.y));
        }
        return tmpLine;
    }

    /**
     * Gets a precise bresenham line of tile coordinates.
     * The line is traced at a higher resolution and mapped back to tiles.
     *
     * @param resolution The higher the resolution, the more accurate the line
     * @param accuracy Minimum number of high resolution steps a tile needs to be included
     */
    public Array<IntVector2> getResolutionBresenhamLine(int startX, int startY, int endX, int endY,
                                                        int resolution, int accuracy){
        // Any line returned earlier is recycled here, so callers must finish with one line before
        // tracing the next.
        tmpLinePool.freeAll(tmpLine);
        tmpLine.clear();
        // Adding half the resolution puts both ends at tile centres in high-resolution space. For
        // example, at resolution 8 tile (2,1) becomes (20,12).
        int halfResolution = resolution/2;
        Array<GridPoint2> highResolutionLine = bresenham.line(
                startX * resolution + halfResolution,
                startY * resolution + halfResolution,
                endX * resolution + halfResolution,
                endY * resolution + halfResolution);
        // numberMatches counts consecutive high-resolution steps inside the current tile; lastX of
        // -1 marks that no step has been read yet.
        int numberMatches = 1, lastX = -1, lastY = -1, currentX, currentY;
        for(GridPoint2 step : highResolutionLine){
            // Only the first step sets the current tile. A tile is written out only when the line
            // leaves it, so the final run is never flushed inside the loop.
            if(lastX == -1){
                lastX = step.x / resolution;
                lastY = step.y / resolution;
            }else{
                currentX = step.x / resolution;
                currentY = step.y / resolution;
                // Integer division maps a high-resolution point back to its tile. For example,
                // (0,0) to (3,0) gives x from 4 to 28: 4 to 7 map to tile 0, 8 to 15 to tile 1, 16
                // to 23 to tile 2, and 24 to 28 to tile 3.
                if(currentX == lastX && currentY == lastY){
                    numberMatches++;
                    continue;
                }
                // With accuracy above 1, a tile the line only grazes for fewer steps is dropped
                // from the result.
                if(numberMatches >= accuracy){
                    IntVector2 xy = tmpLinePool.obtain();
                    tmpLine.add(xy.set(lastX, lastY));
                }
                lastX = currentX;
                lastY = currentY;
                numberMatches = 1;
            }
        }
        // Appends the end tile, which the loop never flushes; the (0,0) to (3,0) example finishes
        // as (0,0), (1,0), (2,0), (3,0). Equal start and end give a one-point line, so the result
        // stays empty.
        if(tmpLine.size > 0){
            IntVector2 last = tmpLine.peek();
            if(last.x != endX || last.y != endY){
                IntVector2 xy = tmpLinePool.obtain();
                tmpLine.add(xy.set(endX, endY));
            }
        }
        return tmpLine;
    }

    // CIRCLE

    /**
     * Returns the tile distance between 2 tiles.
     */
    public int getTileDistance(int startX, int startY, int endX, int endY){
        // Euclidean distance truncated to int. For example (0,0) to (1,1) is about 1.41, giving 1,
        // and (0,0) to (2,0) gives 2.
        return (int)Vector2.dst(startX, startY, endX, endY);
    }

    /**
     * Scans the bounding square and keeps the tiles strictly inside the radius. Radius 1 keeps
     * only the centre. Radius 2 keeps the centre and its eight neighbours, since a diagonal has
     * 1+1 = 2 < 4, but not (2,0), which has 4. Tiles outside the map are not excluded.
     */
    public Array<IntVector2> getTilesInCircle(int cX, int cY, int radius){
        tmpIntVectorArray.clear();
        for(int y = cY - radius; y<=cY + radius; y++){
            for(int x = cX - radius; x<=cX + radius; x++){
                if(isPointInsideCircle(x, y, cX, cY, radius)){
                    tmpIntVectorArray.add(new IntVector2(x, y));
                }
            }
        }
        return tmpIntVectorArray;
    }
    public Array<IntVector2> getTilesInCircle(int cX, int cY, int radius, Array<IntVector2> filter){
        return getTilesInCircle(cX, cY, radius, true, filter);
    }
    /**
     * When includeBlocked is false, only FREE tiles remain, and tiles outside the map drop out
     * because getTileType reports them as BLOCKED. The filter is checked with contains(value,
     * false), which compares by equals rather than identity.
     */
    public Array<IntVector2> getTilesInCircle(int cX, int cY, int radius, boolean includeBlocked, Array<IntVector2> filter){
        tmpIntVectorArray.clear();
        for(int y = cY - radius; y<=cY + radius; y++){
            for(int x = cX - radius; x<=cX + radius; x++){
                IntVector2 newVec2 = new IntVector2(x, y);
                int tileType = Queries.tiles.getTileType(x, y);
                if((includeBlocked || tileType == CollisionNode.FREE)
                        && isPointInsideCircle(x, y, cX, cY, radius)
                        && (filter == null || !filter.contains(newVec2, false))){
                    tmpIntVectorArray.add(new IntVector2(x, y));
                }
            }
        }
        return tmpIntVectorArray;
    }
    /**
     * Filters the shared circle buffer in place, stepping i back after each removal so the tile
     * shifted into that index is still checked. The returned array is tmpIntVectorArray.
     */
    public Array<IntVector2> getVisibleTilesInCircle(int cX, int cY, int radius){
        Array<IntVector2> circleTiles = getTilesInCircle(cX, cY, radius);
        IntVector2 tile;
        for(int i=0; i<circleTiles.size; i++){
            tile = circleTiles.get(i);
            if(Queries.tiles.canTileSeeTile(cX, cY, tile.x, tile.y) == false){
                circleTiles.removeIndex(i);
                i--;
                continue;
            };
        }
        return circleTiles;
    }
    /**
     * Keeps the tiles the centre can see whose collision type is not VOID, BLOCKED or HALF_COVER.
     */
    public Array<IntVector2> getGrenadeThrowableTilesInCircle(int cX, int cY, int radius){
        Array<IntVector2> circleTiles = getTilesInCircle(cX, cY, radius);
        IntVector2 tile;
        int type;
        for(int i=0; i<circleTiles.size; i++){
            tile = circleTiles.get(i);
            if(Queries.tiles.canTileSeeTile(cX, cY, tile.x, tile.y) == false){
                circleTiles.removeIndex(i);
                i--;
                continue;
            }else{
                type = Queries.tiles.getTileType(tile.x, tile.y);
                // A grenade cannot land on a wall, on a VOID tile or on a half-cover tile.
                if(type == CollisionNode.VOID || type == CollisionNode.BLOCKED
                        || type == CollisionNode.HALF_COVER){
                    circleTiles.removeIndex(i);
                    i--;
                    continue;
                }
            }
        }
        return circleTiles;
    }
    /**
     * Gathers the tiles a blast can affect. It keeps visible tiles that are not BLOCKED or VOID,
     * and keeps HALF_COVER tiles only if an explosive sits there. Each survivor must then pass
     * isTileGrenadeImpactReachable. The result is tmpIntVectorArray2.
     */
    public Array<IntVector2> getGrenadeImpactTilesInCircle(int cX, int cY, int radius){
        IntVector2 tile;
        int tileType;
        tmpIntVectorArray2.clear();
        // The visible tiles come back in tmpIntVectorArray; copying them lets this method filter
        // and return its own buffer.
        tmpIntVectorArray2.addAll(getVisibleTilesInCircle(cX, cY, radius));
        for(int i=0; i<tmpIntVectorArray2.size; i++){
            tile = tmpIntVectorArray2.get(i);
            tileType = Queries.tiles.getTileType(tile.x, tile.y);
            if(tileType == CollisionNode.BLOCKED || tileType == CollisionNode.VOID){
                tmpIntVectorArray2.removeIndex(i);
                i--;
                continue;
            }else if(tileType == CollisionNode.HALF_COVER){
                if(Queries.simulation.isExplosiveAtTile(tile.x, tile.y) == false){
                    tmpIntVectorArray2.removeIndex(i);
                    i--;
                    continue;
                }
            }
        }

        for(int i=0; i<tmpIntVectorArray2.size; i++){
            tile = tmpIntVectorArray2.get(i);
            if(isTileGrenadeImpactReachable(cX, cY, tile.x, tile.y) == false){
                tmpIntVectorArray2.removeIndex(i);
                i--;
                continue;
            }
        }

        return tmpIntVectorArray2;
    }
    /**
     * A half-cover tile holding an explosive counts as reached without tracing a line. Otherwise
     * an adjacent tile must not be BLOCKED, VOID or HALF_COVER. A farther tile needs a traced
     * line, start tile included, that stays in bounds and crosses none of those three types.
     */
    private boolean isTileGrenadeImpactReachable(int startX, int startY, int endX, int endY){
        if(getTileType(endX, endY) == CollisionNode.HALF_COVER
                && Queries.simulation.isExplosiveAtTile(endX, endY)){
            return true;
        }
        if(getDistanceDelta(startX, startY, endX, endY) == 1){
            if(getTileType(endX, endY) != CollisionNode.BLOCKED
                    && getTileType(endX, endY) != CollisionNode.VOID
                    && getTileType(endX, endY) != CollisionNode.HALF_COVER){
                return true;
            }
            return false;
        }else{
            Array<IntVector2> line = getResolutionBresenhamLine(startX, startY, endX, endY, 8, 1);
            // make sure no mid-cover stops the line
            IntVector2 point;
            CollisionLayer collision = tacticalSimulation.currentMap.getRawMapCollisionLayer();
            for(int i=0; i < line.size; i++){
                point = line.get(i);
                if(point.x < 0 || point.y < 0 || point.x > collision.getWidth() - 1 || point.y > collision.getHeight() - 1){
                    return false;
                }
                int collisionType = Queries.tiles.getTileType(point.x, point.y);
                if(collisionType == CollisionNode.BLOCKED
                        || collisionType == CollisionNode.HALF_COVER
                        || collisionType == CollisionNode.VOID){
                    return false;
                }
            }
            return true;
        }
    }
    /**
     * Strict less-than against the squared radius, so tiles at exactly the radius are excluded.
     */
    public boolean isPointInsideCircle (int tileX, int tileY, int cX, int cY, int radius) {
        return ((tileX - cX) * (tileX - cX) + (tileY - cY) * (tileY - cY) < radius * radius);
    }

    /**
     * Builds two edge vectors of length radius from (-1,0) rotated by the begin and end angles. A
     * point must lie clockwise of the start edge, not clockwise of the end edge, and within the
     * radius. For example, begin 0 and end 90 accept (1,1) and reject (-1,-1). The centre itself
     * fails, because its cross product is zero.
     */
    public boolean isPointInsideSector(int tileX, int tileY, int cX, int cY, int radius,
                                       float angleBegin, float angleEnd){
        // The test intersects two half-planes, which only describes the wanted sector when the
        // span is at most 180 degrees, so wider spans are refused.
        if(Math.abs(angleBegin - angleEnd) > 180){
            throw new IllegalArgumentException("Angles need to be < 180. If you don't like this, fix it please.");
        }
        Vector2 sectorStart = new Vector2(-1,0);
        // Widening each edge by 0.01 degrees lets points lying exactly on an edge pass the strict
        // cross-product test.
        sectorStart.rotate(angleBegin - 0.01f);
        sectorStart.scl(radius);
        Vector2 sectorEnd = new Vector2(-1,0);
        sectorEnd.rotate(angleEnd + 0.01f);
        sectorEnd.scl(radius);
        Vector2 relPoint = new Vector2(tileX - cX, tileY - cY);

        return  !isVector2Clockwise(sectorEnd, relPoint) &&
                 isVector2Clockwise(sectorStart, relPoint) &&
                 isVectorWithinRadius(relPoint, radius * radius);
    }

    /**
     * Sign of the 2D cross product: true when b lies clockwise of a, and false when the two are
     * collinear.
     */
    private boolean isVector2Clockwise(Vector2 a, Vector2 b){
        return -a.x*b.y + a.y*b.x > 0;
    }
    private boolean isVectorWithinRadius(Vector2 v, float radiusSquared){
        return v.x * v.x + v.y * v.y <= radiusSquared;
    }

    /**
     * The centre tile is always added first, because the sector test rejects the zero vector.
     * Every other tile must pass both the circle and the sector tests. The result is
     * tmpIntVectorArray.
     */
    public Array<IntVector2> getCircleSegment(int cX, int cY, int radius,
                                              float angleBegin, float angleEnd){
        tmpIntVectorArray.clear();
        tmpIntVectorArray.add(new IntVector2(cX, cY));
        for(int y = cY - radius; y<=cY + radius; y++){
            for(int x = cX - radius; x<=cX + radius; x++){
                if(x == cX && y == cY){
                    continue;
                }
                if(isPointInsideCircle(x, y, cX, cY, radius)){
                    if(isPointInsideSector(x, y, cX, cY, radius, angleBegin, angleEnd)){
                        tmpIntVectorArray.add(new IntVector2(x, y));
                    }
                }
            }
        }
        return tmpIntVectorArray;
    }

    public Array<IntVector2> getAttackableTilesInArc(int startX, int startY, int range, EntityQueries.AngleRange arc){
        // Copies the segment into a new array, so removals here do not touch the shared buffer and
        // the result outlives later area queries.
        Array<IntVector2> segmentTiles = new Array<IntVector2>(Queries.tiles.getCircleSegment(startX, startY,
                range, arc.begin, arc.begin + arc.degrees));
        IntVector2 tile;
        for(int i=0; i<segmentTiles.size; i++){
            tile = segmentTiles.get(i);
            // check attack range for this tile
            if(Queries.entities.canTileAttackTile(startX, startY, tile.x, tile.y, range) == false){
                segmentTiles.removeIndex(i);
                i--;
                continue;
            };
        }
        return segmentTiles;
    }

    /**
     * Keeps the segment tiles that the source can see both ways and can also hit with
     * canTileShotgunTile for the given sourceType. The result is a new array.
     */
    public Array<IntVector2> getShotgunnableTilesInArc(int sourceType, int startX, int startY,
                                                       int range, EntityQueries.AngleRange arc){
        Array<IntVector2> segmentTiles = new Array<IntVector2>(Queries.tiles.getCircleSegment(startX, startY,
                range, arc.begin, arc.begin + arc.degrees));
        IntVector2 tile;
        for(int i=0; i<segmentTiles.size; i++){
            tile = segmentTiles.get(i);
            // check visibility and shot line for this tile
            if(Queries.tiles.canTileSeeTile(startX, startY, tile.x, tile.y) == false){
                segmentTiles.removeIndex(i);
                i--;
                continue;
            }else{
                if(Queries.tiles.canTileShotgunTile(sourceType, startX, startY, tile.x, tile.y) == false){
                    segmentTiles.removeIndex(i);
                    i--;
                    continue;
                }
            }

        }
        return segmentTiles;
    }

    /**
     * Returns the three tiles around the source centred on its facing toward the target. For
     * example, facing 0 gives the tiles in directions 0, 7 and 1. Each is a new vector, placed in
     * tmpIntVectorArray.
     */
    public Array<IntVector2> getStrikeTilesForTileLookingAt(int sourceTileX, int sourceTileY, int tileX, int tileY) {
        tmpIntVectorArray.clear();
        int direction = Queries.tiles.getTileDirection(sourceTileX, sourceTileY, tileX, tileY);
        // Neighbouring directions wrap around the ring, so 0's left is 7 and 7's right is 0.
        int leftDirection = direction - 1;
        int rightDirection = direction + 1;

        if(leftDirection < 0){
            leftDirection = 7;
        }
        if(rightDirection > 7){
            rightDirection = 0;
        }

        tmpIntVectorArray.add(Queries.tiles.getTileInDirection(sourceTileX, sourceTileY, direction));
        tmpIntVectorArray.add(Queries.tiles.getTileInDirection(sourceTileX, sourceTileY, leftDirection));
        tmpIntVectorArray.add(Queries.tiles.getTileInDirection(sourceTileX, sourceTileY, rightDirection));
        return tmpIntVectorArray;
    }


    // RECTANGLE

    public Array<IntVector2> getTilesInRectangle(int x1, int y1, int x2, int y2){
        tmpIntVectorArray.clear();
        // Both upper bounds are exclusive, so (x1,y1) to (x2,y2) yields (x2-x1) times (y2-y1)
        // tiles. Tiles are listed column by column.
        for(int x = x1; x < x2; x++){
            for(int y = y1; y < y2; y++){
                tmpIntVectorArray.add(new IntVector2(x, y));
            }
        }
        return tmpIntVectorArray;
    }

    /**
     * With the exclusive upper bound, halfSize 1 around (5,5) covers x and y from 4 to 5 only,
     * which is 4 tiles.
     */
    public Array<IntVector2> getTilesInSquare(int cX, int cY, int halfSize){
        return getTilesInRectangle(cX - halfSize, cY - halfSize,
                cX + halfSize, cY + halfSize);
    }

    // NEAREST NEIGHBOURS

    public Array<IntVector2> getFourDirectionNeighbours(int tileX, int tileY){
        // Uses the current map for the bounds.
        return getFourDirectionNeighbours(tacticalSimulation.currentMap, tileX, tileY);
    }
    /**
     * Neighbours are bounded by the map's width and height only; tile type and occupancy are not
     * checked. The order is -x, +x, -y, +y.
     */
    public Array<IntVector2> getFourDirectionNeighbours(Map map, int tileX, int tileY){
        tmpIntVectorArray.clear();
        if(tileX >= 1){
            tmpIntVectorArray.add(new IntVector2(tileX - 1, tileY));
        }
        if(tileX <= map.width - 2){
            tmpIntVectorArray.add(new IntVector2(tileX + 1, tileY));
        }
        if(tileY >= 1){
            tmpIntVectorArray.add(new IntVector2(tileX, tileY - 1));
        }
        if(tileY <= map.height - 2){
            tmpIntVectorArray.add(new IntVector2(tileX, tileY + 1));
        }
        return tmpIntVectorArray;
    }

    public Array<IntVector2> getEightDirectionNeighbours(int tileX, int tileY){
        return getEightDirectionNeighbours(tacticalSimulation.currentMap, tileX, tileY);
    }
    /**
     * A null map gives an empty list. Neighbours come in clockwise order starting at -x: W, NW, N,
     * NE, E, SE, S, SW. Tiles outside the map are skipped.
     */
    public Array<IntVector2> getEightDirectionNeighbours(Map map, int tileX, int tileY){
        tmpIntVectorArray.clear();
        if(map == null){
            return tmpIntVectorArray;
        }
        if(tileX >= 1){
            tmpIntVectorArray.add(new IntVector2(tileX - 1, tileY));
        }
        if(tileX >= 1 && tileY <= map.height - 2){
            tmpIntVectorArray.add(new IntVector2(tileX - 1, tileY + 1));
        }
        if(tileY <= map.height - 2){
            tmpIntVectorArray.add(new IntVector2(tileX, tileY + 1));
        }
        if(tileX <= map.width - 2 && tileY <= map.height - 2){
            tmpIntVectorArray.add(new IntVector2(tileX + 1, tileY + 1));
        }
        if(tileX <= map.width - 2){
            tmpIntVectorArray.add(new IntVector2(tileX + 1, tileY));
        }
        if(tileX <= map.width - 2 && tileY >= 1){
            tmpIntVectorArray.add(new IntVector2(tileX + 1, tileY - 1));
        }
        if(tileY >= 1){
            tmpIntVectorArray.add(new IntVector2(tileX, tileY - 1));
        }
        if(tileX >= 1 && tileY >= 1){
            tmpIntVectorArray.add(new IntVector2(tileX - 1, tileY - 1));
        }
        return tmpIntVectorArray;
    }

    /**
     * Chebyshev distance, the larger of the x and y gaps, so diagonal neighbours are 1 apart. For
     * example (0,0) to (3,1) gives 3.
     */
    public int getDistanceDelta(int startX, int startY, int endX, int endY){
        return Math.max(Math.abs(endX - startX), Math.abs(startY - endY));
    }

    // DIVE ROLL QUERIES

    public Array<IntVector2> getDiveRollTiles(Entity entity){
        // The four candidates lie two tiles away along each axis; the in-place filter keeps those
        // that pass isValidDiveRollTarget.
        tmpIntVectorArray.clear();
        tmpIntVectorArray.add(new IntVector2(entity.tileX + 2, entity.tileY));
        tmpIntVectorArray.add(new IntVector2(entity.tileX - 2, entity.tileY));
        tmpIntVectorArray.add(new IntVector2(entity.tileX, entity.tileY + 2));
        tmpIntVectorArray.add(new IntVector2(entity.tileX, entity.tileY - 2));
        IntVector2 tile;
        for(int i=0; i<tmpIntVectorArray.size; i++){
            tile = tmpIntVectorArray.get(i);
            if(isValidDiveRollTarget(entity, tile.x, tile.y) == false){
                tmpIntVectorArray.removeIndex(i);
                i--;
                continue;
            }
        }
        return tmpIntVectorArray;
    }

    /**
     * A dive roll must go straight along an axis, exactly two tiles, over a cover object on the
     * tile in between. It must land on a FREE, unoccupied tile.
     */
    public boolean isValidDiveRollTarget(Entity entity, int tileX, int tileY) {
        IntVector2 delta;
        // A target off the straight axes fails here. For example, an offset of (2,1) has an angle
        // of about 26.6 degrees, which gives direction 1 and is not cardinal.
        int direction = getTileDirection(entity.tileX, entity.tileY, tileX, tileY);
        if(isDirectionCardinal(direction) == false){
            return false;
        }
        if(getDistanceDelta(entity.tileX, entity.tileY, tileX, tileY) != 2){
            return false;
        }
        // The delta is the step toward the target, so the checked tile is the one between the
        // entity and the landing tile.
        delta = getDeltaForDirection(direction);
        if(Queries.simulation.getCoverAtTile(entity.tileX + delta.x,
                entity.tileY + delta.y) == null){
            return false;
        }
        if(tacticalSimulation.currentMap.getCollisionLayer()
                .getCollision(tileX, tileY) != CollisionNode.FREE){
            return false;
        }
        if(Queries.simulation.getEntityAtTile(tileX, tileY) != null){
            return false;
        }
        return true;
    }

    // SIDESTEP QUERIES

    public Array<IntVector2> getSidestepTiles(Entity entity){
        // Keeps the four axis neighbours of the entity that are valid sidestep targets; the list
        // is tmpIntVectorArray.
        Array<IntVector2> neighbours = getFourDirectionNeighbours(entity.tileX, entity.tileY);
        IntVector2 tile;
        for(int i=0; i<neighbours.size; i++){
            tile = neighbours.get(i);
            if(isValidSidestepTile(entity.tileX, entity.tileY, tile.x, tile.y) == false){
                neighbours.removeIndex(i);
                i--;
                continue;
            }
        }
        return neighbours;
    }

    public Array<IntVector2> getSidestepTiles(int tileX, int tileY){
        Array<IntVector2> neighbours = getFourDirectionNeighbours(tileX, tileY);
        IntVector2 tile;
        for(int i=0; i<neighbours.size; i++){
            tile = neighbours.get(i);
            if(isValidSidestepTile(tileX, tileY, tile.x, tile.y) == false){
                neighbours.removeIndex(i);
                i--;
                continue;
            }
        }
        return neighbours;
    }

    /**
     * A sidestep goes one tile along an axis onto a FREE, unoccupied tile. On at least one side,
     * the tile beside the source must be BLOCKED while the tile beside the target is not. In other
     * words, the step leaves the end of a wall.
     */
    public boolean isValidSidestepTile(int sourceX, int sourceY, int tileX, int tileY) {
        IntVector2 tileOne, tileTwo;
        boolean onePassed;

        if(getTileType(tileX, tileY) != CollisionNode.FREE){
            return false;
        }
        if(Queries.simulation.getEntityAtTile(tileX, tileY) != null){
            return false;
        }
        // A diagonal neighbour fails here even though its Chebyshev distance is 1.
        int direction = getTileDirection(sourceX, sourceY, tileX, tileY);
        if(isDirectionCardinal(direction) == false){
            return false;
        }
        if(getDistanceDelta(sourceX, sourceY, tileX, tileY) != 1){
            return false;
        }

        // For example, source (5,5) and target (5,6) give direction 0, so perpendicularOne is 6
        // and perpendicularTwo is 2. The checks compare (4,6) with (4,5), then (6,6) with (6,5).
        int perpendicularOne, perpendicularTwo;
        perpendicularOne = getPerpendicularDirection(direction);
        perpendicularTwo = getOppositeDirection(perpendicularOne);

        onePassed = false;

        // check perpendiculars for accessibility
        // tile beside the target not full cover and tile beside the source full cover
        tileOne = getTileInDirection(tileX, tileY, perpendicularOne);
        tileTwo = getTileInDirection(sourceX, sourceY, perpendicularOne);
        // Tiles outside the map count as BLOCKED, so a source on the map edge can satisfy the wall
        // condition.
        if(getTileType(tileOne.x, tileOne.y) != CollisionNode.BLOCKED &&
                getTileType(tileTwo.x, tileTwo.y) == CollisionNode.BLOCKED){
            onePassed = true;
        }

        tileOne = getTileInDirection(tileX, tileY, perpendicularTwo);
        tileTwo = getTileInDirection(sourceX, sourceY, perpendicularTwo);
        if(getTileType(tileOne.x, tileOne.y) != CollisionNode.BLOCKED &&
                getTileType(tileTwo.x, tileTwo.y) == CollisionNode.BLOCKED){
            onePassed = true;
        }

        if(onePassed == false){
            return false;
        }
        return true;
    }

    // MISC QUERIES

    public int getTileType(int tileX, int tileY) {
        // Uses the current map.
        return getTileType(tacticalSimulation.currentMap, tileX, tileY);
    }
    public int getTileType(Map map, int tileX, int tileY) {
        CollisionLayer collision = map.getCollisionLayer();
        // A tile with no node, including any tile outside the layer, is treated as BLOCKED, so
        // callers can probe past the map edge safely.
        CollisionNode node = collision.getNode(tileX, tileY);
        if(node != null){
            return node.type;
        }else{
            return CollisionNode.BLOCKED;
        }
    }

    /**
     * True for walls, and also for any tile outside the map.
     */
    public boolean isFullCover(int tileX, int tileY) {
        return getTileType(tileX, tileY) == CollisionNode.BLOCKED;
    }
    public boolean isFullCover(Map map, int tileX, int tileY) {
        return getTileType(map, tileX, tileY) == CollisionNode.BLOCKED;
    }

    /**
     * Half cover is decided by whether a cover object occupies the tile, not by the collision
     * type.
     */
    public boolean isHalfCover(int tileX, int tileY) {
        if(Queries.simulation.getCoverAtTile(tileX, tileY) == null){
            return false;
        }
        return true;
    }
    public boolean isHalfCover(Map map, int tileX, int tileY) {
        if(Queries.simulation.getCoverAtTile(map, tileX, tileY) == null){
            return false;
        }
        return true;
    }

    /**
     * Returns the target plus spread tiles on each side of it, along the line perpendicular to the
     * source-to-target direction. For example, source (0,0), target (0,5) and spread 1 give
     * direction 0, then sides 6 and 2. The result is (0,5), (-1,5), (1,5).
     */
    public Array<IntVector2> getTilesInSpread(int targetX, int targetY, int sourceX, int sourceY, int spread){
        tmpIntVectorArray2.clear();
        tmpIntVectorArray2.add(new IntVector2(targetX, targetY));
        if(spread != 0){
            int direction = Queries.tiles.getTileDirection(sourceX, sourceY, targetX, targetY);
            int leftDirection = Queries.tiles.getPerpendicularDirection(direction);
            int rightDirection = Queries.tiles.getOppositeDirection(leftDirection);

            // Each getTilesInDirection call refills tmpIntVectorArray, so its tiles are copied
            // into tmpIntVectorArray2 before the second call.
            tmpIntVectorArray2.addAll(Queries.tiles.getTilesInDirection(targetX, targetY, leftDirection, spread));
            tmpIntVectorArray2.addAll(Queries.tiles.getTilesInDirection(targetX, targetY, rightDirection, spread));
        }
        return tmpIntVectorArray2;
    }


    /**
     * Close combat covers every visible tile in a circle; other weapons use the ambush's firing
     * arc.
     */
    public Array<IntVector2> getAmbushTiles(Ambush ambush){

        if(ambush.source.getWeapon().weaponType == Weapon.WeaponType.CloseCombat){
            // The radius is range + 1 because the circle test is strict. For example, range 1
            // becomes radius 2, which includes the diagonal neighbours.
            return Queries.tiles.getVisibleTilesInCircle(ambush.source.tileX, ambush.source.tileY,
                    ambush.source.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1);
        }else{
            return Queries.tiles.getAttackableTilesInArc(ambush.source.tileX, ambush.source.tileY,
                    ambush.source.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1, ambush.angleRange);
        }


    }

    /**
     * Free means the collision type is FREE and no entity stands on the tile.
     */
    public boolean isTileFree(int tileX, int tileY){
        if(getTileType(tileX, tileY) != CollisionNode.FREE){
            return false;
        }
        if(Queries.simulation.getEntityAtTile(tileX, tileY) != null){
            return false;
        }
        return true;
    }

    /**
     * Checks the tile against the current map's width and height, inclusive of 0 and exclusive of
     * the size.
     */
    public boolean isTileInMapBoundaries(int tileX, int tileY){
        int mapWidth = Queries.getTacticalSimulation().currentMap.getWidth();
        int mapHeight = Queries.getTacticalSimulation().currentMap.getHeight();
        if(tileX >= 0 && tileX <= mapWidth - 1
                && tileY >= 0 && tileY <= mapHeight - 1){
            return true;
        }
        return false;
    }

    /**
     * Among the target's eight neighbours, picks the free tile with the smallest Manhattan
     * distance to the source. Ties keep the earliest tile in neighbour order. Returns null when no
     * neighbour is free.
     */
    public IntVector2 getClosestFreeTile(int sourceX, int sourceY, int targetX, int targetY){
        Array<IntVector2> tiles = Queries.tiles.getEightDirectionNeighbours(targetX, targetY);
        IntVector2 closest = null;
        int closestDistance = Integer.MAX_VALUE;
        int distance;
        for(IntVector2 tile : tiles){
            if(Queries.tiles.isTileFree(tile.x, tile.y)){
                distance = Math.abs(tile.x - sourceX) + Math.abs(tile.y - sourceY);
                if(closest == null || distance < closestDistance){
                    closest = tile;
                    closestDistance = distance;
                }
            }
        }
        return closest;
    }

    /**
     * Ranks the free neighbours by walking cost from the source under the given entity type and
     * cover-jump flag, instead of by grid distance. Neighbours for which getWalkToCostInTiles
     * returns -1 are skipped.
     */
    public IntVector2 getClosestFreeTileImproved(int sourceX, int sourceY, int targetX, int targetY,
                                                 int type, boolean canCoverJump){
        Array<IntVector2> tiles = Queries.tiles.getEightDirectionNeighbours(targetX, targetY);
        IntVector2 closest = null;
        int closestDistance = Integer.MAX_VALUE;
        int distance;
        for(IntVector2 tile : tiles){
            if(Queries.tiles.isTileFree(tile.x, tile.y)){
                distance = Queries.entities.getWalkToCostInTiles(sourceX, sourceY,
                        tile.x, tile.y, type, canCoverJump);
                if(distance == -1){
                    continue;
                }
                if(closest == null || distance < closestDistance){
                    closest = tile;
                    closestDistance = distance;
                }
            }
        }
        return closest;
    }

    /**
     * Same bounds test as isTileInMapBoundaries, using the map's width and height fields directly.
     */
    public boolean isWithinMapBounds(int lastTileX, int lastTileY) {
        Map map = tacticalSimulation.currentMap;
        if(lastTileX >= 0 && lastTileY >= 0 &&
                lastTileX <= map.width - 1 && lastTileY <= map.height - 1){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns the angle pointing from target back to source, in [0, 360). For example, a target
     * due +x gives 0 + 180 = 180, and a target due +y gives 90 + 180 = 270.
     */
    public float getAngleBetweenTiles(int sourceX, int sourceY, int targetX, int targetY){
        float attackAngle = new Vector2(targetX, targetY).sub(sourceX, sourceY).angle();
        attackAngle += 180;
        if(attackAngle > 360) {
            attackAngle -= 360;
        }
        // A target due -x gives 180 + 180 = 360, which is folded to 0 so the result stays below
        // 360.
        if(attackAngle == 360){
            attackAngle = 0;
        }
        return attackAngle;
    }

    /**
     * Checks only the four axis neighbours. Half cover is found through a cover object, and walls
     * count only when allowWalls is true.
     */
    public boolean hasCoverNeighbour(int x, int y, boolean allowWalls) {
        Array<IntVector2> neighbours = getFourDirectionNeighbours(x, y);
        for(IntVector2 tile : neighbours){
            if(Queries.tiles.isHalfCover(tile.x, tile.y)){
                return true;
            }else if(allowWalls && Queries.tiles.getTileType(tile.x, tile.y) == CollisionNode.BLOCKED){
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every tile that has no half cover neighbour
     * (or wall neighbour, if walls are allowed)
     */
    public Array<IntVector2> filterNonCoverTiles(Array<IntVector2> tiles, boolean allowWalls){
        // Filters the given list in place and returns it. Each hasCoverNeighbour call clears and
        // refills tmpIntVectorArray, so the list passed in must not be that shared buffer.
        for(int i = 0; i < tiles.size; i++){
            IntVector2 tile = tiles.get(i);
            if(Queries.tiles.hasCoverNeighbour(tile.x, tile.y, allowWalls) == false){
                tiles.removeIndex(i);
                i--;
                continue;
            }
        }
        return tiles;
    }

    /**
     * Gets the nearest free tiles
     */
    public Array<IntVector2> getNearestFreeTiles(int tileX, int tileY, int tileNumber){
        // Walks square rings outward from the tile, ring n starting at the corner (x-n, y+n). Each
        // ring goes +x, -y, -x, then +y for 2n steps each, collecting in-bounds free tiles until
        // tileNumber are found. Results are ordered by ring, then clockwise. The centre tile
        // itself is never examined.
        tmpIntVectorArray.clear();
        int currentSize = 1;
        int stepCounter = 0;
        int directionIndex = 0;

        // build steps
        IntVector2[] directions = {new IntVector2(1, 0), new IntVector2(0, -1),
        new IntVector2(-1, 0), new IntVector2(0, 1)};
        IntVector2 direction = directions[directionIndex];
        IntVector2 currentTile = new IntVector2(tileX - currentSize, tileY + currentSize);
        Map map = tacticalSimulation.currentMap;
        // Caps the ring size at a bound that grows with the start position and map size, so the
        // loop ends even when too few free tiles exist.
        int maxSize = Math.abs(tileX) + Math.abs(tileY) + map.getWidth() + map.getHeight();
        while(tmpIntVectorArray.size < tileNumber && currentSize <= maxSize){
            if(isTileInMapBoundaries(currentTile.x, currentTile.y) && isTileFree(currentTile.x, currentTile.y)){
                tmpIntVectorArray.add(new IntVector2(currentTile.x, currentTile.y));
            }
            currentTile.x += direction.x;
            currentTile.y += direction.y;
            stepCounter++;
            // After 2n steps a side is done. The fourth side ends back on the ring's start corner,
            // which is tested again and added only if it is not already in the list.
            if(stepCounter == currentSize * 2){
                if(directionIndex == 3){
                    // last tile
                    if(isTileInMapBoundaries(currentTile.x, currentTile.y) && isTileFree(currentTile.x, currentTile.y)
                            && !tmpIntVectorArray.contains(currentTile, false)){
                        tmpIntVectorArray.add(new IntVector2(currentTile.x, currentTile.y));
                    }
                    directionIndex = 0;
                    currentSize++;
                    // The next ring starts one tile further out on both axes. For example, around
                    // (0,0) ring 1 starts at (-1,1) and ring 2 at (-2,2).
                    currentTile.x = tileX - currentSize;
                    currentTile.y = tileY + currentSize;
                }else{
                    directionIndex++;
                }
                stepCounter = 0;
                direction = directions[directionIndex];
            }
        }
        return tmpIntVectorArray;
    }

    /**
     * Converts a graphics-space point into gameplay pixels in the shared tmp. It truncates the
     * point to int, passes each axis through floorNeg with the tile size, and divides by the tile
     * size to get tile indices in out.
     */
    public void getTileFromGraphicsWorld(IntVector2 out, float worldX, float worldY) {
        Queries.graphics.convertGraphicsToGameplayPosition(tmp, worldX, worldY);
        out.set(MathUtilsExt.floorNeg((int)tmp.x, MapRenderer.TILE_WIDTH),
                MathUtilsExt.floorNeg((int)tmp.y, MapRenderer.TILE_HEIGHT));
        out.div(MapRenderer.TILE_WIDTH, MapRenderer.TILE_HEIGHT);
    }

    public void getTileFromGraphicsWorld(IntVector2 out, IntVector2 worldXY) {
        getTileFromGraphicsWorld(out, worldXY.x, worldXY.y);
    }

    public FogOfWarLayer.FogOfWarTile getFoWTileAt(int x, int y){
        return tacticalSimulation.currentMap.getFogOfWarLayer().getTileAt(x, y);
    }

    /**
     * A tile with no fog-of-war entry counts as uncovered; otherwise the answer comes from the
     * sector it belongs to.
     */
    public boolean isFoWUncoveredAt(int tileX, int tileY) {
        FogOfWarLayer.FogOfWarTile tile = getFoWTileAt(tileX, tileY);
        if(tile == null){
            return true;
        }else{
            return isFoWSectorUncovered(tile.sectorId);
        }
    }

    public boolean isFoWSectorUncovered(int sectorId) {
        return tacticalSimulation.currentMap.getFogOfWarLayer().isSectorUncovered(sectorId);
    }

    /**
     * Builds a cover strip for the tile from its eight in-map neighbours. A cover object supplies
     * its own coverType, and a BLOCKED tile without cover counts as Walls. Each neighbour marks a
     * run of sectors centred on the angle that getAngleBetweenTiles gives, from the neighbour back
     * toward the tile.
     */
    public CoverCircleStrip getCircleStripAt(int tileX, int tileY) {
        CoverCircleStrip strip = new CoverCircleStrip(new IntVector2(tileX, tileY));
        Array<IntVector2> neighbours = Queries.tiles.getEightDirectionNeighbours(tileX, tileY);
        for(IntVector2 neighbour : neighbours){
            Cover cover = Queries.simulation.getCoverAtTile(neighbour.x, neighbour.y);
            CoverCircleStrip.CoverType type;
            if(cover == null){
                if(Queries.tiles.getTileType(neighbour.x, neighbour.y) == CollisionNode.BLOCKED){
                    type = CoverCircleStrip.CoverType.Walls;
                }else{
                    continue;
                }
            }else{
                type = cover.coverType;
            }
            int direction = Queries.tiles.getTileDirection(tileX, tileY, neighbour.x, neighbour.y);
            int directionAngle = (int)Queries.tiles.getAngleBetweenTiles(tileX, tileY, neighbour.x, neighbour.y);
            int centreSector = strip.getSectorIndexAtAngle(directionAngle);
            // Axis neighbours and diagonal neighbours mark different numbers of sectors, as given
            // by the cover type.
            int pointNumber = Queries.tiles.isDirectionCardinal(direction) ? type.getCardinalSectorsNumber()
                    : type.getDiagonalSectorsNumber();
            // Centres the run on centreSector. For example, 3 sectors around 10 mark 9 to 11, and
            // 4 sectors mark 8 to 11.
            int pointOffset = (int)Math.floor(pointNumber/2f);

            for(int sector=centreSector-pointOffset; sector < centreSector - pointOffset + pointNumber; sector++){
                strip.setBitIfHigher(sector, type.getApAmount(), cover);
            }
        }
        return strip;
    }

    /**
     * Euclidean distance truncated to 1 also covers diagonal neighbours, so the direction check is
     * what rejects them. For example, (0,0) and (1,1) pass the distance check but fail on
     * direction 1.
     */
    public boolean isCardinalNeighbour(int startX, int startY, int targetX, int targetY){
        if(Queries.tiles.getTileDistance(startX, startY, targetX, targetY) != 1){
            return false;
        }
        if(Queries.tiles.isDirectionCardinal(Queries.tiles.getTileDirection(startX, startY, targetX, targetY)) == false){
            return false;
        }
        return true;
    }

    /**
     * For each of the eight directions, returns the tile two steps out when the path to it is
     * FREE. The check covers the tiles one and two steps out; diagonals also need their two axis
     * neighbours of the centre and the two tiles beside the far diagonal to be FREE.
     */
    public Array<IntVector2> getFadeDirections(int cX, int cY) {
        tmpIntVectorArray.clear();
        for(int y = -1; y<=1; y++){
            for(int x = -1; x<=1; x++){
                if(x == 0 && y == 0)
                    continue;
                boolean valid = true;
                int d0 = getTileType(cX+x, cY+y);
                valid = valid && d0 == CollisionNode.FREE;
                int d1 = getTileType(cX+2*x, cY+2*y);
                valid = valid && d1 == CollisionNode.FREE;
                // For example, with x = 1 and y = 1, the tiles (c+1,c), (c,c+1), (c+2,c+1) and
                // (c+1,c+2) must also be FREE, on top of (c+1,c+1) and (c+2,c+2).
                if(x != 0 && y != 0){
                    int d2 = getTileType(cX+x, cY);
                    int d3 = getTileType(cX, cY+y);
                    valid = valid && d2 == CollisionNode.FREE && d3 == CollisionNode.FREE;
                    int d4 = getTileType(cX+2*x, cY+y);
                    int d5 = getTileType(cX+x, cY+2*y);
                    valid = valid && d4 == CollisionNode.FREE && d5 == CollisionNode.FREE;
                }
                if(valid){
                    tmpIntVectorArray.add(new IntVector2(cX+2*x, cY+2*y));
                }
            }
        }
        return tmpIntVectorArray;
    }
}
