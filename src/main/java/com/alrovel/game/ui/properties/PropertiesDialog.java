/*
 * Holds a VisTable of property editors and places it in a window or another table. A caller sets
 * the table first and may set up a window as a modal dialog or a tool window. It then fills the
 * table through PropertiesBuilder and places it with addToWindow or addToTable. Widgets returned
 * by addField are remembered so notifyPropertiesChanged can ask each to reread its data source.
 * The nested abstract widgets supply that refresh hook for checkbox, select box, image and text
 * area editors.
 */
package com.alrovel.game.ui.properties;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.widget.ScrollableTextArea;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.ui.widget.EditorInputField;

public class PropertiesDialog
{
    protected VisTable table;
    /**
     * Only widgets returned by addField are stored here; rows built by buildFieldsFromObject are
     * not, so notifyPropertiesChanged does not reach them.
     */
    protected Array<Object> properties = new Array<>();

    /**
     * Must run before any build or add method, since they all use table directly.
     */
    public void setTable(VisTable table)
    {
        this.table = table;
    }

    public void setWindow(VisWindow window)
    {
        window.setModal(true);
        window.setMovable(true);
        window.setResizable(true);
        window.setKeepWithinStage(true);

        window.addCloseButton();
        window.closeOnEscape();
    }

    public void setWindow(VisWindow window, int x, int y)
    {
        setWindow(window);
        // Converts a top-based y into the stage's bottom-based coordinate; for example, y 100 on a
        // 720-pixel screen puts the window's bottom edge at 620.
        window.setPosition(x, Gdx.graphics.getHeight() - y);
    }

    public void setToolWindow(VisWindow window)
    {
        // Unlike setWindow, this leaves the window non-modal, adds no close button and does not
        // change resizability.
        window.setMovable(true);
        window.setKeepWithinStage(true);
    }

    public void setToolWindow(VisWindow window, int x, int y)
    {
        setToolWindow(window);
        window.setPosition(x, Gdx.graphics.getHeight() - y);
    }

    public void buildFieldsFromObject(Object object, Runnable changeListener)
    {
        PropertiesBuilder.addFieldsFromObject(table, object, changeListener);
    }

    public<T> Object addField(Class<T> fieldType, String label, Supplier<T> supplier, Consumer<T> consumer, InputValidator validator, Runnable changeListener)
    {
        Object property = PropertiesBuilder.addField(table, fieldType, label, supplier, consumer, validator, changeListener);
        // A null result is not stored, so notifyPropertiesChanged never meets it.
        if(property != null) {
            properties.add(property);
        }

        return property;
    }

    public void addToWindow(VisWindow window)
    {
        addToWindow(window, false);
    }

    public void addToWindow(VisWindow window, boolean scrollable)
    {
        // Keeps rows at the top-left when the window is larger than the table.
        this.table.align(Align.topLeft);
        if(scrollable)
        {
            VisScrollPane scrollPane = new VisScrollPane(this.table);
            scrollPane.setFlickScroll(false);
            scrollPane.setFadeScrollBars(false);
            // Both axes may scroll, so content larger than a size-capped window can still be
            // reached.
            scrollPane.setScrollingDisabled(false, false);
            window.add(scrollPane).fill().expand();
            window.setKeepWithinStage(true);
        }
        else
        {
            window.add(this.table).fill().expand();
        }

        // Calls the window's own pack, which for ObjectPropertiesWindow is the override that caps
        // the size at 80% of the screen.
        window.pack();
    }

    public void addToTable(VisTable table)
    {
        this.table.align(Align.topLeft);
        table.add(this.table).fill().expand();
    }

    public Table getTable()
    {
        return table;
    }

    void notifyPropertiesChanged()
    {
        for(Object property : properties)
        {
            // EditorInputField is checked first and gets its own refresh call; other widgets
            // refresh only if they implement PropertyChangeListener, and everything else is
            // skipped.
            if(property instanceof EditorInputField){
                ((EditorInputField)property).notifyDataSourceChanged();
            }
            else if(property instanceof PropertyChangeListener){
                ((PropertyChangeListener)property).propertyChanged();
            }
        }
    }

    /**
     * Private, so outside code can take part only by extending the abstract widgets below, each of
     * which leaves propertyChanged to its subclass.
     */
    private interface PropertyChangeListener
    {
        void propertyChanged();
    }

    //region Property Widgets:

    public static abstract class PropertyCheckBox extends VisCheckBox implements PropertyChangeListener
    {
        public PropertyCheckBox(String text, boolean checked)
        {
            super(text, checked);
        }
    }

    public static abstract class PropertySelectBox<T> extends VisSelectBox<T> implements PropertyChangeListener
    {

    }

    public static abstract class PropertyImage extends VisImage implements PropertyChangeListener
    {
        public PropertyImage(Drawable drawable)
        {
            super(drawable);
        }
    }

    public static abstract class PropertyTextField extends ScrollableTextArea implements PropertyChangeListener
    {
        public PropertyTextField(String text)
        {
            super(text);
        }
    }

    //endregion
}
