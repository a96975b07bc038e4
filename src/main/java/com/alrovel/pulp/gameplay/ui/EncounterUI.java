/*
 * Implements the in-encounter game UI on top of AbstractGameUI. It keeps its own lists of
 * highlighted entities, highlighted interactive objects, cover circle strips and info texts. Tile
 * highlights, cover info and entity reticles go to the GameUIRenderer, while windows, tooltips and
 * notifications go to the GameUILayout. Highlights are applied through Queries.graphics as they
 * are added, so each clear method first resets the recorded items to HighlightObjectsType.None and
 * then empties its list. Damage, heal and text popups are placed by converting the entity's
 * gameplay position to graphics coordinates and are then added to the scene stage.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.function.ToBooleanFunction;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.GameInputProcessor;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.CoverCircleStrip;
import com.alrovel.pulp.gameplay.objects.CoverInfo;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.ui.context.ContextWindowData;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;
import com.alrovel.pulp.gameplay.ui.scene.CombatStatsActor;
import com.alrovel.pulp.gameplay.ui.scene.TurnTransitionActor;
import com.alrovel.pulp.gameplay.ui.scene.VitalsWindow;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class EncounterUI extends AbstractGameUI<GameUILayout, GameUIRenderer> implements GameUI {

	/**
	 * Drained by forEachInfoText, which removes any text its callback rejects.
	 */
	private Array<InfoText> infoTexts = new Array<>();

	private Array<CoverCircleStrip> coverCircleStrips = new Array<>();

	/**
	 * Entities and objects whose highlight channels were set here, kept so the clear methods can
	 * reset exactly these to None.
	 */
	private Array<Entity> highlightedEntities = new Array<>();
	private Array<InteractiveGameObject> highlightedObjects = new Array<>();

	@Override
	protected GameUILayout createLayout(StageLayoutListener layoutListener) {
		return new GameUILayout(layoutListener);
	}

	@Override
	protected GameUIRenderer createRenderer() {
		return new GameUIRenderer();
	}

	@Override
	public void addEntityHighlight(HighlightObjectsType type, Entity entity) {
		highlightedEntities.add(entity);
		Queries.graphics.setEntityHighlightChannels(type, entity);
	}

	@Override
	public void clearEntityHighlights() {
		for(int i=0; i<highlightedEntities.size; i++) {
			Queries.graphics.setEntityHighlightChannels(HighlightObjectsType.None, highlightedEntities.get(i));
		}
		highlightedEntities.clear();
	}

	@Override
	public void addInteractiveObjectHighlight(HighlightObjectsType type, InteractiveGameObject object) {
		highlightedObjects.add(object);
		// Sprites and voxel objects use different highlight setters, so the visual instance is
		// checked by type; an instance of neither type is still recorded but gets no highlight.
		if (object.getVisualInstance() instanceof SpriteInstance) {
			Queries.graphics.setSpriteHighlightChannels(type, (SpriteInstance)object.getVisualInstance());
		} else if (object.getVisualInstance() instanceof ObjectInstance) {
			Queries.graphics.setObjectHighlightChannels(type, (ObjectInstance)object.getVisualInstance());
		}
	}

	@Override
	public void clearObjectHighlights() {
		for (int i = 0; i < highlightedObjects.size; i++) {
			InteractiveGameObject object = highlightedObjects.get(i);
			// The visual instance is checked again at clear time, so the reset goes to whatever
			// instance the object holds now.
			if (object.getVisualInstance() instanceof SpriteInstance) {
				Queries.graphics.setSpriteHighlightChannels(HighlightObjectsType.None, (SpriteInstance)object.getVisualInstance());
			} else if (object.getVisualInstance() instanceof ObjectInstance) {
				Queries.graphics.setObjectHighlightChannels(HighlightObjectsType.None, (ObjectInstance)object.getVisualInstance());
			}
		}
		highlightedObjects.clear();
	}

	@Override
	public void forEachCoverCircleStrip(Consumer<CoverCircleStrip> consumer) {
		Iterables.forEach(coverCircleStrips, consumer);
	}

	/**
	 * The strip comes from the tile queries and is returned so the caller can work with it; there
	 * is no duplicate check, so calling twice for one tile records both results.
	 */
	public CoverCircleStrip addCoverCircleStrip(int tileX, int tileY) {
		CoverCircleStrip strip = Queries.tiles.getCircleStripAt(tileX, tileY);
		coverCircleStrips.add(strip);
		return strip;
	}

	@Override
	public void clearCoverCircleStrips() {
		// Only the references are dropped; nothing on the strips themselves is reset here.
		coverCircleStrips.clear();
	}

	@Override
	public void forEachCoverInfo(Consumer<CoverInfo> consumer) {
		renderer.forEachCoverInfo(consumer);
	}

	@Override
	public void addCoverInfoAtTile(int tileX, int tileY) {
		renderer.addCoverInfo(Queries.simulation.getCoverInfoAtTile(tileX, tileY));
	}

	@Override
	public void clearCoverInfo() {
		renderer.clearAllCoverInfos();
	}


	@Override
	public void setContextWindow(ContextWindowData data) {
		layout.setContextWindow(data);
	}

	@Override
	public void clearContextWindow() {
		// Passing null to the layout is how the context window is removed.
		layout.setContextWindow(null);
	}

	@Override
	public void showEntityTooltip(Entity source, Entity target, TooltipsHelper.EntityTooltipAction action) {
		// Delegates with tile coordinates 0,0 for callers that have no target tile.
		showEntityTooltip(source, target, 0, 0, action);
	}

	@Override
	public void showEntityTooltip(Entity source, Entity target, int tileX, int tileY, TooltipsHelper.EntityTooltipAction action) {
		layout.showEntityTooltip(source, target, tileX, tileY, action);
	}

	@Override
	public void hideTooltip() {
		layout.hideTooltipWindow();
	}

	@Override
	public void addHighlightedTile(int x, int y, HighlightTileType type) {
		renderer.addHighlightedTile(x, y, type);
	}

	@Override
	public void clearHighlightedTilesLayer(int layer) {
		renderer.clearHighlightedTilesLayer(layer);
	}

	@Override
	public void hideAllAmbushes() {
		// Only the visible flag changes; tiles already drawn for these ambushes are not removed
		// until rebuildAmbushTiles runs.
		Array<Ambush> ambushes = GameData.simulation.ambushManager.getAmbushes();
		for(Ambush ambush : ambushes) {
			ambush.visible = false;
		}
	}

	@Override
	public void rebuildAmbushTiles() {
		// Highlight layer 2 is cleared before the loop, so each call starts from an emptied layer
		// instead of adding to the previous rebuild.
		renderer.clearHighlightedTilesLayer(2);
		Array<Ambush> ambushes = GameData.simulation.ambushManager.getAmbushes();
		for(Ambush ambush : ambushes) {
			if (!ambush.visible) continue;

			HighlightTileType tileType;
			// A source of type 0 is drawn as friendly with no visibility check; any other source
			// is drawn as hostile only when the human party can see it, and otherwise its tiles
			// are skipped.
			if (ambush.source.type == 0) {
				tileType = HighlightTileType.AmbushFriendly;
			} else if (Queries.simulation.canPartySeeEntity(Queries.simulation.getHumanParty(), ambush.source, false)){
				tileType = HighlightTileType.AmbushHostile;
			} else {
				continue;
			}

			Array<IntVector2> tiles = Queries.tiles.getAmbushTiles(ambush);
			for (IntVector2 tile : tiles) {
				renderer.addHighlightedTile(tile.x, tile.y, tileType);
			}
		}
	}

	@Override
	public void forEachInfoText(ToBooleanFunction<InfoText> function) {
		// Iterating backwards keeps removeIndex from shifting entries not yet visited. For
		// example, with three texts where the middle one returns false, indices 2, 1 and 0 are
		// visited and only index 1 is removed.
		for (int i = infoTexts.size - 1; i >= 0; i--) {
			InfoText text = infoTexts.get(i);
			if(!function.applyAsBoolean(text)) {
				infoTexts.removeIndex(i);
			}
		}
	}

	@Override
	public void addInfoText(InfoText text) {
		infoTexts.add(text);
	}

	@Override
	public void clearInfoTexts() {
		infoTexts.clear();
	}

	@Override
	public void clearPath() {
		// Clearing the path also resets the walk orientation to -1.
		GameData.infoPath = null;
		GameData.walkOrientation = -1;
	}

	@Override
	public void addWeaponRangeHighlight(Entity entity, Weapon weapon, boolean includeSidesteps) {
		Array<IntVector2> weaponRange = null;

		// The circle is gathered at range + 1 and each tile is then filtered by canTileAttackTile
		// with the plain range, so a range of 5 gathers a radius-6 circle. The query result is
		// copied into a new Array before the loop.
		weaponRange = new Array<>(Queries.tiles.getTilesInCircle(entity.tileX, entity.tileY, entity.getWeaponAttribute(Weapon.WeaponAttribute.Range, weapon) + 1));
		if(weaponRange != null) {
			for (IntVector2 vector : weaponRange) {
				if(Queries.entities.canTileAttackTile(entity.tileX, entity.tileY, vector.x, vector.y, entity.getWeaponAttribute(Weapon.WeaponAttribute.Range, weapon))) {
					// Tile type 2 selects the cover variant of the highlight, the same test the
					// other range helpers use.
					if (Queries.tiles.getTileType(vector.x, vector.y) == 2) {
						addHighlightedTile(vector.x, vector.y, HighlightTileType.AttackActionRangeCover);
					} else {
						addHighlightedTile(vector.x, vector.y, HighlightTileType.AttackActionRange);
					}
				}
				else if (includeSidesteps){
					Array<IntVector2> sidesteps = new Array<IntVector2>(Queries.tiles.getSidestepTiles(entity.tileX, entity.tileY));
					for (IntVector2 sidestep : sidesteps) {
						if (Queries.entities.canSidestepAttackTile(sidestep.x, sidestep.y, vector.x, vector.y, entity.getWeaponAttribute(Weapon.WeaponAttribute.Range, weapon))) {
							if (Queries.tiles.getTileType(vector.x, vector.y) == 2) {
								addHighlightedTile(vector.x, vector.y, HighlightTileType.AttackActionRangeCover);
							} else {
								addHighlightedTile(vector.x, vector.y, HighlightTileType.AttackActionRange);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void addGenericRangeHighlight(Entity entity, int radius, boolean attack) {
		// Only visible tiles within the radius are used, with no line-of-attack check; the attack
		// flag picks between the attack and defense highlight families.
		Array<IntVector2> tiles = Queries.tiles.getVisibleTilesInCircle(entity.tileX, entity.tileY, radius);

		for (IntVector2 tile : tiles) {
			if (Queries.tiles.getTileType(tile.x, tile.y) == 2) {
				addHighlightedTile(tile.x, tile.y, attack ? HighlightTileType.AttackActionRangeCover : HighlightTileType.DefenseActionRangeCover);
			} else {
				addHighlightedTile(tile.x, tile.y, attack ? HighlightTileType.AttackActionRange : HighlightTileType.DefenseActionRange);
			}
		}
	}

	@Override
	public void addGrenadeImpactHighlight(Entity entity, int tileX, int tileY) {
		Array<IntVector2> impactRange = null;
		// The impact area is centred on the given tile rather than on the entity; only the grenade
		// damage radius comes from the entity.
		impactRange = Queries.tiles.getGrenadeImpactTilesInCircle(tileX, tileY, entity.getGrenadeAttribute(Grenade.GrenadeAttribute.DamageRadius));
		for(IntVector2 vector : impactRange) {
			addHighlightedTile(vector.x, vector.y, HighlightTileType.AttackActionTarget);
		}
	}

	@Override
	public void addWalkRangeHighlight(Entity entity, int tileBonus, boolean ignoreAP) {

		// Nothing is highlighted for an entity whose party is not owned by this client.
		if(!GameData.simulation.getParty(entity.type).ownedByClient) {
			return;
		}

		Array<IntVector2> singlePoint = null;
		// At least one current move point is needed unless ignoreAP is set. Ambush takes priority
		// over cover, so a cover tile inside an ambush shows as WalkRangeAmbush.
		if (entity.getAttribute(Entity.EntityAttribute.CurrentMovePoints) >= 1 || ignoreAP) {
			singlePoint = Queries.entities.getWalkableTilesForUI(entity, tileBonus);
			for(IntVector2 vector : singlePoint) {
				if (Queries.entities.isTargetTileInAmbush(entity, vector.x, vector.y)) {
					addHighlightedTile(vector.x, vector.y, HighlightTileType.WalkRangeAmbush);
				} else {
					if (Queries.tiles.getTileType(vector.x, vector.y) == 2) {
						addHighlightedTile(vector.x, vector.y, HighlightTileType.WalkRangeCover);
					} else {
						addHighlightedTile(vector.x, vector.y, HighlightTileType.WalkRange);
					}
				}
			}
		}
	}

	@Override
	public void addEntityReticle(Entity entity, HighlightTileType type) {
		renderer.addEntityNode(entity, type);
	}

	@Override
	public void addEntityReticle(IntVector2 tile, HighlightTileType type) {
		renderer.addEntityNode(tile, type);
	}

	@Override
	public void clearEntityReticles(HighlightTileType type) {
		renderer.clearEntityNodes(type);
	}

	public void refreshEntityHUD(Entity entity, boolean resizeAll) {
		layout.refreshUnitStatus(entity, resizeAll);
	}

	public void updateSelectedEnemy(Entity entity) {
		layout.updateSelectedEnemy(entity);
	}

	public void updateStatusForEntity(Entity entity) {
		layout.updateStatusForEntity(entity);
	}

	public VitalsWindow getVitalsWindowForEntity(Entity entity) {
		return layout.getVitalsWindowForEntity(entity);
	}

	public void showTurnTransition(TurnTransitionActor.TransitionType transitionType, Runnable postShowRunnable) {
		layout.showTurnTransition(transitionType, postShowRunnable);
	}

	@Override
	public void showCombatStats(CombatStatsActor.CombatStatsType type) {
		layout.showCombatStats(type);
	}

	public void addHealOrRepairResultWindow(Entity entity, AttackResultWindow.DamageWindowType type, int healAmount) {
		// Heal and repair popups never pass the crit flag and show the amount with a leading plus.
		AttackResultWindow damageWindow = new AttackResultWindow(entity, type, false);
		damageWindow.setDamageText("+" + healAmount);
		IntVector2 tmpIVec2 = new IntVector2();
		// The entity position is truncated to int before conversion. The window is then moved 14
		// left plus half a tile and 37 up, the same placement the other result windows use.
		Queries.graphics.convertGameplayToGraphicsPosition(tmpIVec2, (int)entity.x, (int)entity.y);
		damageWindow.setPosition(tmpIVec2.x - 14 + MapRenderer.HALF_TILE, tmpIVec2.y + 37);
		damageWindow.show(Graphics.assets.sceneStage);
	}

	public void addAttackResultWindow(Entity entity, AttackResultWindow.DamageWindowType type) {
		AttackResultWindow damageWindow = new AttackResultWindow(entity, type, false);
		// Shown with empty text, so only the window type tells results apart.
		damageWindow.setDamageText("");
		IntVector2 tmpIVec2 = new IntVector2();
		Queries.graphics.convertGameplayToGraphicsPosition(tmpIVec2, (int)entity.x, (int)entity.y);
		damageWindow.setPosition(tmpIVec2.x - 14 + MapRenderer.HALF_TILE, tmpIVec2.y + 37);
		damageWindow.show(Graphics.assets.sceneStage);
	}

	public void addDamageWindow(Entity entity, int bodyDamage, int armorDamage, boolean crit) {
		// The type defaults to Body: both amounts positive gives BodyAndArmor, and armor only
		// gives Armor. For example, body 0 and armor 3 gives Armor, while body 4 and armor 0, or
		// body 0 and armor 0, stay Body. A crit then swaps in the crit variant of that type.
		AttackResultWindow.DamageWindowType type = AttackResultWindow.DamageWindowType.Body;
		if(bodyDamage > 0 && armorDamage > 0) {
			type = AttackResultWindow.DamageWindowType.BodyAndArmor;
		}
		else if (bodyDamage == 0 && armorDamage > 0) {
			type = AttackResultWindow.DamageWindowType.Armor;
		}

		if(crit) {
			type = AttackResultWindow.DamageWindowType.getCritVersion(type);
		}

		AttackResultWindow damageWindow = new AttackResultWindow(entity, type, crit);
		// The text shows the sum, so 4 body and 3 armor damage display as -7.
		damageWindow.setDamageText("-" + (bodyDamage + armorDamage));
		IntVector2 tmpIVec2 = new IntVector2();
		Queries.graphics.convertGameplayToGraphicsPosition(tmpIVec2, (int)entity.x, (int)entity.y);
		damageWindow.setPosition(tmpIVec2.x - 14 + MapRenderer.HALF_TILE, tmpIVec2.y + 37);
		damageWindow.show(Graphics.assets.sceneStage);
	}

	public void addInfoTextAboveEntity(Entity entity, String text, Color color) {
		IntVector2 tmpIVec2 = new IntVector2();
		Queries.graphics.convertGameplayToGraphicsPosition(tmpIVec2, (int)entity.x, (int)entity.y);
		Label textLabel = new Label(text, Graphics.assets.uiSkin.get("pathwayLargeOutline", Label.LabelStyle.class));
		textLabel.setColor(color);
		// A 50-wide label starting 25 left of the converted x plus half a tile, so its centre sits
		// half a tile past the converted x, 40 above it.
		textLabel.setBounds(tmpIVec2.x - 25 + MapRenderer.HALF_TILE, tmpIVec2.y + 40, 50, 19);
		textLabel.setAlignment(Align.center);
		// The label starts hidden and the sequence sets alpha 0 before showing it, so it never
		// appears at full opacity. It then fades in over 0.1 s, holds for 1 s, rises 20 while
		// fading out over 2 s, and removes itself from the stage.
		textLabel.setVisible(false);

		Graphics.assets.sceneStage.addActor(textLabel);
		textLabel.addAction(Actions.sequence(
				Actions.alpha(0),
				Actions.show(),
				Actions.fadeIn(.1f),
				Actions.delay(1f),
				Actions.parallel(
					Actions.moveBy(0, 20, 2f),
					Actions.fadeOut(2f)),
				Actions.removeActor()
		));
	}

	@Override
	public void prepareGameUI(GameInputProcessor inputProcessor, StageLayoutListener layoutListener) {
		setupGameUI(inputProcessor, layoutListener);
	}

	@Override
	public void updateInSceneUI() {
		// The base in-scene update runs first, then the context window and dialog text are
		// refreshed on every call.
		super.updateInSceneUI();
		layout.updateContextWindow();
		layout.updateDialogText();
	}

	@Override
	public void showCodexNotification(CodexType type) {
		layout.showCodexNotification(type);
	}

	@Override
	public void clearCodexNotification(CodexType type) {
		layout.clearCodexNotification(type);
	}
}
