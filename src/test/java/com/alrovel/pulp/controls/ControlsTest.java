/*
 * Drives ControllerDevices and Controls without hardware. Pad and Manager implement the
 * gdx-controllers interfaces. installManager registers a Manager in Controllers' private
 * per-application map under a proxy Gdx.app and replaces ControllerDevices.query, so each Pad
 * supplies its own index and axis and button counts. The first two tests plug and unplug pads and
 * call the listeners the game attached, as the backend would. The third drives key bindings
 * through an Input proxy that reads the pressed set. restore resets the static bindings and Gdx
 * fields after each test.
 */
package com.alrovel.pulp.controls;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.controls.Controls.Action;
import com.alrovel.pulp.controls.Controls.Binding;
import com.alrovel.pulp.controls.resources.ControllerDevice;
import com.alrovel.pulp.controls.resources.ControllerDeviceListener;
import com.alrovel.pulp.controls.resources.ControllerDevices;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Controller devices and key/button bindings, without a device: gdx-controllers' manager and pads
 * are played by small test objects, so connects, disconnects and pad events reach the game's own
 * listeners the way the LWJGL3 backend delivers them.
 */
class ControlsTest {

    /** A pad: keeps the listeners the game attaches to it. */
    static class Pad implements Controller {
        /**
         * Pad state for the SystemQuery installed by installManager.
         */
        final String name;
        final int index, axes, buttons;
        /**
         * Lets tests count what the game attached and call the game's listener directly.
         */
        final Array<ControllerListener> listeners = new Array<>();

        Pad(String name, int index, int axes, int buttons) {
            this.name = name;
            this.index = index;
            this.axes = axes;
            this.buttons = buttons;
        }

        /**
         * Polled input is always idle; pad events reach the game only by calling its listeners.
         */
        @Override public boolean getButton(int buttonCode) { return false; }
        @Override public float getAxis(int axisCode) { return 0f; }
        @Override public PovDirection getPov(int povCode) { return PovDirection.center; }
        @Override public boolean getSliderX(int sliderCode) { return false; }
        @Override public boolean getSliderY(int sliderCode) { return false; }
        /**
         * Returns the shared zero vector; nothing here reads accelerometers.
         */
        @Override public Vector3 getAccelerometer(int accelerometerCode) { return Vector3.Zero; }
        @Override public void setAccelerometerSensitivity(float sensitivity) { }
        @Override public String getName() { return name; }
        @Override public void addListener(ControllerListener listener) { listeners.add(listener); }
        @Override public void removeListener(ControllerListener listener) { listeners.removeValue(listener, true); }
    }

    /**
     * The backend's manager: the pads plugged in and the global listeners. As in the LWJGL3
     * backend, only the manager's listeners hear connects and disconnects.
     */
    static class Manager implements ControllerManager {
        /**
         * getControllers hands out this array itself, so adding to it directly makes a pad present
         * without any notification.
         */
        final Array<Controller> pads = new Array<>();
        final Array<ControllerListener> listeners = new Array<>();

        @Override public Array<Controller> getControllers() { return pads; }
        @Override public void addListener(ControllerListener listener) { listeners.add(listener); }
        @Override public void removeListener(ControllerListener listener) { listeners.removeValue(listener, true); }
        @Override public Array<ControllerListener> getListeners() { return listeners; }
        @Override public void clearListeners() { listeners.clear(); }

        /**
         * The pad is added before listeners are told, so a listener that reads getControllers
         * already sees it.
         */
        void plug(Pad pad) {
            pads.add(pad);
            for (ControllerListener l : listeners) l.connected(pad);
        }

        /**
         * The pad is removed before listeners are told, matching plug.
         */
        void unplug(Pad pad) {
            pads.removeValue(pad, true);
            for (ControllerListener l : listeners) l.disconnected(pad);
        }
    }

    /**
     * Keys the Input proxy reports as held.
     */
    private final IntSet pressed = new IntSet();

    @AfterEach
    void restore() {
        // Bindings are static, so a rebind in one test would otherwise change the next test's
        // lookups.
        Controls.refreshBindings(Controls.DEFAULT_BINDINGS);
        Gdx.app = null;
        Gdx.input = null;
    }

    @SuppressWarnings("unchecked")
    private Manager installManager() throws Exception {
        // The proxy answers hashCode with 1 and equals by identity, enough to serve as an
        // ObjectMap key. Any other call returns null.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Application.class},
            (proxy, method, args) -> method.getName().equals("hashCode") ? 1 : method.getName().equals("equals") ? proxy == args[0] : null);
        // Putting this manager in Controllers' private static map under Gdx.app makes Controllers
        // use it for the current application.
        Field managers = Controllers.class.getDeclaredField("managers");
        managers.setAccessible(true);
        Manager manager = new Manager();
        ((ObjectMap<Application, ControllerManager>) managers.get(null)).put(Gdx.app, manager);
        // Index and axis and button counts come from the Pad fields.
        ControllerDevices.query = new ControllerDevices.SystemQuery() {
            @Override public int getIndex(Controller controller) { return ((Pad) controller).index; }
            @Override public int getNumAxis(Controller controller) { return ((Pad) controller).axes; }
            @Override public int getNumButtons(Controller controller) { return ((Pad) controller).buttons; }
        };
        return manager;
    }

    @Test
    void devicesFollowConnectsAndDisconnects() throws Exception {
        Manager manager = installManager();
        Pad gamepad = new Pad("gamepad", 0, 6, 14);
        Pad wheel = new Pad("pedals", 1, 3, 0);
        // Added directly rather than with plug, so both pads are present before any devices exist
        // and no listener fires.
        manager.pads.add(gamepad);
        manager.pads.add(wheel);

        // switched off (no --enable-controllers): nothing is enumerated or listened to
        ControllerDevices off = new ControllerDevices(false);
        assertEquals(0, off.size());
        assertEquals(0, manager.listeners.size);
        // Disposing the unused instance leaves no listeners behind for the next one.
        off.dispose();

        // switched on: present pads are enumerated, a device without buttons is left out
        ControllerDevices devices = new ControllerDevices(true);
        // The pedals report 0 buttons and are left out, so only the gamepad counts.
        assertEquals(1, devices.size());
        // Format: [index] name [axes,buttons].
        assertEquals("[0] gamepad [6,14]", devices.get(0).toString());
        // One global listener on the manager, one per enumerated pad, none on the pedals.
        assertEquals(1, manager.listeners.size);
        assertEquals(1, gamepad.listeners.size);
        assertEquals(0, wheel.listeners.size);

        // a pad plugged in later joins under its index; unplugged, it is dropped and let go
        Pad second = new Pad("second", 3, 4, 10);
        manager.plug(second);
        assertEquals(2, devices.size());
        // The new pad is keyed by its reported index 3, not by its position in the list.
        assertEquals("[3] second [4,10]", devices.get(3).toString());
        manager.unplug(second);
        assertFalse(devices.containsKey(3));
        // On unplug, the device's listener is removed from the pad as well.
        assertEquals(0, second.listeners.size);

        devices.dispose();
        assertEquals(0, devices.size());
        assertEquals(0, gamepad.listeners.size);
        // dispose empties the devices and detaches from every pad and the manager.
        assertEquals(0, manager.listeners.size);
    }

    @Test
    void padEventsReachTheGameListenersInOrder() throws Exception {
        Manager manager = installManager();
        Pad gamepad = new Pad("gamepad", 0, 6, 14);
        manager.pads.add(gamepad);
        ControllerDevices devices = new ControllerDevices(true);
        ControllerDevice device = devices.get(0);

        List<String> seen = new ArrayList<>();
        // the first listener takes button 0 only; the second sees everything else
        ControllerDeviceListener menu = new ControllerDeviceListener() {
            @Override public boolean onButtonDown(int button) { seen.add("menu down " + button); return button == 0; }
        };
        ControllerDeviceListener game = new ControllerDeviceListener() {
            @Override public boolean onButtonDown(int button) { seen.add("game down " + button); return true; }
            @Override public boolean onButtonUp(int button) { seen.add("game up " + button); return true; }
            @Override public boolean onAxisMoved(int axis, float value) { seen.add("game axis " + axis + " " + value); return true; }
            @Override public boolean onPovMoved(int pov, int x, int y) { seen.add("game pov " + x + "," + y); return true; }
        };
        device.addListener(menu);
        device.addListener(game);

        // The listener ControllerDevices attached to the pad, called here as the backend would.
        ControllerListener fromBackend = gamepad.listeners.first();
        // True when a game listener took the event: the menu takes button 0, and the game takes
        // button 1.
        assertTrue(fromBackend.buttonDown(gamepad, 0));
        assertTrue(fromBackend.buttonDown(gamepad, 1));
        assertTrue(fromBackend.buttonUp(gamepad, 1));
        assertTrue(fromBackend.axisMoved(gamepad, 2, -0.5f));
        // POV directions become x and y steps: northEast gives 1,1, southWest gives -1,-1, center
        // gives 0,0, as the expected list shows.
        fromBackend.povMoved(gamepad, 0, PovDirection.northEast);
        fromBackend.povMoved(gamepad, 0, PovDirection.southWest);
        fromBackend.povMoved(gamepad, 0, PovDirection.center);

        assertEquals(List.of("menu down 0", "menu down 1", "game down 1", "game up 1", "game axis 2 -0.5",
            "game pov 1,1", "game pov -1,-1", "game pov 0,0"), seen);

        // a removed listener hears nothing more
        seen.clear();
        device.removeListener(game);
        // Only the menu listener is left and it has no onButtonUp of its own, so nothing is
        // recorded and the event is reported as not taken.
        assertFalse(fromBackend.buttonUp(gamepad, 1));
        assertTrue(seen.isEmpty());

        // unplugged: the device lets go of the pad, its events reach the game no more
        manager.unplug(gamepad);
        // Unplugging drops the device, and the device's listener is taken off the pad.
        assertEquals(0, gamepad.listeners.size);
        assertEquals(0, devices.size());
        devices.dispose();
    }

    @Test
    void keysAndButtonsMapToActionsAndRebind() {
        // isKeyPressed answers from the pressed set. Every other Input call returns null.
        Gdx.input = (Input) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Input.class},
            (proxy, method, args) -> method.getName().equals("isKeyPressed") ? pressed.contains((Integer) args[0]) : null);

        // defaults: two keys for a camera direction, the mouse buttons, nothing for unbound keys
        assertEquals(Action.CameraScrollUp, Controls.translateKeyToAction(Input.Keys.W));
        assertEquals(Action.CameraScrollUp, Controls.translateKeyToAction(Input.Keys.NUMPAD_8));
        assertEquals(Action.MouseButton1, Controls.translateButtonToAction(1));
        assertEquals(Action.None, Controls.translateKeyToAction(Input.Keys.K));
        // Mouse button 4 has no default binding.
        assertEquals(Action.None, Controls.translateButtonToAction(4));

        // rebinding Attack's first slot to Shift+K while Shift is held
        pressed.add(Input.Keys.SHIFT_LEFT);
        // Slot 0 is Attack's first binding. Shift is held while rebinding, so it becomes the
        // binding's modifier.
        Controls.rebindKeyToAction(Action.Attack, 0, Input.Keys.K);
        assertEquals(Action.Attack, Controls.translateKeyToAction(Input.Keys.K));
        assertEquals("L-Shift K", Controls.getActionBindings(Action.Attack)[0].formatAsText());
        pressed.add(Input.Keys.K);
        // Holding both K and the Shift modifier counts as pressing Attack.
        assertTrue(Controls.isKeyPressedForAction(Action.Attack));
        pressed.clear();
        // With Shift released, K alone maps to nothing.
        assertEquals(Action.None, Controls.translateKeyToAction(Input.Keys.K));
        assertEquals(Action.None, Controls.translateKeyToAction(Input.Keys.NUM_1));

        // the bindings saved with the settings load back to the same lookups
        Array<Binding> saved = new Array<>();
        // Copies the current bindings, rebind included, into saved.
        Controls.outputBindings(saved);
        Controls.refreshBindings(Controls.DEFAULT_BINDINGS);
        assertEquals(Action.Attack, Controls.translateKeyToAction(Input.Keys.NUM_1));
        Controls.refreshBindings(saved);
        pressed.add(Input.Keys.SHIFT_LEFT);
        assertEquals(Action.Attack, Controls.translateKeyToAction(Input.Keys.K));
        // J is bound without a modifier, so with Shift held it is another key
        assertEquals(Action.None, Controls.translateKeyToAction(Input.Keys.J));
        pressed.clear();
        // With Shift released, J maps to its journal action.
        assertEquals(Action.ShowJournal, Controls.translateKeyToAction(Input.Keys.J));
    }

}
