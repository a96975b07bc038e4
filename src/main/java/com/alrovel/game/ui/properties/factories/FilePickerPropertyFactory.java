/*
 * Shows a String field holding a file path as a label, an editable text field and a "..." button
 * that opens a file chooser. Typed edits reach the consumer through EditorTextField's callback. A
 * file picked in the chooser is written into the text field and then passed to the same consumer
 * and optional change callback. When the field carries a FilePicker annotation, it sets the
 * chooser's start folder and extension filter.
 */
package com.alrovel.game.ui.properties.factories;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.form.SimpleFormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.file.FileChooser;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyFactory;
import com.alrovel.game.ui.widget.EditorFileChooser;
import com.alrovel.game.ui.widget.EditorTextField;

import java.lang.reflect.Field;

public class FilePickerPropertyFactory implements ObjectPropertyFactory<String, VisTextField> {
	@Override
	public VisTextField addProperty(VisTable table, Object object, Field field, Runnable changeListener) {
		ObjectProperty annotation = ObjectPropertyFactory.getAnnotation(field);
		String labelText = getLabelText(field, annotation);
		// The text field gets an EmptyInputValidator, and the field's FilePicker annotation
		// decides the chooser settings.
		return addProperty(table, labelText,
				() -> {
					try {
						return (String) field.get(object);
					} catch (IllegalAccessException e) {
						throw new GdxRuntimeException("Error assigning value to object property", e);
					}
				},
				s -> {
					try {
						field.set(object, s);
					} catch (IllegalAccessException e) {
						throw new GdxRuntimeException("Error assigning value to object property", e);
					}
				},
				new SimpleFormValidator.EmptyInputValidator("Can't be empty"), changeListener, annotation.asFilePicker());

	}

	@Override
	public VisTextField addProperty(VisTable table, String labelText, Supplier<String> supplier, Consumer<String> consumer,
									InputValidator validator, Runnable changeListener) {
		// No FilePicker annotation is passed, so the chooser opens in "." with filter "*".
		return addProperty(table, labelText, supplier, consumer, validator, changeListener, null);
	}

	public VisTextField addProperty(VisTable table, String labelText, Supplier<String> supplier, Consumer<String> consumer,
							   InputValidator validator, Runnable changeListener, ObjectProperty.FilePicker[] asFilePicker) {
		VisLabel label = new VisLabel(labelText);
		label.setAlignment(Align.left);
		table.add(label).padRight(Padding).left();

		// Manual edits reach the consumer and then the optional change callback.
		EditorTextField textField = new EditorTextField(validator, supplier, (String text) -> {
			consumer.accept(text);
			if (changeListener != null) {
				changeListener.run();
			}
		});
		// The row is not ended here, so the browse button sits on the same row as the text field.
		table.add(textField).left().expandX();

		VisTextButton browseFiles = new VisTextButton("...");
		browseFiles.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				EditorFileChooser fileOpenSaveDialog = EditorFileChooser.getFileChooser();
				// With a null or empty annotation array the chooser starts in "." and filters with
				// "*"; otherwise the first annotation's folder and extension are used.
				fileOpenSaveDialog.forOpen()
						.withSelectionMode(FileChooser.SelectionMode.FILES)
						.openInFolder(asFilePicker != null && asFilePicker.length > 0 ? asFilePicker[0].folder() : ".")
						.withFilter(asFilePicker != null && asFilePicker.length > 0 ? asFilePicker[0].extension() : "*")
						.allowMultiSelection(false)
						.fadeIn(table.getStage());
				// Runs when a file is chosen: the path goes into the text field first and is then
				// read back from it, so the stored value matches what the field shows.
				fileOpenSaveDialog.ifSelected(fileHandle -> {
					textField.setText(fileHandle.path());
					consumer.accept(textField.getText());
					if (changeListener != null) {
						changeListener.run();
					}
				});
			}
		});
		// Ends the row after the button, with a gap between it and the text field.
		table.add(browseFiles).padLeft(Padding).row();
		return textField;
	}
}
