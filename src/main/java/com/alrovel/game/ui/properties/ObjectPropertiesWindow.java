/*
 * Shows a window that edits the annotated fields of one object. The constructor wraps a new
 * PropertiesDialog around a fresh VisTable, fills it from the object and places it in the window
 * inside a scroll pane. Each property edit repacks the window before calling the caller's
 * listener. The overridden pack caps the window at 80% of the screen. Closing runs an optional
 * callback after the normal close.
 */
package com.alrovel.game.ui.properties;

import com.badlogic.gdx.Gdx;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisWindow;

public class ObjectPropertiesWindow extends VisWindow
{
    protected PropertiesDialog dialog;
    private Runnable onCloseRunnable = null;

    public ObjectPropertiesWindow(Object object)
    {
        // With no listener given, edits only repack the window, and the 0,0 position makes the
        // window center itself.
        this(0, 0, object, () -> { });
    }

    public ObjectPropertiesWindow(Object object, Runnable propertyChangeListener)
    {
        this(0, 0, object, propertyChangeListener);
    }

    public ObjectPropertiesWindow(int x, int y, Object object)
    {
        this(x, y, object, () -> { });
    }

    public ObjectPropertiesWindow(int x, int y, Object object, Runnable propertyChangeListener)
    {
        super("Properties: " + resolveWindowName(object));

        //build properties dialog
        dialog = new PropertiesDialog();
        // Wraps the caller's listener so each edit first refits the window to its possibly changed
        // content.
        Runnable changeListener = () -> {
            pack();
            propertyChangeListener.run();
        };
        // setWindow measures y from the top of the screen by subtracting it from the screen
        // height.
        dialog.setWindow(this, x,y);
        dialog.setTable(new VisTable());
        dialog.buildFieldsFromObject(object, changeListener);
        dialog.addToWindow(this, true);

        // auto center when no position is given
        if(x == 0 && y == 0){
            setCenterOnAdd(true);
        }
    }

    public PropertiesDialog getDialog()
    {
        return dialog;
    }

    @Override
    protected void close()
    {
        super.close();

        // Runs after the base close, and only when setOnCloseRunnable has stored a non-null
        // callback.
        if(onCloseRunnable != null){
            onCloseRunnable.run();
        }
    }

    @Override
    public void pack()
    {
        //limit size to 80% of screen area
        float maxWidth = 0.8f * Gdx.graphics.getWidth();
        float maxHeight = 0.8f * Gdx.graphics.getHeight();

        //first run to create intermediate layout
        setSize(
                Math.min(maxWidth, getPrefWidth()),
                Math.min(maxHeight, getPrefHeight()));

        validate();

        // Clamping the size can change how the content lays out and so its preferred size, so at
        // most one extra pass is made with the new preferred size.
        if(needsLayout())
        {
            //second run to create final layout
            setSize(
                    Math.min(maxWidth, getPrefWidth()),
                    Math.min(maxHeight, getPrefHeight()));

            validate();
        }
    }

    public void setOnCloseRunnable(Runnable runnable)
    {
        this.onCloseRunnable = runnable;
    }

    public void notifyPropertiesChanged()
    {
        dialog.notifyPropertiesChanged();
    }

    private static String resolveWindowName(Object object)
    {
        // Prefers a non-empty name from the class's ObjectPropertyDialog annotation, otherwise the
        // simple class name; for example an unannotated class Door gives the title "Properties:
        // Door".
        ObjectPropertyDialog annotation = object.getClass().getAnnotation(ObjectPropertyDialog.class);
        if(annotation == null || annotation.name().equals(""))
        {
            return object.getClass().getSimpleName();
        }

        return annotation.name();
    }
}
