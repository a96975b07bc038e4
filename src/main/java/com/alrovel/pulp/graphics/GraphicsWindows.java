/*
 * Registry of extra desktop windows addressed by the int id that create returns; every other
 * method takes that id, and focus is tracked across all registered windows.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.utils.Disposable;

public interface GraphicsWindows extends Disposable {
    int create(GraphicsWindow app, GraphicsUserConfiguration.Window configuration);

    void dispose(int id);
    void resize(int id, int width, int height);

    void show(int id);
    void hide(int id);
    boolean isVisible(int id);

    CharSequence getTitle(int id);
    void setTitle(int id, String title);

    int getIdForWindow(String configurationName);
    int getIdForWindow(ApplicationListener listener);

    boolean hasAnyWindowInFocus();
}
