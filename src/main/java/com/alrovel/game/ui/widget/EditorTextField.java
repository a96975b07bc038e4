/*
 * Provides a validatable text field bound to a supplier and a consumer. The supplier fills the
 * text at construction and on notifyDataSourceChanged. The consumer receives the text when Enter
 * or Tab is pressed and when keyboard focus is lost. By default the validator rejects only empty
 * input, and invalid text is still committed. setAcceptValidInputOnly makes both commit paths skip
 * text that the validator rejects.
 */
package com.alrovel.game.ui.widget;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.util.form.SimpleFormValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class EditorTextField extends VisValidatableTextField implements EditorInputField {
    private Supplier<String> supplier = () -> "";
    private Consumer<String> consumer = (text) -> {};
    private boolean acceptValidInputOnly = false;

    /**
     * Shared by all fields built with the two-argument constructor; it rejects empty text.
     */
    private static final FormInputValidator emptyInputValidator = new SimpleFormValidator.EmptyInputValidator("Can not leave empty!");

    public EditorTextField(Supplier<String> supplier, Consumer<String> consumer) {
        super(emptyInputValidator);
        this.setupDataProviders(supplier, consumer);
        this.setupDefaultListeners();
    }

    public EditorTextField(InputValidator validator, Supplier<String> supplier, Consumer<String> consumer) {
        super(validator);
        this.setupDataProviders(supplier, consumer);
        this.setupDefaultListeners();
    }

    public void setAcceptValidInputOnly(boolean acceptValidInputOnly) {
        this.acceptValidInputOnly = acceptValidInputOnly;
    }

    private void setupDataProviders(Supplier<String> supplier, Consumer<String> consumer) {
        this.supplier = supplier;
        this.consumer = consumer;
        setText(supplier.get());
    }

    private void setupDefaultListeners() {
        this.addListener(new InputListener() {
            @Override
            public boolean keyDown (InputEvent event, int keycode) {
                if (keycode == Input.Keys.ENTER || keycode == Input.Keys.TAB) {
                    // Returning false leaves the key unhandled, so other listeners can still
                    // process it.
                    if (acceptValidInputOnly && !isInputValid()) return false;
                    // An exception from the consumer is printed instead of leaving input handling,
                    // and the key still counts as handled.
                    try {
                        consumer.accept(getText());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
        this.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                // Leaving the field commits the text just as Enter does, under the same validity
                // rule.
                if (!focused) {
                    if (!acceptValidInputOnly || isInputValid())
                        consumer.accept(getText());
                }
            }
        });
    }

    @Override
    public void notifyDataSourceChanged() {
        setText(supplier.get());
    }
}
