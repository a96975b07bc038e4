package com.alrovel.pulp.editor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.MenuItem;

public abstract class EditorMenuBar extends MenuBar {

    protected EditorMenuBar() {
        super();
        // As in EditorButtonBar, setup() runs inside the base constructor, before subclass field
        // initializers.
        setup();
    }

    protected abstract void setup();

    /**
     * Adds an item that runs the action when clicked.
     */
    protected void addItem(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(text);
        item.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        });
        menu.addItem(item);
    }

}
