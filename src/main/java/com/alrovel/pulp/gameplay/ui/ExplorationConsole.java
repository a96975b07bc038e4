/*
 * Builds a developer console for exploration play and keeps the stage that shows it. The
 * constructor makes a stage stretched over the current window and puts a console font into the
 * VisUI skin. It adds a listener that opens the console on TAB in development mode, then registers
 * named commands that read string arguments. Most commands change party, player or audio state
 * through the Queries and PulpHero statics, or queue a SequenceCommand on the exploration
 * simulation. The owner calls update and then render each frame, and println writes to the
 * console; setEventFolder shares currentEventFolder and currentEventIndex with other code.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.character.CharacterQuoteActor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

public class ExplorationConsole {
    /**
     * Public so the owner can reach the console's stage; update and render drive it.
     */
    public Stage stage;
    private DevConsole devConsole;

    /**
     * Stays null until setEventFolder finds an existing folder under config/events.
     */
    public FileHandle currentEventFolder;
    /**
     * Reset to 0 by setEventFolder, which loads the first json file listed in currentEventFolder.
     */
    public int currentEventIndex = 0;

    public ExplorationConsole(SpriteBatch batch) {
        EditorProxy.editor.initialize();

        // The viewport's world size is the window size at construction, and Scaling.stretch fills
        // the screen on later resizes even if the aspect ratio changes.
        stage = new Stage(new ScalingViewport(Scaling.stretch,
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight(),
                new OrthographicCamera()),
                batch);
        // With transform off, the root group draws its children without pushing a transform
        // matrix, so rotation or scale set on the root has no effect.
        stage.getRoot().setTransform(false);

        // Adds the font under "console-font" before the DevConsole below is built with that name.
        addBitmapFont();


        // The listener reads the devConsole field only when a key is released, and the field is
        // set later in this constructor.
        stage.addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (PulpHero.isInDevelopmentMode() &&
                        keycode == Input.Keys.TAB) {
                    devConsole.show(stage);
                }
                // Returning false leaves the event unhandled, so other listeners on the stage
                // still receive the key.
                return false;
            }
        });

        {
            devConsole = new DevConsole("console-font");

            // Fills the second slot of the first party member. The count defaults to 1, so
            // "setItem someId 3" stores 3 and "setItem someId" stores 1.
            devConsole.registerCommand(new ConsoleCommand("setItem") {
                @Override
                public void execute(Console console, String[] arguments) {
                    String itemId = arguments[0];
                    int amount = arguments.length > 1 ? Integer.valueOf(arguments[1]) : 1;

                    Entity entity = Queries.exploration.getPlayer().party.getMembers().first();
                    Item item = Queries.simulation.getItemCloneById(itemId);
                    if (item == null) {
                        console.println("No item with id "+itemId+" found. Check items.json");
                    } else {
                        // init runs on the fetched item before it goes into a slot; unknown ids
                        // return null and only print a message.
                        item.init();
                        entity.slotTwo.setItem(item, amount);
                        console.println("Item slot set to: " + itemId);
                    }
                }
            });

            // Same lookup as setItem, but the item goes into slotOne with a fixed count of 1.
            devConsole.registerCommand(new ConsoleCommand("setWeapon") {
                @Override
                public void execute(Console console, String[] arguments) {
                    String itemId = arguments[0];

                    Entity entity = Queries.exploration.getPlayer().party.getMembers().first();
                    Item item = Queries.simulation.getItemCloneById(itemId);
                    if (item == null) {
                        console.println("No weapon with id "+itemId+" found. Check weapons.json");
                    } else {
                        item.init();
                        entity.slotOne.setItem(item, 1);
                        console.println("Weapon slot set to: " + itemId);
                    }
                }
            });

            // Same lookup again, with the item placed in the armor slot at count 1.
            devConsole.registerCommand(new ConsoleCommand("setArmor") {
                @Override
                public void execute(Console console, String[] arguments) {
                    String itemId = arguments[0];

                    Entity entity = Queries.exploration.getPlayer().party.getMembers().first();
                    Item item = Queries.simulation.getItemCloneById(itemId);
                    if (item == null) {
                        console.println("No armor with id "+itemId+" found. Check armors.json");
                    } else {
                        item.init();
                        entity.armor.setItem(item, 1);
                        console.println("Armor slot set to: " + itemId);
                    }
                }
            });

            // Takes a sound set name and an effect name. A TimedPingPongSound is also registered
            // with PulpHero.timedSounds before it plays, and stopSfx undoes this.
            devConsole.registerCommand(new ConsoleCommand("playSfx") {
                @Override
                public void execute(Console console, String[] arguments) {
                    String set = arguments[0];
                    String sfx = arguments[1];
                    SoundEffect effect = PulpHero.sounds.getSound(set, sfx);
                    if (effect instanceof TimedPingPongSound) {
                        TimedPingPongSound timedSound = (TimedPingPongSound)effect;
                        PulpHero.timedSounds.addTimedSound(timedSound);
                    }

                    effect.play();
                }
            });

            devConsole.registerCommand(new ConsoleCommand("stopSfx") {
                @Override
                public void execute(Console console, String[] arguments) {
                    String set = arguments[0];
                    String sfx = arguments[1];
                    // Looks up the same set and effect as playSfx, so stopSfx acts on the sound
                    // that playSfx started.
                    SoundEffect effect = PulpHero.sounds.getSound(set, sfx);
                    if (effect instanceof TimedPingPongSound) {
                        TimedPingPongSound timedSound = (TimedPingPongSound)effect;
                        PulpHero.timedSounds.removeTimedSound(timedSound);
                    }

                    effect.stop();
                }
            });

            devConsole.registerCommand(new ConsoleCommand("setAudioEnvironment") {
                @Override
                public void execute(Console console, String[] arguments) {
                    String environment = arguments[0];
                    try {
                        // valueOf needs the exact, case-sensitive enum constant name. An unknown
                        // name throws, and the catch prints the not-found message; the catch also
                        // covers failures in getConfiguration or makeCurrent.
                        AudioEnvironmentType type = AudioEnvironmentType.valueOf(environment);
                        PulpHero.reverbs.getConfiguration(type).makeCurrent(PulpHero.audio);
                        console.println("New AudioEnvironment set -> "+ environment);
                    } catch (Exception e) {
                        console.println("Couldn't find AudioEnvironment named "+environment);
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("reloadAudioSettings") {
                @Override
                public void execute(Console console, String[] arguments) {
                    // Each of sounds, music tracks and reverbs is replaced by a fresh read from
                    // its config file.
                    PulpHero.sounds = SoundEffectLibrary.loadAll(PathResolver.resolveAssetFile("config/sfx/"));
                    PulpHero.musicTracks = MusicTracks.readJson(PathResolver.resolveAssetFile("config/music/music.json"));
                    // The music manager is initialized again after its track list is replaced.
                    PulpHero.musicManager.init();
                    PulpHero.reverbs = ReverbTypeConfigurations.readJson(PathResolver.resolveAssetFile("config/reverb/reverb.json"));
                    // This runs last because it needs both the new reverb table and the manager's
                    // current environment to apply the matching reverb.
                    PulpHero.reverbs.getConfiguration(PulpHero.musicManager.getCurrentEnvironment()).makeCurrent(PulpHero.audio);
                    console.println("All audio reloaded.");
                }
            });

            devConsole.registerCommand(new ConsoleCommand("loadEvent") {
                @Override
                public void execute(Console console, String[] arguments) {
                    String eventId = arguments[0];
                    // Stays null unless two seed numbers parse, and then travel uses no explicit
                    // seed.
                    long[] seed = null;
                    if (arguments.length > 1) {
                        try {
                            // "loadEvent id 12 34" gives the seed {12, 34}. With only one number,
                            // reading arguments[2] throws, the catch prints "Failed to parse
                            // seed.", and the unseeded path runs.
                            long seed0 = Long.valueOf(arguments[1]);
                            long seed1 = Long.valueOf(arguments[2]);
                            seed = new long[]{seed0, seed1};
                        } catch (Exception e) {
                            console.println("Failed to parse seed.");
                        }
                    }

                    // A sequence with no parent, filled by the scene; it is queued only if filling
                    // added at least one child.
                    SequenceCommand sequenceCommand = new SequenceCommand<>(null);
                    if (seed != null) {
                        PulpHero.context.explorationScene.fillWithTravelToSequence(eventId,
                                sequenceCommand,
                                seed);
                    } else {
                        PulpHero.context.explorationScene.fillWithTravelToSequence(eventId,
                                sequenceCommand);
                    }
                    // If the scene added no children, the id is taken as wrong and nothing is
                    // queued.
                    if (sequenceCommand.getChildren().size > 0) {
                        console.println("Loading new event with ID "+eventId);
                        Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
                    } else {
                        console.println("Failed to load event with ID "+eventId+". Maybe wrong Id?");
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("fullReloadEvent") {
                @Override
                public void execute(Console console, String[] arguments) {
                    String eventId = arguments[0];

                    // Reloads every event definition first, so edits on disk apply before the id
                    // is resolved.
                    ExplorationEvents.loadAll();
                    SequenceCommand sequenceCommand = new SequenceCommand<>(null);
                    // Unlike loadEvent, this fills the sequence through Queries.exploration's
                    // move-to-event path and takes no seed.
                    Queries.exploration.fillSequenceWithMoveToEvent(eventId, sequenceCommand);
                    if (sequenceCommand.getChildren().size > 0) {
                        console.println("Loading new event with ID "+eventId);
                        Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
                    } else {
                        console.println("Failed to load event with ID "+eventId+". Maybe wrong Id?");
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("setEventFolder") {
                @Override
                public void execute(Console console, String[] arguments) {
                    String eventFolder = arguments[0];
                    // The argument is a subfolder name under config/events, such as
                    // "setEventFolder forest" for config/events/forest.
                    FileHandle folder = PathResolver.resolveAssetFile("config/events/"+eventFolder);

                    if (folder.exists()) {
                        // The folder is remembered as soon as it exists, even if the json check
                        // below then stops the command.
                        currentEventFolder = folder;
                    } else {
                        console.println("Can't find folder with id "+eventFolder);
                        return;
                    }

                    // Each listed json file's name, without its extension, is used as an event id.
                    FileHandle[] files = FileUtils.list(folder, "json");
                    if (files.length == 0) {
                        console.println("No json files found in folder "+eventFolder);
                        return;
                    }

                    // Starts from the first listed file; the command loads only that one event.
                    currentEventIndex = 0;
                    String eventId = files[currentEventIndex].nameWithoutExtension();
                    SequenceCommand sequenceCommand = new SequenceCommand<>(null);
                    Queries.exploration.fillSequenceWithMoveToEvent(eventId, sequenceCommand);
                    if (sequenceCommand.getChildren().size > 0) {
                        console.println("Loading new event with ID "+eventId);
                        Queries.getExplorationSimulation().enqueueCommand(sequenceCommand);
                    } else {
                        console.println("Failed to load event with ID "+eventId+". Maybe wrong Id?");
                    }


                }
            });

            devConsole.registerCommand(new ConsoleCommand("setEventDebug") {
                @Override
                public void execute(Console console, String[] arguments) {
                    try {
                        // Boolean.valueOf returns true only for "true", in any case, so any other
                        // text turns debug mode off.
                        boolean eventModeEnabled = Boolean.valueOf(arguments[0]);
                        // Sets a static flag on EventNodeParser, so it affects every parser use
                        // until it is changed again.
                        EventNodeParser.inDebugMode = eventModeEnabled;
                        console.println("Set event debug mode to "+eventModeEnabled);
                    } catch (Exception e) {
                        console.println("Error setting event debug mode. Invalid argument "+arguments[0]);
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("setNightMode") {
                @Override
                public void execute(Console console, String[] arguments) {
                    try {
                        // Like setEventDebug, only "true" in any case gives true.
                        boolean nightMode = Boolean.valueOf(arguments[0]);
                        PulpHero.currentAdventure.nightMode = nightMode;
                        console.println("NightMode set to "+nightMode);
                    } catch (Exception e) {
                        console.println("Error setting NightMode. Invalid argument "+arguments[0]);
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("gainXP") {
                @Override
                public void execute(Console console, String[] arguments) {
                    try {
                        int amount = Integer.valueOf(arguments[0]);
                        Party party = Queries.exploration.getPlayer().party;
                        // Starting capacity of 4; the Array grows if the party has more members.
                        Array<Entity> leveledUp = new Array<>(4);
                        // Gives the same amount to every member, and keeps those for whom
                        // processExperienceGain returns true.
                        for (Entity member : party.getMembers()) {
                            if (Queries.exploration.processExperienceGain(member, amount))
                                leveledUp.add(member);
                        }

                        if (leveledUp.size > 0) {
                            // When several members level up at once, one is picked at random for
                            // the level-up quote and sound.
                            Entity quoteEntity = PulpHero.volatileRandom.nextInArray(leveledUp);
                            CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage,
                                    quoteEntity, CharacterQuoteActor.CharacterQuoteType.LevelUp);
                            PulpHero.sounds.getSound("ui", "LevelUp").play();
                        }

                        // Plays for every successful gain, whether or not anyone leveled up.
                        PulpHero.sounds.getSound("ui", "GainXP").play();
                    } catch (Exception e) {
                        // Catches a missing or non-numeric amount, plus any failure while
                        // processing the gain.
                        console.println("Error gaining XP. Invalid argument or argument missing.");
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("cash") {
                @Override
                public void execute(Console console, String[] arguments) {
                    try {
                        ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
                        int amount = Integer.valueOf(arguments[0]);

                        // The parsed amount is passed to setPlayerAttribute for Cash; fuel and
                        // ammo below do the same.
                        playerData.setPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash, amount);

                        PulpHero.sounds.getSound("ui", "PickUpMoney").play();
                    } catch (Exception e) {
                        console.println("Error cashing out. Invalid argument or argument missing.");
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("hitArmor") {
                @Override
                public void execute(Console console, String[] arguments) {
                        // The count defaults to 1 and is negated, so "hitArmor 3" lowers
                        // CurrentArmor of the first party member by 3.
                        int amount = arguments.length > 0 ? Integer.valueOf(arguments[0]) : 1;
                        Entity entity = Queries.exploration.getPlayer().party.getMembers().first();
                        entity.adjustAttribute(Entity.EntityAttribute.CurrentArmor, -amount);
                }
            });

            devConsole.registerCommand(new ConsoleCommand("fuel") {
                @Override
                public void execute(Console console, String[] arguments) {
                    try {
                        ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
                        // Parsing comes after getPlayerData, so a bad number is caught before any
                        // attribute changes.
                        int amount = Integer.valueOf(arguments[0]);
                        playerData.setPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel, amount);
                        PulpHero.sounds.getSound("ui", "PickUpFuel").play();
                    } catch (Exception e) {
                        console.println("Error setting fuel. Invalid argument or argument missing.");
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("ammo") {
                @Override
                public void execute(Console console, String[] arguments) {
                    try {
                        ExplorationPlayerSerializeData playerData =
                                Queries.exploration.getPlayerData();

                        // Same pattern as cash and fuel, for the Ammo attribute.
                        int amount = Integer.valueOf(arguments[0]);
                        playerData.setPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo, amount);
                        PulpHero.sounds.getSound("ui", "PickUpAmmo").play();
                    } catch (Exception e) {
                        console.println("Error setting ammo. Invalid argument or argument missing.");
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("dropItem") {
                @Override
                public void execute(Console console, String[] arguments) {
                    try {
                        String itemId = arguments[0];
                        int number = arguments.length > 1 ? Integer.valueOf(arguments[1]) : 0;
                        // An unknown id gives null, so the init call throws and the catch prints
                        // the error message.
                        Item item = Queries.simulation.getItemCloneById(itemId);
                        item.init();
                        // In the exploration scene the item goes straight into the live player's
                        // inventory.
                        if (PulpHero.context.sceneType == PulpHeroSceneType.Exploration)
                            Queries.exploration.getPlayer().inventory.addItem(item, number);
                        else {
                            // Outside exploration, a temporary container of size 30 stands in for
                            // the saved inventory of PulpHero.currentPlayerData.
                            ItemContainer inventory = new ItemContainer(30,
                                    ItemContainer.ItemContainerType.TakeAndPut,
                                    ItemSlot.ItemSlotOwnership.Global);
                            // The order matters: load the saved items, add the new one, then write
                            // back. Writing before loading would lose the saved items, and adding
                            // after writing would lose the new item.
                            inventory.setToItems(PulpHero.currentPlayerData.getInventory());
                            inventory.addItem(item, number);
                            inventory.writeItems(PulpHero.currentPlayerData.getInventory());
                        }
                    } catch (Exception e) {
                        console.println("Error dropping item. Invalid argument or argument missing.");
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("addPerk") {
                @Override
                public void execute(Console console, String[] arguments) {
                    try {
                        String perkId = arguments[0];

                        Party party = Queries.exploration.getPlayer().party;
                        // Looks up the same perk id for each member and adds it to every party
                        // member.
                        for (Entity member : party.getMembers()) {
                            member.addPerk(PulpHero.perks.getPerkById(perkId));
                        }
                    } catch (Exception e) {
                        console.println("Error adding perk.");
                    }
                }
            });

            devConsole.registerCommand(new ConsoleCommand("printRiskCurve") {
                @Override
                public void execute(Console console, String[] arguments) {
                    // Prints through the exploration AI of the current exploration scene.
                    PulpHero.context.explorationScene.simulation.explorationAI.printRiskCurve();
                }
            });

        }
    }

    private void addBitmapFont() {
        // Uses the shared VisUI skin, so the font is visible to any code that uses that skin.
        Skin skin = VisUI.getSkin();

        // Returns early if the font is already registered, so later ExplorationConsole instances
        // reuse the first font.
        if (skin.has("console-font", BitmapFont.class))
            return;

        // The glyph page comes from a region of the UI skin atlas, not from its own texture file.
        TextureRegion region = Graphics.assets.uiSkin.getRegion("couriernew-14px");
        // The final false keeps the font unflipped, matching the stage's y-up camera.
        BitmapFont font = new BitmapFont(PathResolver.resolveFileInternal("base/ui/couriernew-14px.fnt"),
                region, false);

        skin.add("console-font", font, BitmapFont.class);
    }

    /**
     * Forwards text to the dev console, so other code can write to it.
     */
    public void println(String text) {
        devConsole.println(text);
    }

    /**
     * Call once per frame before render, so actions and input apply before drawing.
     */
    public void update(float delta) {
        stage.act(delta);
    }

    public void render() {
        stage.draw();
    }
}
