/*
 * Shows a translucent list of animation test cases at the right edge of the window and lets the
 * keyboard drive the current unit through them. UP and DOWN move the highlight with wraparound,
 * LEFT and RIGHT turn the unit one step, and ENTER builds a command for the highlighted case. Both
 * actions look up the simulation's current unit and, when there is one, enqueue a command on the
 * tactical simulation rather than changing the entity directly. render and keyDown share
 * animIndex, so the highlighted row is the case that ENTER runs.
 */
package com.alrovel.pulp.gameplay.animation.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeDirectionCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeUnitAnimationCommand;
import com.alrovel.pulp.gameplay.commands.entity.ShootWeaponCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

public class UnitAnimationDebugController extends InputAdapter {

    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    private BitmapFont font;
    private OrthographicCamera uiCamera;

    /**
     * The order of the constants is the order of the rows on screen and the number printed beside
     * each, from 0 at the top to 14 at the bottom.
     */
    public enum UnitAnimationDebugStates {
        StandIdle,
        StandWalk,
        CoverIdle,
        CoverWalk,
        RifleAttack,
        PistolAttack,
        KnifeAttack,
        Aim,
        Ambush,
        StandHit,
        CoverHit,
        CoverJump,
        Peek,
        Interact,
        Throw
    }

    /**
     * Index into UnitAnimationDebugStates.values() of the highlighted row; keyDown keeps it
     * between 0 and values().length - 1.
     */
    private int animIndex = 0;
    /**
     * Height of one list row in pixels, so the 15 rows make a panel 300 pixels tall.
     */
    private int entryHeight = 20;

    public UnitAnimationDebugController(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        this.batch = batch;
        this.shapeRenderer = shapeRenderer;
        // The camera is sized to the window at construction and centred at half that size, so UI
        // coordinates match screen pixels with the origin at bottom-left.
        uiCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        uiCamera.position.set(uiCamera.viewportWidth/2, uiCamera.viewportHeight/2, 0);
        uiCamera.update();
        // The glyph metrics come from the resolved .fnt file, and the glyph image is the arial11
        // region of the shared UI skin.
        font = new BitmapFont(PathResolver.resolveFile("base/ui/arial11.fnt"), Graphics.assets.uiSkin.getRegion("arial11"), false);
    }

    /**
     * Draws in two passes, first the filled panel and highlight and then the text, and ends the
     * shape pass before the batch begins.
     */
    public void render() {
        // Blending is on only around the shape pass, so the 0.5 and 0.3 alpha fills let the scene
        // show through.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.setProjectionMatrix(uiCamera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(new Color(0.2f, 0.2f, 0.2f, 0.5f));
        // The panel background is 250 pixels wide against the right edge, starts 200 pixels above
        // the bottom and spans one row per constant.
        shapeRenderer.rect(Gdx.graphics.getWidth() - 250, 200, 250, entryHeight * UnitAnimationDebugStates.values().length);
        shapeRenderer.setColor(new Color(1.0f, 0.2f, 0.2f, 0.3f));
        // Rows stack top-down, so row i starts at 200 + entryHeight * (count - 1 - i). With 15
        // constants, animIndex 0 puts the highlight at y 480 and animIndex 14 puts it at y 200.
        shapeRenderer.rect(Gdx.graphics.getWidth() - 250, 200 + (entryHeight * (UnitAnimationDebugStates.values().length - 1 - animIndex)), 250, entryHeight);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin();
        for (int i = 0; i < UnitAnimationDebugStates.values().length; i++) {
            font.setColor(Color.WHITE);
            UnitAnimationDebugStates value = UnitAnimationDebugStates.values()[i];
            // Each label sits 5 pixels below the top of its row and 3 pixels in from the panel's
            // left edge; i 0 gives y = 200 + 20 * 15 - 5 = 495.
            font.draw(batch, String.valueOf(i) + ": " + value.name(), Gdx.graphics.getWidth() - 250 + 3, 200 + (entryHeight * (UnitAnimationDebugStates.values().length - i) - 5), 250, Align.left, false);
        }
        batch.end();
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.UP) {
            animIndex--;
            // Moving up from the first row wraps to the last, and moving down past the last row
            // wraps to the first.
            if (animIndex < 0) animIndex = UnitAnimationDebugStates.values().length - 1;
            return true;
        }
        if (keycode == Input.Keys.DOWN) {
            animIndex++;
            if (animIndex > (UnitAnimationDebugStates.values().length - 1)) animIndex = 0;
            return true;
        }
        if (keycode == Input.Keys.LEFT) {
            processDirectionChange(-1);
            return true;
        }
        if (keycode == Input.Keys.RIGHT) {
            processDirectionChange(1);
            return true;
        }
        if (keycode == Input.Keys.ENTER) {
            processState(UnitAnimationDebugStates.values()[animIndex]);
            return true;
        }


        return super.keyDown(keycode);
    }

    /**
     * Turns the current unit by amount steps among eight directions numbered 0 to 7, then shows
     * the view for the new direction.
     */
    private void processDirectionChange(int amount) {
        Entity entity = Queries.simulation.getCurrentUnit();

        if (entity == null) return;

        int direction = entity.direction;
        direction += amount;
        // Wraps out-of-range values: 0 with amount -1 gives -1, which becomes 7, and 7 with amount
        // 1 gives 8, which becomes 0.
        if (direction < 0) {
            direction = 8 + direction;
        } else if (direction > 7) {
            direction = 8 - direction;
        }
        // The direction changes first and the animation view for that direction follows, as one
        // sequence on the entity.
        SequenceCommand command = new SequenceCommand(entity,
                new ChangeDirectionCommand(entity, direction),
                new ChangeUnitAnimationCommand(entity, UnitAnimationView.byOrdinal(direction), true, false)
        );
        Queries.getTacticalSimulation().enqueueCommand(command);
    }

    /**
     * Looping states become a single animation sync. One-shot actions are followed by the entity's
     * idle command so the unit returns to rest.
     */
    private void processState(UnitAnimationDebugStates state) {
        Entity entity = Queries.simulation.getCurrentUnit();

        if (entity == null) return;

        Command command = null;
        if (state == UnitAnimationDebugStates.StandWalk) {
            command = new SyncAnimationCommand(entity, UnitAnimationName.StandWalk);
        } else if (state == UnitAnimationDebugStates.StandIdle) {
            command = new SyncAnimationCommand(entity, UnitAnimationName.StandIdle);
        } else if (state == UnitAnimationDebugStates.CoverWalk) {
            command = new SyncAnimationCommand(entity, UnitAnimationName.CoverWalk);
        } else if (state == UnitAnimationDebugStates.CoverIdle) {
            command = new SyncAnimationCommand(entity, UnitAnimationName.CoverIdle);
        } else if (state == UnitAnimationDebugStates.StandHit) {
            // Hit, peek, interact and throw share one shape: the one-shot animation, then the idle
            // command from Queries.animations.
            command = new SequenceCommand(
                    entity,
                    new SyncAnimationCommand(entity, UnitAnimationName.StandHit),
                    Queries.animations.getIdleAnimationCommand(entity));
        } else if (state == UnitAnimationDebugStates.CoverHit) {
            command = new SequenceCommand(
                    entity,
                    new SyncAnimationCommand(entity, UnitAnimationName.CoverHit),
                    Queries.animations.getIdleAnimationCommand(entity)
                    );
        } else if (state == UnitAnimationDebugStates.Peek) {
            command = new SequenceCommand(
                    entity,
                    new SyncAnimationCommand(entity, UnitAnimationName.CoverPeek),
                    Queries.animations.getIdleAnimationCommand(entity));
        } else if (state == UnitAnimationDebugStates.Interact) {
            command = new SequenceCommand(
                    entity,
                    new SyncAnimationCommand(entity, UnitAnimationName.Interact),
                    Queries.animations.getIdleAnimationCommand(entity));
        } else if (state == UnitAnimationDebugStates.Throw) {
            command = new SequenceCommand(
                    entity,
                    new SyncAnimationCommand(entity, UnitAnimationName.StandThrow),
                    Queries.animations.getIdleAnimationCommand(entity));
        } else if (state == UnitAnimationDebugStates.Aim || state == UnitAnimationDebugStates.Ambush) {
            command = new SyncAnimationCommand(entity, UnitAnimationName.RifleIdle);
        } else if (state == UnitAnimationDebugStates.RifleAttack) {
            // The shot aims at the neighbouring tile the unit faces, and both of its coordinates
            // are scaled by TILE_WIDTH to give pixels.
            IntVector2 target = Queries.tiles.getTileInDirection(entity.tileX, entity.tileY, entity.direction);
            SequenceCommand sequence = new SequenceCommand(null);
            sequence.addCommand(new SyncAnimationCommand(entity, UnitAnimationName.RifleDraw));
            // Firing and the shoot animation run together, after the draw animation and before the
            // return to idle.
            ParallelCommand shotCommand = new ParallelCommand(entity,
                    new ShootWeaponCommand(entity, target.x * MapRenderer.TILE_WIDTH, target.y * MapRenderer.TILE_WIDTH, null, AttackCommand.AttackCommandType.Default),
                    new SyncAnimationCommand(entity, UnitAnimationName.RifleShoot)
            );
            sequence.addCommand(shotCommand);
            sequence.addCommand(Queries.animations.getIdleAnimationCommand(entity));
            command = sequence;
        } else if (state == UnitAnimationDebugStates.PistolAttack) {
            IntVector2 target = Queries.tiles.getTileInDirection(entity.tileX, entity.tileY, entity.direction);
            SequenceCommand sequence = new SequenceCommand(null);
            sequence.addCommand(new SyncAnimationCommand(entity, UnitAnimationName.PistolDraw));
            ParallelCommand shotCommand = new ParallelCommand(entity,
                    new ShootWeaponCommand(entity, target.x * MapRenderer.TILE_WIDTH, target.y * MapRenderer.TILE_WIDTH, null, AttackCommand.AttackCommandType.Default),
                    new SyncAnimationCommand(entity, UnitAnimationName.PistolShoot)
            );
            sequence.addCommand(shotCommand);
            sequence.addCommand(Queries.animations.getIdleAnimationCommand(entity));
            command = sequence;
        } else if (state == UnitAnimationDebugStates.KnifeAttack) {
            Queries.tiles.getTileInDirection(entity.tileX, entity.tileY, entity.direction);
            // Plays draw, then slash, then idle, and fires no weapon.
            SequenceCommand sequence = new SequenceCommand(null);
            sequence.addCommand(new SyncAnimationCommand(entity, UnitAnimationName.KnifeDraw));
            ParallelCommand shotCommand = new ParallelCommand(entity,
                    new SyncAnimationCommand(entity, UnitAnimationName.KnifeSlash)
            );
            sequence.addCommand(shotCommand);
            sequence.addCommand(Queries.animations.getIdleAnimationCommand(entity));
            command = sequence;
        } else if (state == UnitAnimationDebugStates.CoverJump) {
            // Jump, slide and land play in order inside a single parallel step before idle, and
            // only the jump is given the view for the unit's current direction.
            SequenceCommand sequence = new SequenceCommand(entity);
            sequence.addCommand(new ParallelCommand(entity,
                            new SequenceCommand(entity,
                                    new ChangeUnitAnimationCommand(entity, UnitAnimationName.CoverDiveJump, UnitAnimationView.byOrdinal(entity.direction), 0, 16, true, true),
                                    new ChangeUnitAnimationCommand(entity, UnitAnimationName.CoverDiveSlide, 16, 16, true, true),
                                    new ChangeUnitAnimationCommand(entity, UnitAnimationName.CoverDiveLand, 16, 0, true, true)
                            )
                    )
            );
            sequence.addCommand(Queries.animations.getIdleAnimationCommand(entity));
            command = sequence;
        }
        // Every constant has a branch above, so command stays null only if a constant is added
        // without one.
        if (command != null) {
            Queries.getTacticalSimulation().enqueueCommand(command);
        }
    }
}
