/*
 * Builds a header row for editing an AttributeContainer: an expanding "Attributes" label with a
 * "[+]" menu bar to its right offering a "Name Attribute" item.
 */
package com.alrovel.tow.editor.widgets.properties;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.objects.attributes.ObjectIDAttribute;

public class AttributeContainerPropertyWidget extends VisTable {

    private AttributeContainer container;
    private MenuBar attributesMenu;

    public AttributeContainerPropertyWidget(AttributeContainer container) {
        this.container = container;
        // Constructing the widget adds a new ObjectIDAttribute to the given container, so building
        // it changes the container.
        container.addAttribute(new ObjectIDAttribute());
        setupAttributesMenuBar();
        refresh();
    }

    private void setupAttributesMenuBar() {
        attributesMenu = new MenuBar();
        Menu addMenu = new Menu("[+]");
        attributesMenu.addMenu(addMenu);
        MenuItem baseLineItem = new MenuItem("Name Attribute");
        addMenu.addItem(baseLineItem);
        baseLineItem.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

            }
        });

        // The label expands and fills, pushing the menu table to the right edge of the row.
        add(new VisLabel("Attributes")).left().expandX().fillX();
        add(attributesMenu.getTable()).right();
    }

    public void refresh() {

    }
}
