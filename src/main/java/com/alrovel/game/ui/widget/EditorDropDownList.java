/*
 * Builds a sorted string drop-down that reads its selection from a supplier and writes it back
 * through a consumer. The constructor sorts the items, selects the first one, then applies the
 * supplier's value and attaches the listeners. It then pushes the resulting selection to the
 * consumer once, so the widget and the data source start out agreeing. After that, each change
 * event and each loss of keyboard focus sends the selection to the consumer, and
 * notifyDataSourceChanged pulls the supplier's value back in.
 */
package com.alrovel.game.ui.widget;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisSelectBox;

public class EditorDropDownList extends VisSelectBox<String> implements EditorInputField {
    private Supplier<String> supplier = () -> "";
    private Consumer<String> consumer = (value) -> {};

    public EditorDropDownList(String[] items, Supplier<String> supplier, Consumer<String> consumer) {
        Array<String> itemsArray = new Array<>(items);
        itemsArray.sort();
        setItems(itemsArray);
        // Starts at the first item in sorted order, before the supplier's value is applied.
        setSelectedIndex(0);
        this.setupDataProviders(supplier, consumer);
        this.setupDefaultListeners();
        // The listeners were added after the supplier's value was applied, so this call is what
        // reports the starting selection to the consumer.
        consumer.accept(this.getSelected());
    }

    private void setupDataProviders(Supplier<String> supplier, Consumer<String> consumer) {
        this.supplier = supplier;
        this.consumer = consumer;
        setSelected(supplier.get());
    }

    private void setupDefaultListeners() {
        this.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                consumer.accept(getSelected());
            }
        });
        this.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                if (!focused) {
                    consumer.accept(getSelected());
                }
            }
        });
    }

    @Override
    public void notifyDataSourceChanged() {
        setSelected(supplier.get());
    }
}
