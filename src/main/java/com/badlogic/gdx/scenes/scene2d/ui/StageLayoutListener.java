package com.badlogic.gdx.scenes.scene2d.ui;

/**
 * Told by a {@link StageLayout} about its actors: buttons pressed and hovered (by the id of the layout
 * entry's name, see {@link ActorLayout#nameId}), keys seen on the stage before any actor, and asked for
 * the texts the layout file names.
 */
public interface StageLayoutListener {

    default void onButtonDown(int nameId) { }

    default void onMouseOver(int nameId) { }

    /**
     * Returns the text to show for a text key of the layout file. The default shows the key itself.
     */
    default String getTranslation(String text, boolean uppercase) {
        return uppercase ? text.toUpperCase() : text;
    }

    /**
     * Returns true if the key was used; the stage then reports it handled.
     */
    default boolean onCapturedKeyDown(int keycode) {
        return false;
    }

    default boolean onCapturedKeyUp(int keycode) {
        return false;
    }
}
