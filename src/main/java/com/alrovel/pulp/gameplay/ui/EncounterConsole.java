/*
 * Builds a Scene2D stage that hosts a developer console and registers the console commands used to
 * test encounters. Most commands look up units through Queries.simulation and hand command objects
 * to the tactical simulation's queue instead of changing units directly. The item commands change
 * the current unit's slots at once, and the audio commands act on the shared PulpHero audio state.
 * The console opens with the HOME key, and only in development mode. The owner must call update
 * and render each frame for the stage to act and draw.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.kotcrab.vis.ui.VisUI;
import com.alrovel.game.devel.Console;
import com.alrovel.game.devel.DevConsole;
import com.alrovel.game.devel.commands.ConsoleCommand;
import com.alrovel.pulp.audio.AudioEnvironmentType;
import com.alrovel.pulp.audio.MusicTracks;
import com.alrovel.pulp.audio.ReverbTypeConfigurations;
import com.alrovel.pulp.audio.SoundEffect;
import com.alrovel.pulp.audio.SoundEffectLibrary;
import com.alrovel.pulp.audio.TimedPingPongSound;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.entity.AddActionCommand;
import com.alrovel.pulp.gameplay.commands.entity.AddToPartyCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeEntityStateCommand;
import com.alrovel.pulp.gameplay.commands.entity.ClearActionsCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.entity.DieCommand;
import com.alrovel.pulp.gameplay.commands.entity.SetAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateBuffsCommand;
import com.alrovel.pulp.gameplay.commands.simulation.RebuildVisibilityCommand;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.objects.damage.DamageTypes;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

public class EncounterConsole
{
    public Stage stage;
    private DevConsole devConsole;

    /**
     * Order matters here. The console font is added to the VisUI skin before DevConsole is created
     * with that font name. The key listener reads devConsole only when a key is released, which is
     * after the field is assigned below.
     */
    public EncounterConsole(Batch batch)
    {
        EditorProxy.editor.initialize();

        // The stretch viewport takes the window size at creation as its world size, so at first
        // one world unit matches one pixel.
        stage = new Stage(new ScalingViewport(Scaling.stretch,
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new OrthographicCamera()),
                batch);

        // With transform turned off, the root's children draw without the group pushing its own
        // transform onto the batch.
        stage.getRoot().setTransform(false);

        addBitmapFont();

        // Returning false leaves the key event unhandled, so other listeners still receive it.
        stage.addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {

                if(PulpHero.isInDevelopmentMode())
                {
                    if(keycode == Input.Keys.HOME)
                    {
                        devConsole.show(stage);
                    }
                }
                return false;
            }
        });

        devConsole = new DevConsole("console-font");

        devConsole.registerCommand(new ConsoleCommand("killAllVisible") {
            @Override
            public void execute(Console console, String[] arguments)
            {
                console.println("Killing all visible enemies");
                // Each visible entity whose type is not 0 gets its own sequence: die, play the Die
                // sound of its sound set, then the KO and Die animations.
                Array<Entity> entities = Queries.simulation.getPartySight(Queries.simulation.getCurrentParty(), false);
                for(Entity e : entities)
                {
                    if(e.type == 0)
                        continue;

                    SequenceCommand eventSeq = new SequenceCommand(null);
                    eventSeq.addCommand(new DieCommand(e, true));
                    eventSeq.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(e.soundSetId, "Die")));
                    eventSeq.addCommand(new SyncAnimationCommand(e, UnitAnimationName.KO));
                    eventSeq.addCommand(new SyncAnimationCommand(e, UnitAnimationName.Die));
                    Queries.getTacticalSimulation().enqueueCommand(eventSeq);
                }
            }
        });

        devConsole.registerCommand(new ConsoleCommand("killAll") {
            @Override
            public void execute(Console console, String[] arguments) {
                console.println("Killing all enemies");

                // Applies the same death sequence as killAllVisible to every member of the party
                // opposing the current one, again skipping type 0.
                Party p = Queries.simulation.getOpposingParty(Queries.simulation.getCurrentParty());

                for(Entity e : p.getMembers())
                {
                    if(e.type == 0)
                        continue;

                    SequenceCommand eventSeq = new SequenceCommand(null);
                    eventSeq.addCommand(new DieCommand(e, true));
                    eventSeq.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(e.soundSetId, "Die")));
                    eventSeq.addCommand(new SyncAnimationCommand(e, UnitAnimationName.KO));
                    eventSeq.addCommand(new SyncAnimationCommand(e, UnitAnimationName.Die));
                    Queries.getTacticalSimulation().enqueueCommand(eventSeq);
                }
            }
        });

        devConsole.registerCommand(new ConsoleCommand("killAllAllies") {
            @Override
            public void execute(Console console, String[] arguments) {
                console.println("Killing all allies");
                // Unlike the enemy commands, this one makes no type check, so every member of the
                // current party gets the death sequence.
                Party playerParty = Queries.simulation.getCurrentParty();

                for(Entity e : playerParty.getMembers())
                {
                    SequenceCommand eventSeq = new SequenceCommand(null);
                    eventSeq.addCommand(new DieCommand(e, true));
                    eventSeq.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(e.soundSetId, "Die")));
                    eventSeq.addCommand(new SyncAnimationCommand(e, UnitAnimationName.KO));
                    eventSeq.addCommand(new SyncAnimationCommand(e, UnitAnimationName.Die));
                    Queries.getTacticalSimulation().enqueueCommand(eventSeq);
                }
            }
        });

        devConsole.registerCommand(new ConsoleCommand("killCurrent") {
            @Override
            public void execute(Console console, String[] arguments) {
                console.println("Killing current unit");
                Entity current = Queries.simulation.getCurrentUnit();
                // The death commands come from Queries.command instead of being assembled here.
                Queries.getTacticalSimulation().enqueueCommand(Queries.command.getDieCommandsForEntity(current));
            }
        });

        devConsole.registerCommand(new ConsoleCommand("killAtMouse") {
            @Override
            public void execute(Console console, String[] arguments) {
                console.println("Killing currently hovered unit");

                Entity atTile = Queries.simulation.getEntityAtCurrentTile(Queries.getTacticalSimulation().getGameScene());
                // Nothing is queued when no entity stands on the hovered tile.
                if(atTile != null)
                    Queries.getTacticalSimulation().enqueueCommand(Queries.command.getDieCommandsForEntity(atTile));
            }
        });

        devConsole.registerCommand(new ConsoleCommand("koCurrent") {
            @Override
            public void execute(Console console, String[] arguments) {
                console.println("KO-ing current unit");
                Entity current = Queries.simulation.getCurrentUnit();
                Queries.getTacticalSimulation().enqueueCommand(Queries.command.getKOCommandsForEntity(current));
            }
        });

        devConsole.registerCommand(new ConsoleCommand("reviveAtMouse") {
            @Override
            public void execute(Console console, String[] arguments) {
                // Looks up the hovered entity with an extra false flag; when none is found,
                // nothing happens.
                Entity e = Queries.simulation.getEntityAtCurrentTile(Queries.getTacticalSimulation().getGameScene(), false);

                if(e == null)
                    return;

                // Type 0 entities use the shared revive commands; any other type gets the sequence
                // built below.
                if(e.type == 0)
                {
                    Queries.getTacticalSimulation().enqueueCommand(Queries.command.getReviveCommandsForEntity(e));
                }
                else
                {
                    SequenceCommand revive = new SequenceCommand(null);
                    revive.addCommand(new ChangeEntityStateCommand(e, Entity.EntityState.Alive));
                    // The revived unit joins the AI party.
                    revive.addCommand(new AddToPartyCommand(Queries.simulation.getAIParty(), e));
                    // The amount is half of Health, truncated by the int cast: Health 25 gives
                    // 12.5, which is passed as 12.
                    revive.addCommand(new AdjustAttributeCommand(e,
                            Entity.EntityAttribute.CurrentHealth,
                            (int)(e.getAttribute(Entity.EntityAttribute.Health) * .5f)));
                    // The two revive animations, the idle stance and a 0.25 second delay are
                    // grouped into one nested step.
                    revive.addCommand(new SequenceCommand(null,
                            new SyncAnimationCommand(e, UnitAnimationName.ReviveOne),
                            new SyncAnimationCommand(e, UnitAnimationName.ReviveTwo),
                            new SyncAnimationCommand(e, UnitAnimationName.StandIdle),
                            new DelayCommand(0.25f)));
                    // The action list is cleared and then refilled with two Neutral actions.
                    revive.addCommand(new ClearActionsCommand(e));
                    revive.addCommand(new AddActionCommand(e, Entity.ActionType.Neutral));
                    revive.addCommand(new AddActionCommand(e, Entity.ActionType.Neutral));
                    // Buffs and sight are recomputed once the unit is alive again, and visibility
                    // is rebuilt with the Now timing.
                    revive.addCommand(new InvalidateBuffsCommand(GameData.simulation, e));
                    revive.addCommand(new RebuildVisibilityCommand(GameData.simulation, SightManager.RebuildTiming.Now));
                    // Re-apply the unit's current tile position
                    revive.addCommand(new RunnableCommand(() -> {
                        e.setTilePosition(e.tileX, e.tileY);
                    }));
                    Queries.getTacticalSimulation().enqueueCommand(revive);
                }
            }
        });

        devConsole.registerCommand(new ConsoleCommand("hurtCurrent") {
            @Override
            public void execute(Console console, String[] arguments) {
                try
                {
                    // A missing argument, or one that is not an integer, throws; the catch then
                    // prints the exception's class name instead.
                    int amount = Integer.valueOf(arguments[0]);
                    Entity current = Queries.simulation.getCurrentUnit();
                    // The current unit is passed as both the first and the second entity, with
                    // standard damage of the given amount.
                    Queries.getTacticalSimulation().enqueueCommand(
                        Queries.command.getEntityDamageReactionCommand(current,
                            current, DamageTypes.Standard, amount, 0, false, true));
                }
                catch(Exception e)
                {
                    console.println("Error hurting current unit. " + e.getClass().getSimpleName());
                }
            }
        });

        devConsole.registerCommand(new ConsoleCommand("refillAP") {
            @Override
            public void execute(Console console, String[] arguments) {
                console.println("AP restored");

                Party p = Queries.simulation.getCurrentParty();

                // All members share one sequence, so the whole refill is queued as a single
                // command. The maximum values are read when the command is built, not when it
                // runs.
                SequenceCommand cmd = new SequenceCommand(null);
                for(Entity e : p.getMembers()) {
                    cmd.addCommand(new SetAttributeCommand(e, Entity.EntityAttribute.CurrentActionPoints, e.getAttribute(Entity.EntityAttribute.ActionPoints)));
                    cmd.addCommand(new SetAttributeCommand(e, Entity.EntityAttribute.CurrentMovePoints, e.getAttribute(Entity.EntityAttribute.MovePoints)));
                    cmd.addCommand(new SetAttributeCommand(e, Entity.EntityAttribute.CurrentBravery, e.getAttribute(Entity.EntityAttribute.Bravery)));
                    // Clearing actions follows the point resets for each member.
                    cmd.addCommand(new ClearActionsCommand(e));
                }
                Queries.getTacticalSimulation().enqueueCommand(cmd);
            }
        });

        devConsole.registerCommand(new ConsoleCommand("setItem") {
            @Override
            public void execute(Console console, String[] arguments) {
                // The item id is the first argument. All three equip commands clone it through the
                // same lookup, and a null result is reported instead of changing a slot.
                String targetItem = arguments[0];

                Entity e = Queries.simulation.getCurrentUnit();
                Item i = Queries.simulation.getItemCloneById(targetItem);
                if(i == null)
                {
                    console.println("No item with id "+targetItem+" found. Check items.json");
                }
                else
                {
                    // setItem fills slotTwo, setWeapon fills slotOne and setArmor fills the armor
                    // slot. Each uses a count of 1 and is set directly rather than through the
                    // simulation's queue.
                    e.slotTwo.setItem(i, 1);
                    console.println("Item slot set to: " + targetItem);
                }
            }
        });
        devConsole.registerCommand(new ConsoleCommand("setWeapon") {
            @Override
            public void execute(Console console, String[] arguments) {
                String targetItem = arguments[0];

                Entity e = Queries.simulation.getCurrentUnit();
                Item i = Queries.simulation.getItemCloneById(targetItem);
                if(i == null)
                {
                    console.println("No weapon with id "+targetItem+" found. Check weapons.json");
                }
                else
                {
                    e.slotOne.setItem(i, 1);
                    console.println("Weapon slot set to: " + targetItem);
                }
            }
        });
        devConsole.registerCommand(new ConsoleCommand("setArmor") {
            @Override
            public void execute(Console console, String[] arguments) {
                String targetItem = arguments[0];

                Entity e = Queries.simulation.getCurrentUnit();
                Item i = Queries.simulation.getItemCloneById(targetItem);
                if(i == null)
                {
                    console.println("No armor with id "+targetItem+" found. Check armors.json");
                }
                else
                {
                    e.armor.setItem(i, 1);
                    console.println("Armor slot set to: " + targetItem);
                }
            }
        });


        devConsole.registerCommand(new ConsoleCommand("playSfx") {
            @Override
            public void execute(Console console, String[] arguments) {

                // The arguments are a sound set directory and an entry name, the same pair used
                // above to look up Die sounds.
                String soundSetDirectory = arguments[0];
                String entry = arguments[1];
                SoundEffect sfx = PulpHero.sounds.getSound(soundSetDirectory, entry);

                // Timed ping-pong sounds are also registered with PulpHero.timedSounds before
                // playing; stopSfx removes them the same way before stopping.
                if(sfx instanceof TimedPingPongSound)
                {
                    TimedPingPongSound tpps = (TimedPingPongSound) sfx;
                    PulpHero.timedSounds.addTimedSound(tpps);
                }
                sfx.play();
            }
        });

        devConsole.registerCommand(new ConsoleCommand("stopSfx") {
            @Override
            public void execute(Console console, String[] arguments) {

                String soundSetDirectory = arguments[0];
                String entry = arguments[1];
                SoundEffect sfx = PulpHero.sounds.getSound(soundSetDirectory, entry);

                if(sfx instanceof TimedPingPongSound)
                {
                    TimedPingPongSound tpps = (TimedPingPongSound) sfx;
                    PulpHero.timedSounds.removeTimedSound(tpps);
                }
                sfx.stop();
            }
        });

        devConsole.registerCommand(new ConsoleCommand("setAudioEnvironment") {
            @Override
            public void execute(Console console, String[] arguments) {
                String environment = arguments[0];
                try
                {
                    // valueOf needs the exact enum constant name. An unknown name throws
                    // IllegalArgumentException, which the catch reports, and the catch does the
                    // same for any failure while applying the configuration.
                    AudioEnvironmentType type = AudioEnvironmentType.valueOf(environment);
                    PulpHero.reverbs.getConfiguration(type).makeCurrent(PulpHero.audio);
                    console.println("New AudioEnvironment set -> " + environment);
                }
                catch (Exception e)
                {
                    console.println("Couldn't find AudioEnvironment named " + environment);
                }
            }
        });

        devConsole.registerCommand(new ConsoleCommand("reloadAudioSettings") {
            @Override
            public void execute(Console console, String[] arguments)
            {
                // Replaces the sound library, music tracks and reverb configurations from the
                // asset config files and re-inits the music manager. It then re-applies the reverb
                // for the music manager's current environment, so the reloaded values take effect
                // at once.
                PulpHero.sounds = SoundEffectLibrary.loadAll(PathResolver.resolveAssetFile("config/sfx/"));
                PulpHero.musicTracks = MusicTracks.readJson(PathResolver.resolveAssetFile("config/music/music.json"));
                PulpHero.musicManager.init();
                PulpHero.reverbs = ReverbTypeConfigurations.readJson(PathResolver.resolveAssetFile("config/reverb/reverb.json"));
                PulpHero.reverbs.getConfiguration(PulpHero.musicManager.getCurrentEnvironment()).makeCurrent(PulpHero.audio);
                console.println("All audio reloaded.");
            }
        });
    }

    private void addBitmapFont()
    {
        // The font is added to VisUI's skin only if it is absent, so a second console reuses the
        // first font.
        Skin skin = VisUI.getSkin();
        if(!skin.has("console-font", BitmapFont.class))
        {
            TextureRegion region = Graphics.assets.uiSkin.getRegion("couriernew-14px");
            // Glyph layout comes from the .fnt file and the glyph image from the region of the
            // same name in the game's UI skin; false keeps the font unflipped.
            BitmapFont font = new BitmapFont(PathResolver.resolveFileInternal("base/ui/couriernew-14px.fnt"), region, false);
            skin.add("console-font", font, BitmapFont.class);
        }
    }

    /**
     * Messages go straight to the developer console's output.
     */
    public void println(String msg)
    {
        devConsole.println(msg);
    }

    /**
     * Must run every frame so the stage and the console's actors act.
     */
    public void update(float deltaTime)
    {
        stage.act(deltaTime);
    }

    /**
     * Draws the stage, including the console when it is shown.
     */
    public void render()
    {
        stage.draw();
    }
}
