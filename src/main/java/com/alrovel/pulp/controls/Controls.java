/*
 * Maps keyboard keys, key-plus-modifier combinations and mouse buttons to game actions. It answers
 * both event-style lookups (which action a key means) and polling queries (whether any input for
 * an action is held). Each action owns two fixed Binding slots, and refreshBindings fills them
 * from a list. The two IntMaps point at those same slot objects, so clearing or editing a slot
 * changes what the lookups see. The static initializer installs DEFAULT_BINDINGS at class load,
 * outputBindings copies the slots out, and rebindKeyToAction edits one slot in place, while
 * bootstrap and shutdown create and release the controller devices.
 */
package com.alrovel.pulp.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.pulp.controls.resources.ControllerDevices;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.i18n.I18NGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Controls {
    /**
     * Bindings installed when the class loads; an action listed twice, such as CameraScrollUp with
     * W and NUMPAD_8, fills both slots of that action.
     */
    public static final Array<Binding> DEFAULT_BINDINGS;
    public static final Logger log;

    /**
     * Controllers enable/disable global switch. Disabled by default
     */
    public static boolean enableControllers = false;

    /**
     * Created by bootstrap and null until then.
     */
    public static ControllerDevices controllerDevices;

    /**
     * Default "cleared" value
     */
    private static final Binding DEFAULT_EMPTY_BINDING = new Binding();

    /**
     * Note, that every Action has two Binding slots associated with it
     */
    private static final Binding[][] actionToBindings;

    /**
     * Maps a key, combined with its modifier mask, to its binding
     */
    private static IntMap<Binding> keyToBinding = new IntMap<Binding>();

    /**
     * Maps a mouse button to its binding
     */
    private static IntMap<Binding> buttonToBinding = new IntMap<Binding>();

    /**
     * Reads enableControllers at call time, so the flag must be set before this runs; changing it
     * afterwards does not affect the devices already created.
     */
    public static void bootstrap() {
        controllerDevices = new ControllerDevices(enableControllers);
    }

    public static void initialize() {

    }

    /**
     * Throws NullPointerException if bootstrap was never called, since controllerDevices is still
     * null.
     */
    public static void shutdown() {
        controllerDevices.dispose();
    }

    /**
     * Recalculates all data structures needed to map keys and buttons to actions.
     * Assumes no more than 2 keys per action
     * @param bindings
     */
    public static void refreshBindings(Array<Binding> bindings) {

        // Both lookup maps are rebuilt from scratch; stale entries would otherwise keep pointing
        // at slots that are about to be reused for other inputs.
        buttonToBinding.clear();
        keyToBinding.clear();

        // Slots are reset rather than replaced, so the Binding objects handed out by
        // getActionBindings stay the ones the maps use after a refresh.
        for (Binding[] atb : actionToBindings) {
            atb[0].unbind();
            atb[1].unbind();
        }

        for (Binding binding : bindings) {
            int action = binding.action.ordinal();

            // use the second slot if the first one is already taken
            int index = 0;
            // Example: CameraScrollUp with W lands in slot 0, then NUMPAD_8 for the same action
            // finds slot 0 bound and takes slot 1.
            if (actionToBindings[action][0].isBound()) {
                index = 1;
            }

            // bind copies button, key and modifier into the slot; the slot was picked by this
            // binding's action ordinal, so its action already matches and bind's check passes.
            actionToBindings[action][index].bind(binding);

            // -1 marks an unused button or key; a binding that carries both is entered in both
            // maps.
            if (binding.button != -1)
                buttonToBinding.put(binding.button, actionToBindings[action][index]);
            if (binding.key != -1) {

                // Keys are stored under the modifier-combined id, so Shift+A and plain A can map
                // to different actions.
                int id = mapKey(binding.key, binding.modifier);
                keyToBinding.put(id, actionToBindings[action][index]);
            }
        }
    }

    public static void fillupWithDefaultBindings(Array<Binding> bindings) {
    }

    /**
     * Clears the target list and fills it with copies of every bound slot, in action ordinal order
     * with slot 0 before slot 1, so the result can be stored or passed back to refreshBindings
     * without sharing the live slots.
     */
    public static void outputBindings(Array<Binding> bindings) {

        bindings.clear();
        for (Binding[] atb : actionToBindings) {
            if (atb[0].isBound()) bindings.add(new Binding(atb[0]));
            if (atb[1].isBound()) bindings.add(new Binding(atb[1]));
        }
    }

    /**
     * Removes the key-plus-modifier entry and clears whichever slot of the owning action holds
     * exactly that key and modifier; an unmapped combination changes nothing.
     */
    private static void unbindKey(int key, int modifier) {
        int id = mapKey(key, modifier);

        if (keyToBinding.containsKey(id)) {
            Binding byKey = keyToBinding.remove(id);
            int action = byKey.action.ordinal();

            Binding[] byAction = actionToBindings[action];

            if (byAction[0].key == key && byAction[0].modifier == modifier) {
                byAction[0].unbind();
            }
            else if (byAction[1].key == key && byAction[1].modifier == modifier) {
                byAction[1].unbind();
            }
        }
    }

    /**
     * Translates mouse button (generally reported by GDX)
     * @param button the mouse button
     * @return action to perform
     */
    public static Action translateButtonToAction(int button) {
        // Unmapped buttons fall back to DEFAULT_EMPTY_BINDING, whose action is None, so callers
        // never receive null.
        Binding binding = buttonToBinding.get(button, DEFAULT_EMPTY_BINDING);

        return binding.action;
    }

    /**
     * Translates key value (generally reported by GDX input processor) to
     * logical action in the game field
     * @param key the keyboard key
     * @return action to perform
     */
    public static Action translateKeyToAction(int key) {
        // The modifier held right now is folded into the id, so a key bound without a modifier
        // yields None while Shift, Ctrl or Alt is held, and a modified binding yields None without
        // its modifier.
        int modifier = getActiveModifier();

        int id = mapKey(key, modifier);
        Binding binding = keyToBinding.get(id, DEFAULT_EMPTY_BINDING);

        return binding.action;
    }

    /**
     * Check if any of the keys bound to the action are pressed
     * @param action target Action to check
     * @return true if any key associated with the action is currently pressed
     */
    public static boolean isKeyPressedForAction(Action action) {

        // Polls the keyboard directly and, unlike translateKeyToAction, ignores extra modifiers: a
        // slot without a modifier counts as pressed even while Shift is held.
        Binding[] bindings = actionToBindings[action.ordinal()];

        for (Binding binding: bindings) {
            int key = binding.key;
            int modifier = binding.modifier;
            // Unbound slots have key -1 and are skipped before any polling.
            if (key != -1 && Gdx.input.isKeyPressed(key)) {

                // check modifier if set
                if (modifier != 0) {
                    // The stored modifier is itself a key code from MODIFIERS, so it is polled
                    // like any other key.
                    if (Gdx.input.isKeyPressed(modifier)) {
                        return true;
                    }
                }
                else {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isButtonPressedForAction(Action action) {
        Binding[] bindings = actionToBindings[action.ordinal()];

        for (Binding binding: bindings) {
            int button = binding.button;
            // Button state is read from PulpHero.input rather than Gdx.input; slots with button -1
            // are skipped.
            if (button != -1 && PulpHero.input.isButtonPressed(button)) {
                return true;
            }
        }
        return false;
    }

    public static Binding[] getActionBindings(Action action) {
        // Returns the internal two-slot array itself, whose Binding objects are the ones the
        // lookup maps point at.
        return actionToBindings[action.ordinal()];
    }

    /**
     * index selects slot 0 or 1, and any other value throws ArrayIndexOutOfBoundsException. The
     * modifier is whatever is held during this call, so calling it from a key handler captures
     * combinations such as Ctrl+K.
     */
    public static void rebindKeyToAction(Action action, int index, int key) {

        // OK, so we are rebinding a given key to a primary or secondary in action key struct
        int modifier = getActiveModifier();

        // reset the key in the lookup table
        unbindKey(key, modifier);

        // unbind the current key if any
        Binding binding = actionToBindings[action.ordinal()][index];
        // Runs after the first unbindKey, so if that call already cleared this same slot, isBound
        // is false here and the slot's old key is not looked up again.
        if (binding.isBound())
            unbindKey(binding.key, binding.modifier);

        // clear the button and assign the key
        binding.button = -1;
        binding.key = key;
        binding.modifier = modifier;

        int id = mapKey(key, modifier);
        // The map points at the slot object itself, matching how refreshBindings registers
        // entries.
        keyToBinding.put(id, binding);

    }

    /**
     * Order matters twice: getActiveModifier returns the first held key in this order, and mapKey
     * turns each position i into mask bit 16 + i.
     */
    private static final int[] MODIFIERS = new int[] {
            Input.Keys.ALT_LEFT,
            Input.Keys.ALT_RIGHT,
            Input.Keys.CONTROL_LEFT,
            Input.Keys.CONTROL_RIGHT,
            Input.Keys.SHIFT_LEFT,
            Input.Keys.SHIFT_RIGHT,
    };

    /**
     * Reports only one modifier: with Alt and Shift both held, an Alt key wins because it comes
     * first; 0 means none is held.
     */
    private static int getActiveModifier() {
        for (int modifier : MODIFIERS) {
            if (Gdx.input.isKeyPressed(modifier))
                return modifier;
        }
        return 0;
    }

    /**
     * Example: CONTROL_LEFT is MODIFIERS[2], so its mask is 1 << 18 = 0x40000 and the id is
     * 0x40000 | key; modifier 0, or any code not in MODIFIERS, leaves the id equal to the key. Ids
     * stay distinct only while key codes fit in the low 16 bits.
     */
    private static int mapKey(int key, int modifier) {
        int mask = 0;
        for (int i=0; i<MODIFIERS.length; ++i) {
            if (MODIFIERS[i] == modifier) {
                mask = 0x01 << (16 + i);
                break;
            }
        }
        return mask | key;
    }


    static {

       // This block runs after the field initializers written above it, including MODIFIERS and
       // both maps, which refreshBindings at its end relies on; placed above them, it would see
       // them as null.
       log = LoggerFactory.getLogger("Controllers");

       DEFAULT_BINDINGS = new Array<Binding>(new Binding[] {
               Binding.bindButton(Action.MouseButton0, 0),
               Binding.bindButton(Action.MouseButton1, 1),

               Binding.bindDefaultKey(Action.CameraScrollUp, Input.Keys.W),
               Binding.bindDefaultKey(Action.CameraScrollUp, Input.Keys.NUMPAD_8),

               Binding.bindDefaultKey(Action.CameraScrollLeft, Input.Keys.A),
               Binding.bindDefaultKey(Action.CameraScrollLeft, Input.Keys.NUMPAD_4),

               Binding.bindDefaultKey(Action.CameraScrollDown, Input.Keys.S),
               Binding.bindDefaultKey(Action.CameraScrollDown, Input.Keys.NUMPAD_2),

               Binding.bindDefaultKey(Action.CameraScrollRight, Input.Keys.D),
               Binding.bindDefaultKey(Action.CameraScrollRight, Input.Keys.NUMPAD_6),

               Binding.bindDefaultKey(Action.CameraFreeLook, Input.Keys.SPACE),

               Binding.bindDefaultKey(Action.Attack, Input.Keys.NUM_1),
               Binding.bindDefaultKey(Action.AttackSpecial, Input.Keys.NUM_2),
               Binding.bindDefaultKey(Action.Melee, Input.Keys.NUM_3),
               Binding.bindDefaultKey(Action.MeleeSpecial, Input.Keys.NUM_4),

               Binding.bindDefaultKey(Action.UseItem, Input.Keys.NUM_5),
               Binding.bindDefaultKey(Action.UseSpecial, Input.Keys.F),
               Binding.bindDefaultKey(Action.ReloadWeapon, Input.Keys.R),
               Binding.bindDefaultKey(Action.Punch, Input.Keys.B),

               Binding.bindDefaultKey(Action.SelectPreviousUnit, Input.Keys.LEFT),
               Binding.bindDefaultKey(Action.SelectNextUnit, Input.Keys.RIGHT),
               Binding.bindDefaultKey(Action.EndTurn, Input.Keys.ENTER),

               Binding.bindDefaultKey(Action.ShowOptionsMenu, Input.Keys.ESCAPE),

               Binding.bindDefaultKey(Action.ShowJournal, Input.Keys.I),
               Binding.bindDefaultKey(Action.ShowJournal, Input.Keys.J),

               Binding.bindDefaultKey(Action.ShowFPSCounter, Input.Keys.F8),

               Binding.bindDefaultKey(Action.AlternateView, Input.Keys.TAB),

               Binding.bindDefaultKey(Action.Undo, Input.Keys.U),

               Binding.bindDefaultKey(Action.TestMode,Input.Keys.G),
       });

        // One row per Action and two slots per row, each pre-tagged with its action so that bind's
        // action check holds.
        actionToBindings = new Binding[ Action.values.length ][2];

        for (int i=0; i<actionToBindings.length; ++i) {
            actionToBindings[i][0] = new Binding();
            actionToBindings[i][0].action = Action.values[i];

            actionToBindings[i][1] = new Binding();
            actionToBindings[i][1].action = Action.values[i];
        }

        // Must follow the slot setup, since refreshBindings unbinds and then fills these slots.
        refreshBindings(DEFAULT_BINDINGS);

    }

    /**
     * Ordinals index the rows of actionToBindings, so adding or reordering constants changes which
     * row each action uses.
     */
    public static enum Action {

        MouseButton0(false), MouseButton1(false),

        CameraScrollUp,
        CameraScrollLeft,
        CameraScrollDown,
        CameraScrollRight,
        CameraFreeLook,

        Attack,
        AttackSpecial,
        Melee,
        MeleeSpecial,
        UseItem,
        UseSpecial,
        ReloadWeapon,
        Punch,

        SelectPreviousUnit,
        SelectNextUnit,
        EndTurn,

        ShowOptionsMenu,
        ShowJournal,

        ShowFPSCounter,

        ToggleGameUI(false), // not rebindable
        MuteAudio(false),
        Undo(false),
        TestMode(false),
        AlternateView,

        // Skill actions: no key of their own, they are triggered through their UI buttons.
        Strike(false), Headshot(false), Dash(false), Bait(false), FirstAid(false), HealingShot(false),
        MoraleBoost(false), Meditate(false), Parry(false), QuantumLeech(false), PsychicControl(false),
        Revive(false), WarningShot(false), ShreddingShot(false), CripplingShot(false), ReactionShot(false),
        Vanish(false),

        None(false),
        ;

        private final boolean isAssignableKeyAction;

        /**
         * Action.values() returns a new array on each call, so it is cached once here and shared
         * by the lookups below.
         */
        private static final Action[] values;

        /**
         * Constants declared without an argument are rebindable.
         */
        Action() {
            this(true);
        }

        Action(boolean isAssignableKeyAction) {
            this.isAssignableKeyAction = isAssignableKeyAction;
        }

        static {
            values = Action.values();
        }

        /**
         * Passes only actions constructed as assignable, in declaration order.
         */
        public static void forEachRebindableKeyAction(Consumer<Action> consumer) {
            for (Action value : values) {
                if (value.isAssignableKeyAction)
                    consumer.accept(value);
            }
        }

        /**
         * Matches names ignoring case; an unknown name yields None rather than null, and a null
         * name throws NullPointerException.
         */
        public static Action byName(String name) {
            for (Action value : values) {
                if (name.equalsIgnoreCase(value.name())) {
                    return value;
                }
            }
            return None;
        }
    }

    /**
     * -1 means no button or key and 0 means no modifier; fields left at these defaults are omitted
     * when serialized.
     */
    @JsonSerializable
    public static class Binding {

        @JsonSerialize
        public Action action = Action.None;

        @JsonSerialize(writeIfDefaultValue = false, defaultIntValue = -1)
        public int button = -1;

        @JsonSerialize(writeIfDefaultValue = false, defaultIntValue = -1)
        public int key = -1;

        @JsonSerialize(writeIfDefaultValue = false)
        public int modifier = 0;

        Binding() { /* ctor for JSON deserialization */ }

        Binding(Binding other) {
            this.action = other.action;
            this.button = other.button;
            this.key = other.key;
            this.modifier = other.modifier;
        }

        /**
         * The modifier alone does not make a binding count as set.
         */
        public boolean isBound() {
            return button >= 0 ||
                   key >= 0;
        }

        /**
         * Copies only the inputs, because a slot's action is fixed; a mismatching action throws
         * IllegalStateException.
         */
        void bind(Binding binding) {
            if (this.action != binding.action) {
                throw new IllegalStateException();
            }

            this.button = binding.button;
            this.key = binding.key;
            this.modifier = binding.modifier;
        }

        void unbind() {
            button = -1;
            key = -1;
            modifier = 0;
        }

        /**
         * Empty text when unbound; otherwise the modifier name plus a space, then either the
         * localized button text (button 1 looks up MouseBtn1) or the key name. A button takes
         * precedence when both are set.
         */
        public String formatAsText() {
            String text = "";

            if (button == -1 && key == -1)
                return text;

            if (modifier != 0)
                text = Input.Keys.toString(modifier) + " ";

            if (button >= 0) {
                return text + I18NGroup.GameUI.localize("MouseBtn" + button);
            }
            else {
                return text + Input.Keys.toString(key);
            }
        }

        static Binding bindButton(Action action, int button) {
            Binding binding = new Binding();
            binding.action = action;
            binding.button = button;
            binding.key = -1;
            binding.modifier = 0;
            return binding;
        }

        /**
         * Default key bindings carry no modifier.
         */
        static Binding bindDefaultKey(Action action, int key) {
            return bindDefaultKey(action, key, 0);
        }

        static Binding bindDefaultKey(Action action, int key, int modifier) {
            Binding binding = new Binding();
            binding.action = action;
            binding.button = -1;
            binding.key = key;
            binding.modifier = modifier;
            return binding;
        }

        /**
         * Orders bindings by action ordinal only, so two bindings for the same action compare
         * equal.
         */
        public static int sort(Binding b1, Binding b2) {
            return Integer.compare(b1.action.ordinal(), b2.action.ordinal());
        }
    }

}
