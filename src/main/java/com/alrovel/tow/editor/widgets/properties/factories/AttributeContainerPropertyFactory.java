/*
 * Adds an "Attributes" section to a two-column property table: a header with a "[+]" add menu,
 * then one block per attribute with an active checkbox, its editable fields and a delete button.
 * The add menu gets the owner class, with data classes swapped for their runtime classes so
 * attribute compatibility checks apply. The list rebuilds from the container whenever it signals
 * an add or a remove, and the caller's listener then runs, if one is given. Attribute fields are
 * built by PropertiesBuilder and report edits through each attribute's own change listener.
 */
package com.alrovel.tow.editor.widgets.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.properties.PropertiesBuilder;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.ObjectInstanceData;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;
import com.alrovel.tow.editor.Editor;

import java.lang.reflect.Field;

public class AttributeContainerPropertyFactory implements ObjectPropertyFactory<AttributeContainer, Actor> {

    @Override
    public Actor addProperty(final VisTable table, final Object object, final Field field, Runnable changeListener) {
        // For a reflected field, the owner class is the holding object's runtime class, and the
        // container is read from that field.
        return addProperty(table, object.getClass(), () -> ObjectPropertyFactory.accessFieldObject(
                object, field, AttributeContainer.class), changeListener);
    }

    public Actor addProperty(final VisTable table, Class ownerClass, Supplier<AttributeContainer> supplier, Runnable listener) {

        // The table is expected to have two columns; separators and the list span both.
        table.addSeparator().height(2).colspan(2);

        final AttributeContainer container = supplier.get();

        MenuBar menuBar = new MenuBar();

        // Attributes declare compatible runtime classes, so each data class maps to the class it
        // describes; any other class passes through unchanged.
        if (ownerClass.equals(ObjectInstanceData.class)) ownerClass = ObjectInstance.class;
        if (ownerClass.equals(SpriteInstanceData.class)) ownerClass = SpriteInstance.class;
        if (ownerClass.equals(PointLightData.class)) ownerClass = PointLightSource.class;
        if (ownerClass.equals(EffectSpriteInstanceData.class)) ownerClass = EffectSpriteInstance.class;

        AddAttributeMenu addMenu = new AddAttributeMenu(container, ownerClass);
        menuBar.addMenu(addMenu);

        VisLabel attributesLabel = new VisLabel("Attributes");
        attributesLabel.setColor(new Color(0.5f, 0.7f, 0.5f, 1));
        table.add(attributesLabel).expandX().fillX().left();
        // The menu bar's table takes the right column beside the label, and row() ends the header.
        table.add(menuBar.getTable()).right().row();

        final VisTable containerList = new VisTable();
        table.addSeparator().height(1).colspan(2);
        table.add(containerList).left().expandX().fillX().colspan(2);
        // Fills the list once now; later fills come only from the container's signals.
        refreshAttributeContainerList(container, containerList);

        // Each add rebuilds the whole list, then notifies the caller.
        container.addAttributeSignal.add((signal, attribute) -> {
            refreshAttributeContainerList(container, containerList);
            if (listener != null) {
                listener.run();
            }
        });

        container.removeAttributeSignal.add((signal, attribute) -> {
            refreshAttributeContainerList(container, containerList);
            if (listener != null) {
                listener.run();
            }
        });

        // Returns null rather than any of the widgets it added to the table.
        return null;
    }

    @Override
    public Actor addProperty(final VisTable table, final String labelText,
                             Supplier<AttributeContainer> supplier, Consumer<AttributeContainer> consumer,
                             InputValidator validator, Runnable listener)
    {
        final AttributeContainer container = supplier.get();
        // The owner class comes from the container itself.
        return addProperty(table, container.getOwnerClass(), supplier, listener);
    }

    /**
     * Removes every row and rebuilds one block per attribute in container order, so the widgets
     * always mirror the container's current contents.
     */
    private void refreshAttributeContainerList(final AttributeContainer container, final VisTable table) {
        table.clearChildren();

        Array<GameObjectAttribute> attributes = container.getAttributes();
        for (int i = 0; i < attributes.size; i++) {

            final GameObjectAttribute attribute = attributes.get(i);

            EditorImageButton delete = new EditorImageButton(Editor.uiStyles.buttonsLayerDelete.up, "Delete", 1);
            delete.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Removes by class, not by instance; the container's remove signal then
                    // triggers the rebuild.
                    container.removeAttribute(attribute.getClass());
                }
            });

            VisTable attributeTable = new VisTable();

                VisTable titleTable  = new VisTable();
                final VisCheckBox attributeActive = new VisCheckBox("");
                attributeActive.setChecked(attribute.isActive());
                attributeActive.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        // The checkbox writes straight to the attribute's active flag and does not
                        // rebuild the list.
                        attribute.setActive(attributeActive.isChecked());
                    }
                });
                VisLabel attributeLabel = new VisLabel(attribute.attributeName + " Attribute");
                attributeLabel.setColor(new Color(0.5f, 0.5f, 0.5f, 1));
                titleTable.add(attributeActive).padRight(5);
                titleTable.add(attributeLabel).expandX().fillX().left();
              // The title row spans both columns of the attribute's own table, above its fields.
              attributeTable.add(titleTable).colspan(2).expandX().fillX().left().row();

              // Field edits go through the attribute's own change listener.
              PropertiesBuilder.addFieldsFromObject(attributeTable, attribute, attribute.changeListener);

            table.add(attributeTable).padLeft(4).left().expandX().fillX();
            // The delete button sits in the second column and stretches to the attribute block's
            // height.
            table.add(delete).padLeft(2).top().center().expandY().fillY().row();
            table.addSeparator().height(1).colspan(2);
        }

    }
}
