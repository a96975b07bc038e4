/*
 * Builds a GameScene from a list of room data and a graphics scene type. When gameplay is on, it
 * creates the simulation, takes the combined tile bounds of the rooms and builds a Map of that
 * size. It then writes formation unit ids into the first room's empty spawns and walks every room
 * to fill drop zones, collision, cover, units and interactive objects, shifting room tiles into
 * map-local tiles by subtracting the bounds origin. After that it wraps the graphics scene's
 * objects as interactive objects (lights, sprites and effect sprites only when they carry
 * attributes), sets the first turn's mode and advances the simulation. With or without gameplay,
 * it centres the view on the first room's first TeamOne spawn, and build() returns the scene.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.units.UnitFormation;
import com.alrovel.pulp.gameplay.animation.UnitAnimation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.effects.CloudEffectData;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.map.FogOfWarHelper;
import com.alrovel.pulp.gameplay.map.Map;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.objects.AreaEffectSpawn;
import com.alrovel.pulp.gameplay.objects.CameraFocusPoint;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.CoverCircleStrip;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.TriggerArea;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.ui.GameUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsSceneView;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;

/**
 * All work happens in the constructor, so each builder yields exactly one scene.
 */
public class GameSceneBuilder extends AbstractSceneBuilder
{
	/**
	 * Scene under construction; it is registered with Queries so that the static queries called
	 * later in the constructor resolve against it.
	 */
	private final GameScene scene;
	/**
	 * Taken from the current save slot; it drives formation choice and spawn picks, and supplies
	 * the pair of random longs given to each InteractiveGameObject.
	 */
	private final RandomNumbers random;

	/**
	 * rooms must hold at least one room, since rooms.first() is read with or without gameplay;
	 * useProgressPlayerParty picks the saved exploration party over a random one.
	 */
	public GameSceneBuilder(Array<RoomData> rooms, IntVector2 border, boolean withGameplay, boolean isEventScene, GraphicsScenes graphicsSceneType, GraphicsSceneView graphicsSceneView, GameUI gameUI, boolean useProgressPlayerParty, CloudEffectData cloudEffectData)
	{
		GraphicsScene graphicsScene = GraphicsScenes.get(graphicsSceneType);
		this.scene = new GameScene(new GameSceneView(graphicsSceneView), withGameplay, graphicsScene, cloudEffectData);
		// Registered before anything else, because Queries.entities, Queries.simulation and
		// Queries.graphics are used later in this constructor.
		Queries.setScene(this.scene);
		this.scene.isEventScene = isEventScene;
		this.random = PulpHero.currentSaveSlot.random(true);

		// Both offsets stay zero when withGameplay is false.
		this.scene.graphicsOffset.set(IntVector2.ZERO);
		this.scene.graphicsTileOffset.set(IntVector2.ZERO);

		if (withGameplay)
		{
			this.scene.createSimulation(gameUI);
			// Tile rectangle around all rooms; its origin is subtracted from every room tile
			// below, e.g. a spawn at (12,7) with origin (10,5) lands on map tile (2,2).
			IntRectangle bounds = calculateSceneBounds(rooms, false, true);
			// Pixel offset is the tile origin scaled by tile width and height, e.g. origin (10,5)
			// times the tile size.
			this.scene.graphicsOffset.set(bounds.orig).mul(MapRenderer.TILE_WIDTH, MapRenderer.TILE_HEIGHT);
			this.scene.graphicsTileOffset.set(bounds.orig);
			Map map = new Map(this.scene, bounds.dims, border);

			// Must run before the room loop, because it writes entityId into the first room's
			// empty spawns and the team spawn pass below reads those ids.
			fillTeamSpawns(rooms.first(), isEventScene);

			// Shared animation state is set before any entity animation in this scene is set up.
			UnitAnimation.setMapOffsetAndSize(bounds.orig, new IntVector2(MapRenderer.TILE_WIDTH, MapRenderer.TILE_HEIGHT));

			Party playerParty;
			if (useProgressPlayerParty)
			{
				Array<ExplorationMemberSerializeData> exploreParty = new Array<>();
				PulpHero.currentSaveSlot.getCopyOfExplorationParty(exploreParty);
				// Members start at (0,0) with animation off; KO members become UnassignedKO,
				// dead members stay Dead, the rest become Unassigned. The spawn loop below
				// places them.
				playerParty = Party.create(exploreParty);
				// Every member, dead ones included, goes onto the units layer here; positions come
				// later from the TeamOne spawns by index.
				for (int i=0; i<playerParty.getMembers().size; i++)
				{
					Entity entity = playerParty.getMembers().get(i);
					entity.setupUnitAnimation(UnitAnimationName.StandIdle);
					entity.setTilePosition(0, 0);
					entity.setUnitAnimationEnabled(false);
					if (entity.state == Entity.EntityState.KO)
						entity.state = Entity.EntityState.UnassignedKO;
					else if (entity.state != Entity.EntityState.Dead)
						entity.state = Entity.EntityState.Unassigned;
					map.getUnitsLayer().addGameObject(entity);
				}

			}
			else
			{
				// A random party drawn with the save-slot random.
				playerParty = Party.createRandom(random);
			}

			// Every room is processed in order against the same map and bounds, so later rooms can
			// overwrite tiles set by earlier ones.
			Iterables.forEach(rooms, roomData -> {
				// The same requested level applies to every room.
				CollisionLayerData.DropZoneType level = PulpHero.progress.getNextDropZoneLevel();
				CollisionLayerData.DropZoneSet exclusiveSet = roomData.collisionLayer.findDropZoneSet(CollisionLayerData.DropZoneType.Exclusive);
				// Exclusive tiles are used only when the level itself is Exclusive and the room
				// has a non-empty Exclusive set; otherwise Exclusive sets are skipped entirely.
				if (exclusiveSet != null && exclusiveSet.tiles.size > 0 && level == CollisionLayerData.DropZoneType.Exclusive)
				{
					Iterables.forEach(exclusiveSet.tiles, tile -> {
						map.addDropZone(new IntVector2(tile.x - bounds.orig.x, tile.y - bounds.orig.y));
					});
				}
				else if (level != null)
				{
					// Looks for the set matching the level and keeps the first non-Exclusive set
					// as a fallback, e.g. sets [Exclusive, A, B] with level B pick B; with a level
					// not present they pick A and log an error.
					CollisionLayerData.DropZoneSet set = null;
					CollisionLayerData.DropZoneSet suggestedSet = null;
					for (CollisionLayerData.DropZoneSet zoneSets : roomData.collisionLayer.dropZones)
					{
						if (zoneSets.type == CollisionLayerData.DropZoneType.Exclusive)
							continue;
						if (zoneSets.type == level)
						{
							set = zoneSets;
							break;
						}
						if (suggestedSet == null)
							suggestedSet = zoneSets;
					}

					if (set == null && suggestedSet != null)
					{
						set = suggestedSet;
						PulpHero.log.error("No drop zones found for '{}', using '{}'", level, suggestedSet.type);
					}

					// set stays null when the room has only Exclusive sets, so this room adds no
					// drop zones.
					if (set != null)
					{
						Iterables.forEach(set.tiles, tile -> {
							map.addDropZone(new IntVector2(tile.x - bounds.orig.x, tile.y - bounds.orig.y));
						});
					}
				}

				// Collision values written here are Free 0, Blocked 1 and Void 3; cover tiles add
				// a Cover of their size instead of touching collision.
				roomData.collisionLayer.forEachCollisionTile((type, tile) -> {
					int x = tile.x - bounds.orig.x;
					int y = tile.y - bounds.orig.y;
					switch(type)
					{
						case Free:
							map.setMapCollision(x, y, 0);
							break;

						case Void:
							map.setMapCollision(x, y, 3);
							break;

						case Blocked:
							map.setMapCollision(x, y, 1);
							break;

						case MediumCover:
							map.addHalfCover(new Cover(x, y, CoverCircleStrip.CoverType.MediumCover));
							break;

						case LargeCover:
							map.addHalfCover(new Cover(x, y, CoverCircleStrip.CoverType.LargeCover));
							break;

						case SmallCover:
							map.addHalfCover(new Cover(x, y, CoverCircleStrip.CoverType.SmallCover));
							break;
					}
				});

				// When the room declares boundaries, the whole map is scanned and every tile whose
				// world position lies outside them is set to 3, the value used for Void.
				IntRectangle mapBoundaries = roomData.collisionLayer.mapBoundaries;
				if (mapBoundaries != null)
				{
					for (int _x = 0; _x < bounds.dims.x; _x++)
					{
						for (int _y = 0; _y < bounds.dims.y; _y++)
						{
							if (!mapBoundaries.contains(_x + bounds.orig.x, _y + bounds.orig.y))
								map.setMapCollision(_x, _y, 3);
						}
					}
				}

				// EventSpawnOnly spawns are skipped outside event scenes; the others map to
				// entities by team.
				roomData.collisionLayer.forEachTeamSpawn((team, spawns) -> {
					for (int spawnId = 0; spawnId<spawns.size; spawnId++)
					{
						EntitySpawn spawn = spawns.get(spawnId);
						if (spawn.spawnType == EntitySpawn.SpawnType.EventSpawnOnly && !isEventScene)
							continue;
						int x = spawn.position.x - bounds.orig.x;
						int y = spawn.position.y - bounds.orig.y;
						Entity entity = null;
						switch (team)
						{
							// With the progress party, spawn index i takes member i unless that
							// member is dead or i is out of range; otherwise the spawn's entityId
							// is used, falling back to a fixed default type.
							case TeamOne:
								if (useProgressPlayerParty)
								{
									if (playerParty.getMembers().size > spawnId)
									{
										if (playerParty.getMembers().get(spawnId).state != Entity.EntityState.Dead)
											entity = playerParty.getMembers().get(spawnId);
									}
								}
								else if (spawn.entityId != null && !spawn.entityId.isEmpty())
								{
									entity = PulpHero.entities.getEntityOfType(0, spawn.entityId);
									entity.setupUnitAnimation(UnitAnimationName.StandIdle);
								}
								else
								{
									entity = PulpHero.entities.getEntityOfType(0, "jackson");
									entity.setupUnitAnimation(UnitAnimationName.StandIdle);
								}
								break;

							// TeamTwo spawns without an entityId stay empty; a scriptId exposes
							// the created entity as a script global under that name.
							case TeamTwo:
								if (spawn.entityId != null && !spawn.entityId.isEmpty())
								{
									entity = PulpHero.entities.getEntityOfType(1, spawn.entityId);
									entity.setupUnitAnimation(UnitAnimationName.StandIdlePassive);
									if (spawn.scriptId != null && !spawn.scriptId.isEmpty())
										this.scene.simulation.pScriptParser.setGlobalVariable(spawn.scriptId, entity);
								}
								break;

							default:
								// Any team other than these two aborts construction.
								throw new GdxRuntimeExceptionWithLog(PulpHero.log, "Invalid team spawn!");
						}

						if (entity != null)
						{
							entity.setTilePosition(x, y);
							entity.direction = spawn.orientation;
							// Cover is queried after this room's covers were added above, so cover
							// on the spawn tile is seen.
							boolean inCover = Queries.entities.isEntityInCoverAt(map, x, y);
							entity.inCover = inCover;
							// Restarts the current animation facing the spawn orientation, so the
							// view matches direction.
							entity.changeUnitAnimation(entity.getUnitAnimation().getCurrentAnimationName(), UnitAnimationView.byOrdinal(entity.direction), true);

							// Type 1 entities are added to the units layer here and are always
							// alive at once; progress party members were added above.
							if (entity.type == 1)
							{
								entity.setUnitAnimationEnabled(true);
								entity.state = Entity.EntityState.Alive;
								map.getUnitsLayer().addGameObject(entity);
							}
							else
							{
								// Progress party members were already put on the layer above, so
								// only the others are added here.
								if (!useProgressPlayerParty)
									map.getUnitsLayer().addGameObject(entity);
								// Other units go live at once only when the map has no drop zones
								// or the scene is an event; otherwise their animation stays off
								// and their state is left as it was.
								if (map.getDropZone().size == 0 || isEventScene)
								{
									entity.state = Entity.EntityState.Alive;
									entity.setUnitAnimationEnabled(true);
								}
								else
									entity.setUnitAnimationEnabled(false);
							}
						}
					}
				});

				roomData.collisionLayer.forEachTriggerArea(triggerArea -> {
					// Bounds are shifted into map tiles in place, so the room data itself is
					// changed; areas without attributes are shifted but not added.
					triggerArea.bounds.orig.sub(bounds.orig);
					if (triggerArea.attributes.getAttributes().size > 0)
					{
						InteractiveGameObject<TriggerArea> interactiveGameObject = new InteractiveGameObject<>(triggerArea, new long[] { random.nextLong(), random.nextLong() });
						map.addInteractiveGameObject(interactiveGameObject);
						triggerArea.prepare();
					}
				});

				roomData.collisionLayer.forEachCameraFocusPoint(cameraFocusPoint -> {
					// Camera focus points and area effect spawns are shifted by the pixel offset
					// rather than the tile origin.
					cameraFocusPoint.bounds.orig.sub(this.scene.graphicsOffset);
					if (cameraFocusPoint.attributes.getAttributes().size > 0)
					{
						InteractiveGameObject<CameraFocusPoint> interactiveGameObject = new InteractiveGameObject<>(cameraFocusPoint, new long[] { random.nextLong(), random.nextLong() });
						map.addInteractiveGameObject(interactiveGameObject);
						cameraFocusPoint.prepare();
					}
				});

				roomData.collisionLayer.forEachAreaEffectSpawn(areaEffectSpawn -> {
					areaEffectSpawn.position.sub(this.scene.graphicsOffset);
					if (areaEffectSpawn.attributes.getAttributes().size > 0)
					{
						InteractiveGameObject<AreaEffectSpawn> interactiveGameObject = new InteractiveGameObject<>(areaEffectSpawn, new long[] { random.nextLong(), random.nextLong() });
						map.addInteractiveGameObject(interactiveGameObject);
						areaEffectSpawn.prepare();
					}
				});
			});

			// Every object instance becomes interactive, with no attribute check.
			graphicsScene.forEachObject(objectInstance -> {
				InteractiveGameObject<ObjectInstance> interactiveGameObject = new InteractiveGameObject<>(objectInstance, new long[] { random.nextLong(), random.nextLong() });
				map.addInteractiveGameObject(interactiveGameObject);
			});

			graphicsScene.forEachSprite(spriteInstance -> {
				// Sprites whose JSON data is of another type, or that have no attributes, are not
				// added.
				if (spriteInstance.getJsonData() instanceof SpriteInstanceData)
				{
					SpriteInstanceData spriteInstanceData = (SpriteInstanceData) spriteInstance.getJsonData();
					if (spriteInstanceData.attributes.getAttributes().size == 0)
						return;
					InteractiveGameObject<SpriteInstance> interactiveGameObject = new InteractiveGameObject<>((SpriteInstance) spriteInstance, new long[] { random.nextLong(), random.nextLong() });
					map.addInteractiveGameObject(interactiveGameObject);
				}
			});

			// Lights become interactive only when their container holds attributes.
			graphicsScene.forEachPointLight(pointLightSource -> {
				AttributeContainer container = pointLightSource.getContainer();
				if (container.getAttributes().size > 0)
				{
					InteractiveGameObject<PointLightSource> interactiveGameObject = new InteractiveGameObject<>(pointLightSource, new long[]{random.nextLong(), random.nextLong()});
					map.addInteractiveGameObject(interactiveGameObject);
				}
			});

			graphicsScene.forEachEffectSprite(effectSpriteInstance -> {
				EffectSpriteInstanceData effectSpriteInstanceData = effectSpriteInstance.getJsonData();
				// prepare runs for every effect sprite, even one that is not added afterwards.
				effectSpriteInstance.prepare();
				if (effectSpriteInstanceData.attributes.getAttributes().size == 0)
					return;
				InteractiveGameObject<EffectSpriteInstance> interactiveGameObject = new InteractiveGameObject<>(effectSpriteInstance, new long[] { random.nextLong(), random.nextLong() });
				map.addInteractiveGameObject(interactiveGameObject);
			});

			// Runs once all rooms and graphics objects are on the map.
			FogOfWarHelper.processMapForFoW(map);
			graphicsScene.setCompositionEffectProperties(Graphics.encounterSceneEffectProperties);
			this.scene.simulation.setCurrentMap(map);

			// First turn mode: Event for event scenes, RealTime when the AI party has no members,
			// TurnBased otherwise.
			if (isEventScene)
			{
				this.scene.simulation.getTurns().get(0).setTurnMode(Turn.TurnMode.Event);
			}
			else if (Queries.simulation.getAIParty().getMembers().size == 0)
			{
				this.scene.simulation.getTurns().get(0).setTurnMode(Turn.TurnMode.RealTime);
			}
			else
			{
				this.scene.simulation.getTurns().get(0).setTurnMode(Turn.TurnMode.TurnBased);
			}

			// The pathfinder is set up last, after all collision and cover is final.
			this.scene.simulation.moveToNextTurn();
			this.scene.simulation.currentMap.setupPathFinder();
		}

		// Runs with or without gameplay; the camera stays at (0,0) when the first room has no
		// TeamOne spawns.
		RoomData firstRoom = rooms.first();

		IntVector2 cameraPositionOnMap = new IntVector2();
		firstRoom.collisionLayer.forEachTeamSpawn((team, value) -> {
			if (team == CollisionLayerData.Team.TeamOne)
			{
				if (value.size == 0)
					return;
				IntVector2 spawnTileOnMap = value.get(0).position;
				Queries.graphics.convertGraphicsTileToGameplayTilePosition(spawnTileOnMap, spawnTileOnMap.x, spawnTileOnMap.y);
				Queries.graphics.getTileCenterInPixels(cameraPositionOnMap, spawnTileOnMap.x, spawnTileOnMap.y);
			}
		});

		// View coordinates are the pixel centre times the view's upscale at index 0.
		float cameraScale = graphicsSceneView.getPixelUpscale(0);
		this.scene.view.moveTo(cameraPositionOnMap.x * cameraScale, cameraPositionOnMap.y * cameraScale, true);
	}

	/**
	 * Returns null for a null set or an empty formation list, which makes the caller use the
	 * fallback formation; the index comes from random.nextInt(size - 1).
	 */
	private UnitFormation getRandomSpawnFormation(CollisionLayerData.TeamSpawnSet spawnSet)
	{
		if (spawnSet == null || spawnSet.formations.size == 0)
			return null;

		int n = random.nextInt(spawnSet.formations.size - 1);
		String formationName = spawnSet.formations.get(n);
		return PulpHero.enemyFormations.getFormation(formationName);
	}

	/**
	 * Writes formation unit ids into empty spawns of each spawn set of the given room; the team
	 * spawn pass in the constructor later turns those ids into entities.
	 */
	private void fillTeamSpawns(RoomData roomData, boolean isEventGame)
	{
		for(CollisionLayerData.TeamSpawnSet spawnSet : roomData.collisionLayer.spawnSets)
		{
			UnitFormation formation = getRandomSpawnFormation(spawnSet);
			// A missing or unit-less formation is replaced by the one named "fallback".
			if (formation == null || formation.units.size == 0)
				formation = PulpHero.enemyFormations.getFormation("fallback");

			PulpHero.log.info("selected unit formation: {}", formation.unitIds.toString(","));

			Array<EntitySpawn> availableSpawns = new Array<>();
			Array<EntitySpawn> sporeBearerSpawns = new Array<>();

			// First, fill the 'Event' spawns
			if (isEventGame)
			{
				for (int i = 0; i < spawnSet.spawns.size; i++)
				{
					EntitySpawn entitySpawn = spawnSet.spawns.get(i);
					if (entitySpawn.spawnType == EntitySpawn.SpawnType.EventSpawnOnly && (entitySpawn.entityId == null || entitySpawn.entityId.isEmpty()))
						availableSpawns.add(entitySpawn);
				}

				PulpHero.log.info("{} event only spawns found", availableSpawns.size);
			}

			// Collects the slots listed under sporeBearer_0 to sporeBearer_2 into one list.
			Array<UnitFormation.UnitFormationSlot> sporeBearers = new Array<>();
			for (int i=0; i<3; i++)
			{
				Array<UnitFormation.UnitFormationSlot> sporeBearersOfType = formation.unitsById.get("sporeBearer_" + i);
				if (sporeBearersOfType != null)
					sporeBearers.addAll(sporeBearersOfType);
			}

			// If we have any spore bearers, let's setup their spawns
			if (sporeBearers != null && sporeBearers.size > 0)
			{
				// SporeBearerPole spawns are gathered only when the formation has such slots.
				for (int i = 0; i < spawnSet.spawns.size; i++)
				{
					EntitySpawn entitySpawn = spawnSet.spawns.get(i);
					if (entitySpawn.spawnType == EntitySpawn.SpawnType.SporeBearerPole)
						sporeBearerSpawns.add(entitySpawn);
				}
			}

			// Fill the rest of the spawns
			if (!isEventGame || availableSpawns.size == 0)
			{
				// Standard spawns without an entityId are added in normal scenes, or in event
				// scenes that found no empty event spawns.
				for (int i = 0; i < spawnSet.spawns.size; i++)
				{
					EntitySpawn entitySpawn = spawnSet.spawns.get(i);
					if (entitySpawn.spawnType == EntitySpawn.SpawnType.Standard && (entitySpawn.entityId == null || entitySpawn.entityId.isEmpty()))
						availableSpawns.add(entitySpawn);
				}
			}
			PulpHero.log.info("{}/{} empty spawns found", availableSpawns.size, spawnSet.spawns.size);
			if (sporeBearers != null)
				PulpHero.log.info("{}/{} empty sporebearer spawns found", sporeBearers.size, spawnSet.spawns.size);

			// Each non-spore-bearer slot takes a random spawn, which is removed so no spawn gets
			// two units; once spawns run out, the remaining slots stay unplaced.
			for (int i = 0; i < formation.units.size; i++)
			{
				if (0 >= availableSpawns.size)
					continue;

				UnitFormation.UnitFormationSlot slot = formation.units.get(i);
				// contains with true compares by identity, so only the exact slot objects gathered
				// above are excluded.
				if (sporeBearers != null && sporeBearers.contains(slot, true))
					continue;

				String unitId = slot.unitId;

				int n = random.nextInt(availableSpawns.size- 1);
				EntitySpawn entitySpawn = availableSpawns.removeIndex(n);
				entitySpawn.entityId = unitId;
			}

			if (sporeBearers != null)
			{
				// Spore bearers are placed on pole spawns the same way, also removing each used
				// spawn.
				for (int i = 0; i < sporeBearers.size; i++)
				{
					if (0 >= sporeBearerSpawns.size)
						continue;

					UnitFormation.UnitFormationSlot slot = sporeBearers.get(i);
					String unitId = slot.unitId;

					int n = random.nextInt(sporeBearerSpawns.size - 1);
					EntitySpawn entitySpawn = sporeBearerSpawns.removeIndex(n);
					entitySpawn.entityId = unitId;
				}
			}
		}
	}

	/**
	 * Returns the same scene on every call, since all work was done in the constructor.
	 */
	public GameScene build()
	{
		return this.scene;
	}
}
