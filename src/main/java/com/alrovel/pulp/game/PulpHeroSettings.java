/*
 * Holds every user preference as one JSON-serializable tree of option groups and reads and writes
 * it as a settings file in a per-user folder. load reads the file and replaces it with defaults
 * when it is missing, unreadable or carries another top-level version. It then applies
 * step-by-step visual upgrades and a bindings reset, each keyed on its own version number, and
 * writes the file back only when one of these steps changed something. save hands the bindings to
 * Controls before writing, and load passes them to Controls after any reset. lights and
 * toggleLights work on the global PulpHero.settings instance.
 */
package com.alrovel.pulp.game;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Host;
import com.alrovel.game.event.Event;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;

import java.io.IOException;

/**
 * Models user and runtime preferences and settings.
 */
@JsonSerializable
public class PulpHeroSettings
{
    public enum ScrollMode
    {
        Nearest,
        Upscale,
        SubPixel
    }


    public enum LightUpdateQuality
    {
        StaticOnly,
        Half,
        Full
    }


    /**
     * Defines quality settings for shadow rendering.
     */
    public enum ShadowQuality
    {
        /**
         * Each step down halves both values: map size goes 4096, 2048, 1024, 512 and radius scale
         * goes 2, 1, 0.5, 0.25.
         */
        Ultra   (4096, 2),
        High    (2048, 1),
        Medium  (1024, 0.5f),
        Low     (512, 0.25f);

        public final int directionalLightMapSize;
        public final float pointLightRadiusScale;

        ShadowQuality(int directionalLightMapSize, float pointLightRadiusScale)
        {
            this.directionalLightMapSize = directionalLightMapSize;
            this.pointLightRadiusScale = pointLightRadiusScale;
        }
    }


    public enum CursorMode
    {
        Default,
        Fallback,
        Software;

        /**
         * Matches names without regard to case, so "software" gives Software; a null or unknown
         * name falls back to Default instead of failing.
         */
        public static CursorMode byName(String name)
        {
            for(CursorMode value : values())
            {
                if(value.name().equalsIgnoreCase(name))
                    return value;
            }

            return Default;
        }
    }


    @JsonSerializable
    public static class SystemOptions
    {
        @JsonSerialize
        public int sceneUpdateThreads = 0;
    }


    @JsonSerializable
    public static class VisualOptions implements AnnotatedJsonObject
    {
        @JsonSerialize
        public int width = -1;

        @JsonSerialize
        public int height = -1;

        @JsonSerialize(name = "monitor")
        public String monitorUniqueName = "";

        @JsonSerialize
        public boolean fullscreen = false;

        @JsonSerialize
        public int refreshRate = -1;

        @JsonSerialize
        public boolean doubleBuffer = true;

        @JsonSerialize
        public boolean vsync = true;

        @JsonSerialize
        public ScrollMode scrollMode = ScrollMode.SubPixel;

        @JsonSerialize
        public LightUpdateQuality lights = LightUpdateQuality.Full;

        @JsonSerialize
        public ShadowQuality shadows = ShadowQuality.High;

        @JsonSerialize
        public CursorMode cursor = CursorMode.Default;

        /**
         * Read by load to decide which upgrade steps still apply; a fresh object starts at 0, so
         * brand-new settings run the full upgrade path too.
         */
        @JsonSerialize
        public int version = 0;

        /**
         * Copies every option field but leaves the target's version untouched.
         */
        public void copyTo(VisualOptions other)
        {
            other.width = this.width;
            other.height = this.height;
            other.monitorUniqueName = this.monitorUniqueName;
            other.fullscreen = this.fullscreen;
            other.refreshRate = this.refreshRate;
            other.doubleBuffer = this.doubleBuffer;
            other.vsync = this.vsync;
            other.scrollMode = this.scrollMode;
            other.lights = this.lights;
            other.shadows = this.shadows;
            other.cursor = this.cursor;
        }

        @Override
        public void onJsonWrite() {}

        @Override
        public void onJsonRead()
        {
            // Ultra does not survive reading a file: it is demoted to High, so only code that sets
            // the field at runtime leaves it at Ultra.
            if(shadows == ShadowQuality.Ultra)
                shadows = ShadowQuality.High;
        }
    }


    @JsonSerializable
    public static class AudioOptions
    {
        @JsonSerialize
        public float masterVolume = 0.6f;

        @JsonSerialize
        public float musicVolume = 0.6f;

        @JsonSerialize
        public float effectVolume = 0.6f;

        @JsonSerialize
        public boolean reverb = true;
    }


    @JsonSerializable
    public static class LanguageOptions
    {
        @JsonSerialize
        public String language = "en-US";
    }


    @JsonSerializable
    public static class GameOptions implements AnnotatedJsonObject
    {
        @JsonSerialize
        public GameSaveSlotIndex activeSaveSlot = GameSaveSlotIndex.NONE;

        @JsonSerialize
        public boolean showCodexTooltipNotifications = true;

        @JsonSerialize
        public boolean doubleConfirmActions = false;

        @JsonSerialize
        public boolean dogFriendly = false;

        @JsonSerialize
        public boolean nonViolent = false;

        @JsonSerialize
        public int bindingsVersion = 0;

        /**
         * Starts as the default bindings; the JSON element type is given explicitly because the
         * Array's generic type is erased at runtime.
         */
        @JsonSerialize(array = @JsonArray(Controls.Binding.class))
        public Array<Controls.Binding> bindings = new Array<>(Controls.DEFAULT_BINDINGS);

        @Override
        public void onJsonWrite()
        {
            // Sorting before each write stores the bindings in the order set by
            // Controls.Binding::sort, whatever order they were changed in.
            bindings.sort(Controls.Binding::sort);
        }

        @Override
        public void onJsonRead()
        {
            // A file with a missing or empty bindings list gets the defaults back, so reading
            // never leaves the game with no bindings.
            if(bindings == null || bindings.size == 0)
                bindings = new Array<>(Controls.DEFAULT_BINDINGS);
        }
    }


    public static class ChangeEvent extends Event<ChangeEvent>
    {
        public ChangeEvent()
        {
            super(ChangeEvent.class);
        }
    }


    /**
     * Compared with VERSION in load; any other value discards the whole file in favour of
     * defaults.
     */
    @JsonSerialize
    public int version = VERSION;

    @JsonSerialize
    public SystemOptions system = new SystemOptions();

    @JsonSerialize
    public VisualOptions visuals = new VisualOptions();

    @JsonSerialize
    public AudioOptions audio = new AudioOptions();

    @JsonSerialize
    public LanguageOptions localization = new LanguageOptions();

    @JsonSerialize
    public GameOptions game = new GameOptions();

    private static final int VERSION = 8;

    // VisualOptions upgrade steps:
    //  0:
    //    - Reset screen size and refresh rate to default, leave fullscreen
    //  1:
    //    - Re-enable double buffering, software cursor on Windows 7
    static final int VISUALOPTIONS_VERSION = 2;

    // Bindings are reset to the defaults whenever this version changes.
    static final int BINDINGS_VERSION = 1;

    private static final String FILENAME = "settings.json";

    /**
     * Loads the settings.json from the user data.
     *
     * If the contents cannot be read, the default settings are returned.
     */
    public static PulpHeroSettings load()
    {
        // Stays null when the file does not exist, which load then treats the same as a read
        // error.
        PulpHeroSettings settings = null;

        try
        {
            FileHandle filePath = getUserSavePath().child(FILENAME);
            if(filePath.exists())
                settings = AnnotatedJson.read(filePath, PulpHeroSettings.class, json -> {});
        }
        catch(IOException e)
        {
            PulpHero.log.error("error reading " + FILENAME + " - overwritten by default");
            settings = null;
        }

        boolean saveSettings = false;

        // Example: a file written with version 7 is thrown away entirely rather than migrated, and
        // the new object gets the system language instead of the "en-US" field default.
        if(settings == null || settings.version != VERSION)
        {
            settings = new PulpHeroSettings();
            settings.localization.language = PulpHeroSettings.defaultSystemLanguage();
            saveSettings = true;
        }

        // The steps run in sequence, so a version 0 object passes through both: step 0 resets
        // size, refresh rate and fullscreen and moves to 1, step 1 then applies, and the version
        // is finally set to VISUALOPTIONS_VERSION.
        if(settings.visuals.version != VISUALOPTIONS_VERSION)
        {
            if(settings.visuals.version == 0)
            {
                settings.visuals.width = -1;
                settings.visuals.height = -1;
                settings.visuals.refreshRate = -1;
                settings.visuals.fullscreen = false;
                settings.visuals.version = 1;
            }

            if(settings.visuals.version == 1)
            {
                settings.visuals.doubleBuffer = true;
                // Only on Windows 7 is the cursor forced to Software; other systems keep the
                // stored mode.
                if(Host.version == Host.OSVersion.Windows7)
                    settings.visuals.cursor = CursorMode.Software;
            }

            settings.visuals.version = VISUALOPTIONS_VERSION;
            saveSettings = true;
        }

        // A fresh settings object starts at bindingsVersion 0, so the defaults are restored for it
        // here, while a loaded file already at the current version keeps its custom bindings.
        if(settings.game.bindingsVersion != BINDINGS_VERSION)
        {
            settings.game.bindings.clear();
            settings.game.bindings.addAll(Controls.DEFAULT_BINDINGS);
            settings.game.bindingsVersion = BINDINGS_VERSION;
            saveSettings = true;
        }

        // Writing only when a step changed something keeps an up-to-date file from being rewritten
        // on every start.
        if(saveSettings)
            save(settings);

        // Runs after any reset, so Controls receives the same bindings that were just saved.
        Controls.refreshBindings(settings.game.bindings);
        return settings;
    }


    /**
     * Writes a settings object to the user settings file.
     *
     * By default writes to a file called "settings.json" within the user save path.
     */
    public static void save(PulpHeroSettings settings)
    {
        // Controls receives the bindings list before it is written, the counterpart of
        // refreshBindings in load.
        Controls.outputBindings(settings.game.bindings);

        try
        {
            FileHandle filePath = getUserSavePath().child(FILENAME);
            AnnotatedJson.write(filePath, settings, PulpHeroSettings.class, json -> {});
        }
        catch(IOException e)
        {
            // Write failures are only logged; the caller gets no signal and the in-memory settings
            // stay as they are.
            PulpHero.log.error("error writing user settings", e);
        }
    }


    private static FileHandle getUserSavePath() throws IOException
    {
        // On a recognised operating system the file lives in a per-user folder; otherwise it falls
        // back to a local "settings" directory.
        if(Host.os != Host.OS.Unknown)
            return FileUtils.getUserFolder("ExampleStudio", "Pathway");
        else
            return PulpHero.files.local("settings");
    }


    public static LightUpdateQuality lights()
    {
        return PulpHero.settings.visuals.lights;
    }

    public static void toggleLights()
    {
        LightUpdateQuality[] values = LightUpdateQuality.values();
        int index = PulpHero.settings.visuals.lights.ordinal();
        // Cycles through the qualities in declaration order and wraps around: Full (ordinal 2)
        // becomes (2 + 1) % 3 = 0, which is StaticOnly.
        index = (index + 1) % values.length;

        PulpHero.settings.visuals.lights = values[index];
    }


    /**
     * Parallel arrays: the language property at index i maps to the code at the same index.
     */
    private static final String[] SYSTEM_LANGUAGE_PROPERTIES = { "en", "de", "fr"};
    private static final String[] LANGAGE_CODES = { "en-US", "de-DE", "fr-FR" };

    /**
     * Maps the system's "user.language" property to one of the supported language codes,
     * falling back to English.
     */
    private static String defaultSystemLanguage()
    {
        int idx = 0;

        try
        {
            // Falls back to "en" when the property is unset.
            String property = System.getProperty("user.language", "en");
            for (int i = 0; i < SYSTEM_LANGUAGE_PROPERTIES.length; i++)
            {
                // Example: a property of "de" matches at index 1 and yields "de-DE"; "es" matches
                // nothing, so idx stays 0 and the result is "en-US".
                if(SYSTEM_LANGUAGE_PROPERTIES[i].equals(property))
                {
                    idx = i;
                    break;
                }
            }

            idx = idx < LANGAGE_CODES.length ? idx : 0;
        }
        catch(Exception ignored) {}

        return LANGAGE_CODES[idx];
    }
}
