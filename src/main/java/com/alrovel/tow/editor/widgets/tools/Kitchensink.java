/*
 * Builds a debug window of live rendering controls: a fade between two named palettes with a blend
 * alpha, light interpolation steps, shadow bias and bleed reduction for directional and point
 * lights, and a camera focus script name. Each control writes straight into the renderer or the
 * default graphics scene when its value changes, so there is no apply step. The source palette,
 * target palette and alpha spinner are shared fields, and each of the three palette controls
 * re-sends all three values, so changing one keeps the other two as last chosen. The constructor
 * builds the layout, packs it and adds the window to the given stage.
 */
package com.alrovel.tow.editor.widgets.tools;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.kotcrab.vis.ui.widget.spinner.SimpleFloatSpinnerModel;
import com.kotcrab.vis.ui.widget.spinner.Spinner;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.game.ui.widget.EditorTextField;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tools.graphics.TexturePackerExt;
import com.alrovel.tow.editor.Editor;

public class Kitchensink extends VisWindow {
	private VisTable table;
	/**
	 * Both palettes start at the default palette, so changing only one select box still sends a
	 * complete fade pair.
	 */
	private ColorRampPalette sourcePalette = Graphics.assets.palettes.getDefault();
	private ColorRampPalette targetPalette = Graphics.assets.palettes.getDefault();
	/**
	 * Holds the blend alpha. The palette select listeners read its model when they fire, so it
	 * must be created in setupUI before the user can change a palette.
	 */
	private Spinner alphaAmount;

	public Kitchensink (Stage stage) {
		super("Kitchensink");

		addCloseButton();
		closeOnEscape();
		centerWindow();
		setResizable(true);

		setKeepWithinStage(true);


		table = new VisTable();
		// One inner table holds every row, and left-top alignment keeps the rows anchored when the
		// window is resized larger.
		add(table).expand().left().top();
		setupUI();
		pack();

		stage.addActor(this);
	}

	private void setupUI() {
		{
			VisLabel fromLabel = new VisLabel("Palette Fade:");
			fromLabel.setAlignment(Align.left);
			table.add(fromLabel).padRight(3).left();

			Array<String> values = new Array<>();
			// Both select boxes share this one list of palette names, collected once when the
			// window is built.
			Graphics.assets.palettes.forEach((name, palette) -> values.add(name));
			VisSelectBox<String> fromSelectBox = new VisSelectBox<>();
			fromSelectBox.setItems(values);
			table.add(fromSelectBox).left();

			fromSelectBox.addListener(new ChangeListener() {
				@Override public void changed(ChangeEvent changeEvent, Actor actor) {
					GraphicsScenes.forScene(GraphicsScenes.Default, (scene) -> {
						// The chosen name is looked up again on each change, and the fade is then
						// sent with the current target palette and alpha.
						sourcePalette = Graphics.assets.palettes.find(fromSelectBox.getSelection().first());
						scene.setPaletteBlendTo(new ColorRampPalette[]{ sourcePalette }, new ColorRampPalette[]{targetPalette}, null, ((SimpleFloatSpinnerModel) alphaAmount.getModel()).getValue());
					});
				}
			});

			table.add(new VisLabel("->"));

			VisSelectBox<String> toSelectBox = new VisSelectBox<>();
			toSelectBox.setItems(values);
			table.add(toSelectBox).left();

			toSelectBox.addListener(new ChangeListener() {
				@Override public void changed(ChangeEvent changeEvent, Actor actor) {
					GraphicsScenes.forScene(GraphicsScenes.Default, (scene) -> {
						// Mirror of the source listener: only the target palette changes, while
						// the source and alpha are reused as they are.
						targetPalette = Graphics.assets.palettes.find(toSelectBox.getSelection().first());
						scene.setPaletteBlendTo(new ColorRampPalette[]{ sourcePalette }, new ColorRampPalette[]{targetPalette}, null, ((SimpleFloatSpinnerModel) alphaAmount.getModel()).getValue());
					});
				}
			});

			VisImageButton reloadPalettes = new VisImageButton(Editor.uiStyles.genericRefreshIcon.up);
			reloadPalettes.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					try {
						// Repacks the palette images using the pack settings file, then reloads
						// the palette atlas from the result. Any failure is logged with its
						// message and the window stays open.
						TexturePackerExt.process(PathResolver.resolveFileInternal("base/.packPalettes.json"));
						Graphics.assets.reloadPaletteAtlas();
					} catch (Exception e) {
						Editor.log.error("Error processing palette atlas: {}", e.toString());
					}
				}
			});
			table.add(reloadPalettes).padLeft(3).left().height(24).width(24);
		}

		table.row().padTop(5);
		{
			// Alpha starts at 0 and runs from 0 to 1 in steps of 0.1, shown with two decimals;
			// three clicks up give 0.30. This spinner sends the fade itself instead of going
			// through the select box listeners.
			alphaAmount = new Spinner("", new SimpleFloatSpinnerModel(0,0,1,0.1f, 2) {
				@Override public void textChanged() {
					// The super call comes first so that getValue already holds the value parsed
					// from the new text.
					super.textChanged();
					GraphicsScenes.get(GraphicsScenes.Default).setPaletteBlendTo(new ColorRampPalette[]{ sourcePalette }, new ColorRampPalette[]{targetPalette}, null, getValue());
				}
			});
			table.add(new VisLabel("Alpha: ")).left();
			table.add(alphaAmount).padRight(4).left();
		}

		addSeparator();
		table.row();

		{
			// Starts from the renderer's current step count and allows 1 to 512 whole steps, since
			// the precision is 0.
			Spinner lightSmoothness = new Spinner("", new SimpleFloatSpinnerModel(Graphics.renderer.getCompositonPaletteRampSteps(),1,512,1, 0) {
				@Override public void textChanged() {
					super.textChanged();
					Graphics.renderer.setCompositonPaletteRampSteps(getValue());
				}
			});
			table.add(new VisLabel("Light interpolation steps: ")).left();
			table.add(lightSmoothness).padRight(4).left();
		}

		table.row();
		{
			// Each bias spinner starts from the renderer's current value and runs from 0 to 1 in
			// 0.01 steps, so 0.05 plus two clicks up pushes 0.07 to the renderer at once.
			Spinner directionalLightShadowBias = new Spinner("", new SimpleFloatSpinnerModel(Graphics.renderer.getDirectionalLightShadowBias(),0,1,0.01f, 2) {
				@Override public void textChanged() {
					super.textChanged();
					Graphics.renderer.setDirectionalLightShadowBias(getValue());
				}
			});
			table.add(new VisLabel("Directional light bias: ")).left();
			table.add(directionalLightShadowBias).padRight(4).left();
		}

		table.row();
		{
			Spinner directionalLightShadowBleedReduction = new Spinner("", new SimpleFloatSpinnerModel(Graphics.renderer.getDirectionalLightShadowBleedReduction(),0,1,0.01f, 2) {
				@Override public void textChanged() {
					super.textChanged();
					Graphics.renderer.setDirectionalLightShadowBleedReduction(getValue());
				}
			});
			table.add(new VisLabel("Directional light bleed reduction: ")).left();
			table.add(directionalLightShadowBleedReduction).padRight(4).left();
		}

		table.row();
		{
			Spinner pointLightShadowBias = new Spinner("", new SimpleFloatSpinnerModel(Graphics.renderer.getPointLightShadowBias(),0,1,0.01f, 2) {
				@Override public void textChanged() {
					super.textChanged();
					Graphics.renderer.setPointLightShadowBias(getValue());
				}
			});
			table.add(new VisLabel("Point light bias: ")).left();
			table.add(pointLightShadowBias).padRight(4).left();
		}
		table.row();
		{
			Spinner pointLightShadowBleedReduction = new Spinner("", new SimpleFloatSpinnerModel(Graphics.renderer.getPointLightShadowBleedReduction(),0,1,0.01f, 2) {
				@Override public void textChanged() {
					super.textChanged();
					Graphics.renderer.setPointLightShadowBleedReduction(getValue());
				}
			});
			table.add(new VisLabel("Point light bleed reduction: ")).left();
			table.add(pointLightShadowBleedReduction).padRight(4).left();
		}

		addSeparator();
		table.row();
		{
			// an empty name is valid, otherwise the camera script file must exist
			InputValidator cameraScriptValidator = name -> {
				if (name.isEmpty()) return true;
				// A name such as intro resolves to scripts/camera/intro.json among the assets.
				FileHandle path = PathResolver.resolveAssetFile("scripts/camera/" + name + ".json");
				return path.exists();
			};

			// The getter reads the focus script from the default scene's simulation, and the
			// setter changes it there.
			EditorTextField cameraScriptName = new EditorTextField(
					cameraScriptValidator,
					() -> GraphicsScenes.get(GraphicsScenes.Default).getSimulation().getCameraFocusScript(),
					(text) -> GraphicsScenes.get(GraphicsScenes.Default).getSimulation().changeCameraFocusScript(text)
			);

			table.add(new VisLabel("Camera script: ")).left();
			table.add(cameraScriptName).padRight(4).left();
		}
	}

	/**
	 * Starts its own padded row and spans 5 columns, the cell count of the palette row (label,
	 * box, arrow, box, reload). The gray bar, 3 pixels high, therefore crosses the full table
	 * width.
	 */
	private void addSeparator() {
		table.row().pad(5);
		VisImage separator =new VisImage(Editor.uiStyles.genericWhiteRect);
		separator.setColor(new Color(0.3f, 0.3f, 0.3f, 1));

		table.add(separator).expandX().fillX().height(3).colspan(5);
	}

}
