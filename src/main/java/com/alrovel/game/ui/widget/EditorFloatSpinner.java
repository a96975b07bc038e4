/*
 * Provides a float spinner bound to a supplier and a consumer. The supplier's value becomes the
 * model's starting value. Edits reach the consumer both through the model's textChanged hook and
 * through notifyValueChanged, and notifyDataSourceChanged pulls the supplier's value back in. The
 * nested model keeps a back reference to the spinner, set right after construction, so that it can
 * forward text edits.
 */
package com.alrovel.game.ui.widget;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.kotcrab.vis.ui.widget.spinner.SimpleFloatSpinnerModel;
import com.kotcrab.vis.ui.widget.spinner.Spinner;

public class EditorFloatSpinner extends Spinner implements EditorInputField {
    private Model model;
    private Supplier<Float> supplier = () -> 0f;
    private Consumer<Float> consumer = (f) -> {};

    public EditorFloatSpinner(Supplier<Float> supplier, Consumer<Float> consumer) {
        // The default range is effectively unbounded, stepping by 0.01 and showing two decimals.
        this(-Float.MAX_VALUE, Float.MAX_VALUE, 0.01f, 2, supplier, consumer);
    }

    public EditorFloatSpinner(float min, float max, float step, int precision, Supplier<Float> supplier, Consumer<Float> consumer) {
        super("", createModel(supplier.get(), min, max, step, precision));
        setupDataProviders(supplier, consumer);
    }

    private static Model createModel(float value, float min, float max, float step, int precision) {
        return new Model(value, min, max, step, precision);
    }

    private void setupDataProviders(Supplier<Float> supplier, Consumer<Float> consumer) {
        this.model = (Model) getModel();
        // The model's textChanged calls into owner, so this link has to exist before any text edit
        // arrives.
        this.model.owner = this;
        this.supplier = supplier;
        this.consumer = consumer;
    }

    private static class Model extends SimpleFloatSpinnerModel {
        EditorFloatSpinner owner;
        Model(float initialValue, float min, float max, float step, int precision) {
            // The lower bound is shifted down by 0.000001; the upper bound is kept as given.
            super(initialValue, min - 0.000001f, max, step, precision);
        }

        @Override
        public void textChanged() {
            String text = spinner.getTextField().getText();
            // An empty field is ignored, so clearing the text while typing does not push a value.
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
        // While the Spinner constructor runs, this class's field initializers have not yet run, so
        // consumer is still null if this method is reached then.
        if (consumer != null) {
            consumer.accept(model.getValue());
        }
    }

    @Override
    public void notifyDataSourceChanged() {
        model.setValue(supplier.get());
    }
}
