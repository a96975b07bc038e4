package com.badlogic.gdx.backends.lwjgl3;

/** Interface to listen to Lwjgl3Window events. */
public interface Lwjgl3WindowListener {
    /** Called to let the listener poll for events. */
    void poll ();

    /** Called when a Lwjgl3Window is requested to be configured. */
    void configure ();

    /** Called when a Lwjgl3Window was created. */
    void created (Lwjgl3Window window);

    /** Called when a Lwjgl3Window wants to be moved to the given screen coordinates. */
    void moved (int x, int y);

    /** Called when a Lwjgl3Window wants to be iconified/restored (depending on state) */
    void iconified (boolean state);

    /** called when a Lwjgl3Window wants to be maximized. */
    void maximized (boolean state);

    /** Called when a Lwjgl3Window is losing focus. */
    void focusLost ();

    /** Called when a Lwjgl3Window is gaining focus. */
    void focusGained ();

    /** Called when a Lwjgl3Window is requesting to be closed. */
    boolean closeRequested ();

    /** Called when files have been dropped on the Lwjgl3Window. */
    void filesDropped (String[] files);

    /** Called when a Lwjgl3Window is requested to refresh/repaint itself. */
    void refreshRequested ();

    /** Called when a Lwjgl3Window has been entered/exited by the mouse. */
    void cursorEntered (boolean entered);
}
