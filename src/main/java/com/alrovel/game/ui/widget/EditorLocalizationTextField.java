/*
 * Edits a translation id and shows a live preview of its text in the current language. The text
 * field writes the typed id to the consumer and refreshes the preview. This table also acts as the
 * field's validator, accepting only ids present in the current translation group, but invalid ids
 * are still written because valid-only mode is off. Buttons switch the preview between the base
 * and female variant, reload the languages, or change the language through a drop-down. While the
 * field is on a stage it subscribes to language change events and rebuilds the group and preview
 * on each one.
 */
package com.alrovel.game.ui.widget;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.widget.ScrollableTextArea;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.event.Observer;
import com.alrovel.game.i18n.ChangeLanguageEvent;
import com.alrovel.game.i18n.Translation;
import com.alrovel.game.i18n.TranslationGroup;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;

public class EditorLocalizationTextField extends VisTable implements InputValidator, Observer<ChangeLanguageEvent> {
    private final Supplier<String> supplier;
    private final Consumer<String> consumer;
    /**
     * Looked up in the current language and replaced on every language change.
     */
    private TranslationGroup group;
    private final ScrollableTextArea previewTextArea;
    /**
     * When true, translate prefers the id with the "_female" suffix.
     */
    private boolean previewFemale = false;

    public EditorLocalizationTextField(ObjectProperty.LocaId annotation, Supplier<String> supplier, Consumer<String> consumer) {
        this.supplier = supplier;
        this.consumer = consumer;

        // The group must be set before the text field is built, because the field uses this object
        // as its validator.
        this.resetGroup(annotation.group());

        EditorTextField textField = new EditorTextField(this, supplier, this::onTextChanged);
        // Invalid ids are still sent on Enter, Tab or focus loss; validation only affects the
        // field's valid state.
        textField.setAcceptValidInputOnly(false);
        textField.setText(supplier.get());

        add(textField).growX().row();

        VisTable buttons = new VisTable();
        buttons.left().top();
        EditorImageButtonStyle i18nMaleIcon = new EditorImageButtonStyle("i18n-male-default", "i18n-male-hover", "i18n-male-default", null);
        // A zero id keeps these buttons out of the registry used by findById.
        EditorImageButton maleBtn = new EditorImageButton(CRC32.Zero, i18nMaleIcon);
        maleBtn.onClick((btn) -> {
            previewFemale = false;
            onPreviewChanged();
        });
        buttons.add(maleBtn).left().padRight(4);
        EditorImageButtonStyle i18nFemaleIcon = new EditorImageButtonStyle("i18n-female-default", "i18n-female-hover", "i18n-female-default", null);
        EditorImageButton femaleBtn = new EditorImageButton(CRC32.Zero, i18nFemaleIcon);
        femaleBtn.onClick((btn) -> {
            previewFemale = true;
            onPreviewChanged();
        });
        buttons.add(femaleBtn).left().padRight(4);

        VisLabel label = new VisLabel("Language:");
        label.setAlignment(Align.right);
        DropDownListPropertyFactory.DropDownSuppliers.ListType listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.Languages;
        String[] list = DropDownListPropertyFactory.DropDownSuppliers.getList(listType);
        // Building the list calls its consumer once, so a language change request is made during
        // construction with whatever selection the list settles on.
        EditorDropDownList dropDownList = new EditorDropDownList(list,
                () -> GameStatics.languages.getCurrentLanguage().id,
                (text) -> GameStatics.languages.requestChangeLanguage(text));
        buttons.add(label).right().padRight(4).growX();
        buttons.add(dropDownList);

        EditorImageButtonStyle refreshIcon = new EditorImageButtonStyle("replay-default", "replay-hover", "replay-default", null);
        EditorImageButton refreshBtn = new EditorImageButton(CRC32.Zero, refreshIcon);
        refreshBtn.onClick((btn) -> {
            // The preview is refreshed at once from the group currently held.
            GameStatics.languages.requestReload();
            onPreviewChanged();
        });
        buttons.add(refreshBtn).left().padRight(4);

        add(buttons).left().top().growX().row();

        // translate reads group and previewFemale, so this must come after resetGroup.
        previewTextArea = new ScrollableTextArea(translate(supplier), "noedit");
        previewTextArea.setDisabled(true);
        ScrollPane previewScrollPane = previewTextArea.createCompatibleScrollPane();

        add(previewScrollPane).left().width(annotation.width()).height(annotation.height()).padTop(2).row();
    }

    private void onTextChanged(String text) {
        consumer.accept(text);
        onPreviewChanged();
    }

    private void onPreviewChanged() {
        previewTextArea.setText(translate(supplier));
    }

    /**
     * Subscribes when added to a stage and unsubscribes when removed, so a detached field stops
     * receiving language events.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            GameStatics.events.subscribe(this, ChangeLanguageEvent.class);
        } else {
            GameStatics.events.unsubscribe(this, ChangeLanguageEvent.class);
        }
    }

    @Override
    public boolean validateInput(String input) {
        // Valid only when the id exists in the current group.
        return group.containsTranslation(input, false);
    }

    @Override
    public void onEvent(ChangeLanguageEvent event) {
        // group.id is read before the reassignment, so the same group id is looked up in the newly
        // current language.
        resetGroup(group.id);
        previewTextArea.setText(translate(supplier));
    }

    private void resetGroup(String groupId) {
        this.group = GameStatics.languages.getCurrentLanguage().getGroup(groupId);
    }

    /**
     * For example, with previewFemale on and the id "greeting", "greeting_female" is shown if the
     * group has it. Otherwise, or with previewFemale off, "greeting" itself is shown, and a
     * placeholder appears when that is missing too.
     */
    private String translate(Supplier<String> supplier) {
        String id = supplier.get();
        if (previewFemale) {
            String idFemale = id + "_female";
            if (group.containsTranslation(idFemale, false)) {
                return group.getTranslation(idFemale).text;
            }
        }
        Translation translation = group.getTranslation(id);
        if (translation == null) return "*** no translation found ***";
        return translation.text;
    }
}
