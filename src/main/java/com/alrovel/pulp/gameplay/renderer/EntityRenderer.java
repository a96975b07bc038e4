/*
 * Draws entities and tactical markers over the map, using a shared ShapeRenderer for circles,
 * lines and arcs and a SpriteBatch for skin textures. An entity's drawn centre is its position
 * plus 5 plus ENTITY_RADIUS, and the entity circles, pinpoint lines and aim tag lines all meet
 * there. The draw passes here begin and end the renderer or batch themselves, so it must not
 * already be begun when they are called. The exceptions are renderEntity and
 * renderHitZoneForEntity, which expect an open Filled shape pass. Game state comes from
 * GameData.simulation and the Queries helpers.
 */
package com.alrovel.pulp.gameplay.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.data.FlankingModifier;
import com.alrovel.pulp.gameplay.logic.AimTag;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.Pinpoint;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.objects.CoverCircleStrip;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.EntityQueries;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;

public class EntityRenderer {

    /**
     * Circle radius in pixels, and part of the centre offset: an entity at x=64 has its circle
     * centred at 64+5+15=84.
     */
    public static int ENTITY_RADIUS = 15;

    /**
     * Used to find the entity under the scene's current tile and to reach the UI's cover strips.
     */
    private final GameScene scene;

    /**
     * Shared with the caller; each pass here opens and closes it.
     */
    ShapeRenderer renderer;
    SpriteBatch batch;

    TextureRegion halfCover;
    TextureRegion fullCover;
    TextureRegion triangle;
    TextureRegion circle;
    TextureRegion pinpoint;

    TextureRegion ambush;

    TextureRegion coverSector;
    TextureRegion coverSectorThreat;
    TextureRegion coverSectorThreatDotted;


    public EntityRenderer(GameScene scene, ShapeRenderer renderer, SpriteBatch batch) {
        this.scene = scene;
        this.renderer = renderer;
        this.batch = batch;

        // Regions are looked up once by name. Skin.getRegion throws when a name is absent, so the
        // skin must define all nine.
        Skin skin = Graphics.assets.uiSkin;
        triangle = skin.getRegion("triangle");
        circle = skin.getRegion("circle");
        halfCover = skin.getRegion("halfCover");
        fullCover = skin.getRegion("fullCover");
        pinpoint = skin.getRegion("pinpoint");
        ambush = skin.getRegion("ambush");

        coverSector = skin.getRegion("coverSector");
        coverSectorThreat = skin.getRegion("coverSectorThreat");
        coverSectorThreatDotted = skin.getRegion("coverSectorThreatDotted");
    }

    /**
     * Draws the party's own members and then every non-dead entity in the party's historic sight,
     * as circles in the prototype overlay. Colour follows the owner's player type, and the current
     * unit is always green. Afterwards an empty sprite batch pass runs.
     */
    public void render(Player player, boolean showPrototypeOverlay) {

        Array<Entity> friendlies = player.party.getMembers();
        Array<Entity> visibleByParty = GameData.simulation.sightManager.getHistoricSightFiltered(player.party);
        Entity currentEntity = Queries.simulation.getCurrentUnit();
        // Stays null when there is no current unit, which sends every seen entity to half alpha
        // below.
        Array<Entity> visibleByCurrent = null;
        if (currentEntity != null) {
            visibleByCurrent = Queries.simulation.getEntitySight(currentEntity, false);
        }

        if (showPrototypeOverlay) {

            // Blending lets the half-alpha circles show what is beneath them.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            renderer.begin(ShapeRenderer.ShapeType.Filled);
            for (Entity entity : friendlies) {
                // A player type other than Human or HostileAI keeps whatever colour the renderer
                // last held.
                if (entity.party.player.playerType == Player.PlayerType.Human) {
                    renderer.setColor(Color.BLUE);
                } else if(entity.party.player.playerType == Player.PlayerType.HostileAI) {
                    renderer.setColor(Color.RED);
                }
                if (entity == currentEntity) {
                    renderer.setColor(Color.GREEN);
                }

                renderEntity(entity);
            }
            for (Entity entity : visibleByParty) {

                if (entity.state == Entity.EntityState.Dead) {
                    continue;
                }
                if (entity.party.player.playerType == Player.PlayerType.Human) {
                    renderer.setColor(Color.BLUE);
                } else if(entity.party.player.playerType == Player.PlayerType.HostileAI) {
                    renderer.setColor(Color.RED);
                }
                if (entity == currentEntity) {
                    renderer.setColor(Color.GREEN);
                }

                // Entities the current unit sees right now are opaque, and ones known only from
                // the party's past sight are drawn at alpha 0.5. ShapeRenderer.setColor copies
                // into the renderer's own colour, so changing its alpha leaves constants such as
                // Color.BLUE untouched.
                if (currentEntity != null) {
                    if (visibleByCurrent != null && visibleByCurrent.contains(entity, true)) {
                        renderer.getColor().a = 1;
                    } else {
                        renderer.getColor().a = 0.5f;
                    }
                } else {
                    renderer.getColor().a = 0.5f;
                }

                renderEntity(entity);
            }
            renderer.end();
        }
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
        for (Entity entity : visibleByParty) {
            if (entity.state == Entity.EntityState.Dead) {

            }
        }
        batch.end();
    }

    /**
     * Must be called inside a Filled pass. A non-sneaking entity is a solid circle of radius 15,
     * and a sneaking one is a solid circle of radius 10 with outlines around it.
     */
    public void renderEntity(Entity entity) {
        if (!entity.sneaking) {
            renderer.circle(entity.x + 5.0f + ENTITY_RADIUS,
                    entity.y + 5.0f + ENTITY_RADIUS, ENTITY_RADIUS);
        } else {
            renderer.circle(entity.x + 5.0f + ENTITY_RADIUS,
                    entity.y + 5.0f + ENTITY_RADIUS, ENTITY_RADIUS - 5);
            // Switches to Line mode for the outlines, then reopens Filled so the caller's pass is
            // still open when this returns.
            renderer.end();
            renderer.begin(ShapeRenderer.ShapeType.Line);
            // i takes 0, 0.75 and 1.5, giving three outlines at radii 15, 15.75 and 16.5 that read
            // as one thicker ring.
            for (float i = 0; i < 2; i+=0.75f) {
                renderer.circle(entity.x + 5.0f + ENTITY_RADIUS,
                        entity.y + 5.0f + ENTITY_RADIUS, ENTITY_RADIUS + i);
            }
            renderer.end();
            renderer.begin(ShapeRenderer.ShapeType.Filled);
        }
    }

    /**
     * Works in two passes. It first stamps the pinpoint icon beside each target, then draws a blue
     * line between the source and target centres.
     */
    public void renderPinpoints() {
        Array<Pinpoint> pinpoints = GameData.simulation.pinpointManager.getPinpoints();
        batch.begin();
        for (Pinpoint pinpoint : pinpoints) {
            // The tint goes back to white after each icon so later batch draws are not darkened.
            batch.setColor(Color.BLACK);
            batch.draw(this.pinpoint, pinpoint.target.x + 35.0f, pinpoint.target.y + 17.0f);
            batch.setColor(Color.WHITE);
        }
        batch.end();
        renderer.begin(ShapeRenderer.ShapeType.Line);
        for (Pinpoint pinpoint : pinpoints) {
            // Only the line is skipped for a dead source; its icon was already drawn in the first
            // pass.
            if (pinpoint.source.state == Entity.EntityState.Dead) {
                continue;
            }
            renderer.setColor(Color.BLUE);
            renderer.line(pinpoint.source.x + ENTITY_RADIUS + 5.0f, pinpoint.source.y + ENTITY_RADIUS + 5.0f,
                    pinpoint.target.x + ENTITY_RADIUS + 5.0f, pinpoint.target.y + ENTITY_RADIUS + 5.0f);
        }
        renderer.end();
    }

    /**
     * Uses the same two-pass layout as renderPinpoints, with the pinpoint icon and red lines for
     * aim tags.
     */
    public void renderAimTags() {
        Array<AimTag> aimTags = GameData.simulation.aimTagManager.getAimTags();
        batch.begin();
        for (AimTag aimTag: aimTags) {
            batch.setColor(Color.BLACK);
            batch.draw(pinpoint, aimTag.target.x + 35.0f, aimTag.target.y + 17.0f);
            batch.setColor(Color.WHITE);
        }
        batch.end();
        renderer.begin(ShapeRenderer.ShapeType.Line);
        for (AimTag aimTag: aimTags) {
            if (aimTag.source.state == Entity.EntityState.Dead) {
                continue;
            }
            renderer.setColor(Color.RED);
            renderer.line(aimTag.source.x + ENTITY_RADIUS + 5.0f, aimTag.source.y + ENTITY_RADIUS + 5.0f,
                    aimTag.target.x + ENTITY_RADIUS + 5.0f, aimTag.target.y + ENTITY_RADIUS + 5.0f);
        }
        renderer.end();
    }

    public void renderAmbushes() {
        Array<Ambush> ambushes = GameData.simulation.ambushManager.getAmbushes();
        batch.begin();

        // The point of view that filters ambushes is the current party and side when this client
        // owns it. Otherwise it is the opposing party and side.
        Party sourceParty;
        int sourceType;
        if (GameData.simulation.currentParty.ownedByClient) {
            sourceParty = GameData.simulation.currentParty;
            sourceType = Queries.simulation.getCurrentType();
        } else {
            sourceParty = Queries.simulation.getOpposingParty(GameData.simulation.currentParty);
            sourceType = Queries.simulation.getOpposingSide(Queries.simulation.getCurrentType());
        }
        for (Ambush ambush : ambushes) {
            // An ambush icon is drawn when its source is on the chosen side, or when the chosen
            // party can see the source.
            if (!(ambush.source.type == sourceType || Queries.simulation.canPartySeeEntity(sourceParty, ambush.source, false))) {
                continue;
            }

            batch.setColor(Color.BLACK);
            batch.draw(this.ambush, ambush.source.x + 35.0f, ambush.source.y + 7.0f);
            batch.setColor(Color.WHITE);
        }
        batch.end();
    }

    /**
     * Fills hit-zone arcs for the current unit, and also for the entity on the scene's current
     * tile when both exist. It then draws a line between them coloured by the flanking modifier:
     * green for front, orange for side and red for back.
     */
    public void renderHitZones() {
        Entity current = Queries.simulation.getCurrentUnit();
        Entity target = Queries.simulation.getEntityAtCurrentTile(this.scene);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        renderer.begin(ShapeRenderer.ShapeType.Filled);

        if (current != null) {
            renderHitZoneForEntity(current);
        }

        if (target != null && current != null) {
            renderHitZoneForEntity(target);

            renderer.end();
            renderer.begin(ShapeRenderer.ShapeType.Line);
            FlankingModifier flankingModifier = Queries.entities.getFlankingModifier(current, target);
            if (flankingModifier == FlankingModifier.Front) {
                renderer.setColor(Color.GREEN);
            } else if (flankingModifier == FlankingModifier.Side) {
                renderer.setColor(Color.ORANGE);
            } else if (flankingModifier == FlankingModifier.Back) {
                renderer.setColor(Color.RED);
            }
            // No line is drawn while the current party's player is HostileAI.
            if (Queries.simulation.getCurrentParty().player.playerType != Player.PlayerType.HostileAI) {
                renderer.line(current.x + EntityRenderer.ENTITY_RADIUS, current.y + EntityRenderer.ENTITY_RADIUS,
                        target.x + EntityRenderer.ENTITY_RADIUS, target.y + EntityRenderer.ENTITY_RADIUS);
            }
        }

        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

    }

    /**
     * Passes a radius of one tile width, so the sector icons form a ring one tile out from the
     * strip's tile centre.
     */
    public void renderCoverCircleStrips() {
        this.scene.gameUI.forEachCoverCircleStrip(coverCircleStrip -> {
            renderCoverCircleStrip(coverCircleStrip, MapRenderer.TILE_WIDTH);
        });
    }

    /**
     * Places one icon for each sector on a ring around the strip's tile, tinted by cover amount. A
     * threat icon is drawn over any sector whose status is not None.
     */
    public void renderCoverCircleStrip(CoverCircleStrip strip, float radius) {
        
        float sectorAngle = strip.getSectorAngle();
        CoverCircleStrip.CoverSector[] sectors = strip.getSectors();

        // Converts the tile to its pixel centre: tile (3,2) gives (3*32+16, 2*32+16) = (112, 80).
        // TILE_WIDTH is used for the y axis too.
        int tileCentreX = (strip.getPosition().x * MapRenderer.TILE_WIDTH) + MapRenderer.HALF_TILE;
        int tileCentreY = (strip.getPosition().y * MapRenderer.TILE_WIDTH) + MapRenderer.HALF_TILE;

        batch.begin();
        for (int i = 0; i < sectors.length; i++) {
            // Sector i sits at angle i*sectorAngle-180, so sector 0 is on the -x side and later
            // sectors run counter-clockwise. With sectorAngle 45 and radius 32, sector 2 is at
            // -90°, which is 32 pixels lower in y.
            float posX = tileCentreX + radius * MathUtils.cosDeg(i * sectorAngle - 180);
            float posY = tileCentreY + radius * MathUtils.sinDeg(i * sectorAngle - 180);

            CoverCircleStrip.CoverSector sector = sectors[i];
            // Amounts 0, 1, 2 and 10 tint dark grey, yellow, orange and white. Any other amount
            // keeps the tint from the previous draw.
            if (sector.amount == 0) {
                batch.setColor(Color.DARK_GRAY);
            } if (sector.amount == 1) {
            batch.setColor(Color.YELLOW);
            } if (sector.amount == 2) {
                batch.setColor(Color.ORANGE);
            } if (sector.amount == 10) {
                batch.setColor(Color.WHITE);
            }
            // Subtracting half the region size centres the icon on the ring point.
            batch.draw(coverSector, posX-(coverSector.getRegionWidth()/2), posY-(coverSector.getRegionHeight()/2));

            if (sector.status != CoverCircleStrip.SectorStatus.None) {
                // Attackable threats are green, while non-attackable and team threats are red.
                // Only team threats use the dotted icon.
                if (sector.status == CoverCircleStrip.SectorStatus.AttackableThreat) {
                    batch.setColor(Color.GREEN);
                } else if (sector.status == CoverCircleStrip.SectorStatus.NonAttackableThreat
                        || sector.status == CoverCircleStrip.SectorStatus.TeamThreat) {
                    batch.setColor(Color.RED);
                }

                TextureRegion sectorThreat = sector.status == CoverCircleStrip.SectorStatus.TeamThreat ?
                        coverSectorThreatDotted : coverSectorThreat;
                batch.draw(sectorThreat, posX-(sectorThreat.getRegionWidth()/2), posY-(sectorThreat.getRegionHeight()/2));
            }
        }
        batch.end();
        // Resets the tint so later users of the shared batch draw untinted.
        batch.setColor(Color.WHITE);
    }

    /**
     * From the centre of tile (tileX, tileY), draws a line to each entity the party can see. A
     * line is green when that entity is among the attack threats from that tile for the given
     * entity, and red otherwise.
     */
    public void renderAttackOptions(Entity entity, int tileX, int tileY) {
        Array<Entity> targets = Queries.entities.getAttackThreatsFrom(entity, tileX, tileY);
        Array<Entity> enemies = Queries.simulation.getPartySight(entity.party, false);
        renderer.begin(ShapeRenderer.ShapeType.Line);
        for (int i = 0; i < enemies.size; i++) {
            Entity enemy = enemies.get(i);
            if (!targets.contains(enemy, true)) {
                renderer.setColor(Color.RED);
            } else {
                renderer.setColor(Color.GREEN);
            }

            renderer.line(tileX * MapRenderer.TILE_WIDTH + MapRenderer.HALF_TILE, tileY * MapRenderer.TILE_WIDTH + MapRenderer.HALF_TILE,
                    enemy.x + ENTITY_RADIUS, enemy.y + ENTITY_RADIUS);
        }
        renderer.end();
    }


    /**
     * Fills four half-transparent arcs of radius 30 around the entity, for its front, both flanks
     * and back. The start angle and sweep in degrees come from the queries for its direction. The
     * caller must have a Filled pass open, with blending on for the alpha to show.
     */
    private void renderHitZoneForEntity(Entity entity) {
        EntityQueries.AngleRange front = Queries.entities.getFrontArc(entity.direction);
        EntityQueries.AngleRange leftFlank = Queries.entities.getLeftFlankAngle(entity.direction);
        EntityQueries.AngleRange rightFlank = Queries.entities.getRightFlankAngle(entity.direction);
        EntityQueries.AngleRange back = Queries.entities.getBackAngle(entity.direction);


        renderer.setColor(Color.GREEN);
        renderer.getColor().a = 0.5f;
        renderer.arc(entity.x + ENTITY_RADIUS, entity.y + ENTITY_RADIUS,
                30, front.begin, front.degrees);


        renderer.setColor(Color.ORANGE);
        renderer.getColor().a = 0.5f;
        renderer.arc(entity.x + ENTITY_RADIUS, entity.y + ENTITY_RADIUS,
                30, leftFlank.begin, leftFlank.degrees);
        renderer.arc(entity.x + ENTITY_RADIUS, entity.y + ENTITY_RADIUS,
                30, rightFlank.begin, rightFlank.degrees);

        renderer.setColor(Color.RED);
        renderer.getColor().a = 0.5f;
        renderer.arc(entity.x + ENTITY_RADIUS, entity.y + ENTITY_RADIUS,
                30, back.begin, back.degrees);


    }
}
