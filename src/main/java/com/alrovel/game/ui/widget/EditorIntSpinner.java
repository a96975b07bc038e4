/*
 * Provides an integer spinner bound to a supplier and a consumer, built like the float spinner.
 * The supplier is read once for the starting value. Text edits and value notifications both push
 * the model's value to the consumer, and notifyDataSourceChanged reloads the value from the
 * supplier. The model holds a back reference to the spinner, set right after construction.
 */
package com.alrovel.game.ui.widget;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.kotcrab.vis.ui.widget.spinner.IntSpinnerModel;
import com.kotcrab.vis.ui.widget.spinner.Spinner;

public class EditorIntSpinner extends Spinner implements EditorInputField {
    private Model model;
    private Supplier<Integer> supplier = () -> 0;
    private Consumer<Integer> consumer = (v) -> {};

    public EditorIntSpinner(Supplier<Integer> supplier, Consumer<Integer> consumer) {
        // The default covers the full int range with a step of 1.
        this(Integer.MIN_VALUE, Integer.MAX_VALUE, 1, supplier, consumer);
    }

    public EditorIntSpinner(int min, int max, int step, Supplier<Integer> supplier, Consumer<Integer> consumer) {
        super("", createModel(supplier.get(), min, max, step));
        setupDataProviders(supplier, consumer);
    }

    private static Model createModel(int value, int min, int max, int step) {
        return new Model(value, min, max, step);
    }

    private void setupDataProviders(Supplier<Integer> supplier, Consumer<Integer> consumer) {
        this.model = (Model) getModel();
        this.model.owner = this;
        this.supplier = supplier;
        this.consumer = consumer;
    }

    private static class Model extends IntSpinnerModel {
        EditorIntSpinner owner;
        Model(int initialValue, int min, int max, int step) {
            super(initialValue, min, max, step);
        }

        @Override
        public void textChanged() {
            String text = spinner.getTextField().getText();
            // Skips empty text, so an edit in progress is not parsed or pushed.
            if (text.isEmpty()) return;
            super.textChanged();
            owner.textChanged();
        }
    }

    private void textChanged() {
        consumer.accept(model.getValue());
    }

    @Override
    public void notifyValueChanged(boolean fireEvent) {
        super.notifyValueChanged(fireEvent);
        // consumer is null only while the Spinner constructor runs, before this class's field
        // initializers.
        if (consumer != null) {
            consumer.accept(model.getValue());
        }
    }

    @Override
    public void notifyDataSourceChanged() {
        model.setValue(supplier.get());
    }
}
