/*
 * Writes a small layout (a full-screen group with two children, a label and a button) to a
 * temporary file, loads it into a StageLayout over a 640 by 360 stage and checks where each actor
 * lands. load, create with a skin and resizeAll run in that order before any position is read. A
 * listener records every call it gets, which ties text translation to create and the button and
 * key callbacks to stage input. The file is then rewritten and read back into a second
 * StageLayout.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.VirtualScreenViewport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static com.alrovel.pulp.gameplay.Headless.answerDefaults;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Loads a layout file into a Stage without a window: Gdx.graphics, Gdx.files (tables check it) and
 * the batch are answered by proxies, and nothing is drawn (the libGDX natives are loaded for the camera's matrices).
 */
class StageLayoutTest {

    /**
     * Offsets are added at the anchored spot, as the assertions show: at topRight, x -10 and y -20
     * move left and down; at bottomRight, x -4 and y 4 move left and up.
     */
    private static final String LAYOUT = "[\n"
            + "  { \"name\": \"SplashScreenGroup\", \"fill\": true, \"visible\": false, \"children\": [\n"
            + "    { \"name\": \"RoboLogo\", \"align\": \"center\", \"width\": 182, \"height\": 102 },\n"
            + "    { \"type\": \"Image\", \"name\": \"ChuckleLogo\", \"align\": \"topRight\", \"x\": -10, \"y\": -20, \"drawable\": \"white\" }\n"
            + "  ] },\n"
            + "  { \"type\": \"Label\", \"name\": \"LoadingText\", \"align\": \"bottom\", \"y\": 8, \"text\": \"Loading_Text\", \"uppercase\": true },\n"
            + "  { \"type\": \"Button\", \"name\": \"ButtonEndTurn\", \"align\": \"bottomRight\", \"x\": -4, \"y\": 4, \"width\": 40, \"height\": 16 }\n"
            + "]\n";

    @Test
    void loadsNamedActorsPlacesThemAndTellsTheListener(@TempDir File dir) throws Exception {
        GdxNativesLoader.load();
        // The real Gdx.graphics and Gdx.files are kept here and put back in the finally block, so
        // later tests in the same JVM do not see the proxies.
        Graphics graphics = Gdx.graphics;
        Files files = Gdx.files;
        // The two numbers given to the Graphics proxy are what the stage and the full-screen group
        // take as their 640 by 360 size.
        Gdx.graphics = answerDefaults(Graphics.class, 640, 360);
        Gdx.files = answerDefaults(Files.class, 0, 0);
        try {
            Stage stage = new Stage(new VirtualScreenViewport(), answerDefaults(Batch.class, 0, 0));

            Skin skin = new Skin();
            BaseDrawable white = new BaseDrawable();
            // ChuckleLogo sets no width or height, so it takes this 8 by 4 minimum, which puts its
            // corner at 640 - 10 - 8 = 622 and 360 - 20 - 4 = 336.
            white.setMinWidth(8);
            white.setMinHeight(4);
            skin.add("white", white, Drawable.class);
            BitmapFont font = new BitmapFont(new BitmapFont.BitmapFontData(), Array.with(new TextureRegion()), true);
            skin.add("default", new Label.LabelStyle(font, Color.WHITE));
            skin.add("default", new Button.ButtonStyle());

            Array<String> told = new Array<>();
            StageLayoutListener listener = new StageLayoutListener() {
                @Override public void onButtonDown(int nameId) { told.add("down " + nameId); }
                @Override public boolean onCapturedKeyDown(int keycode) { told.add("key " + keycode); return true; }
                @Override public String getTranslation(String text, boolean uppercase) {
                    told.add("text " + text);
                    return uppercase ? "LOADING..." : "Loading...";
                }
            };

            FileHandle file = new FileHandle(new File(dir, "testWidgets.json"));
            file.writeString(LAYOUT, false, "UTF-8");
            StageLayout layout = new StageLayout(stage, listener);
            layout.load(file);
            layout.create(skin);
            layout.resizeAll();

            LayoutGroup splash = layout.get("SplashScreenGroup", LayoutGroup.class);
            assertFalse(splash.isVisible());
            assertEquals(640, splash.getWidth());
            assertEquals(360, splash.getHeight());
            LayoutGroup robo = layout.get("RoboLogo", LayoutGroup.class);
            assertSame(splash, robo.getParent());
            // Centered: half of 640 less half of the 182 width gives 320 - 91 = 229; vertically
            // 180 - 51 = 129.
            assertEquals(320 - 91, robo.getX());
            assertEquals(180 - 51, robo.getY());
            Image chuckle = layout.get("ChuckleLogo", Image.class);
            assertEquals(640 - 10 - 8, chuckle.getX());
            assertEquals(360 - 20 - 4, chuckle.getY());
            assertEquals("LOADING...", layout.get("LoadingText", Label.class).getText().toString());
            assertEquals(8, layout.get("LoadingText", Label.class).getY());
            Button button = layout.get("ButtonEndTurn", Button.class);
            // Right edge less the 4 offset less the 40 width gives 596; y 4 counts up from the
            // bottom.
            assertEquals(640 - 4 - 40, button.getX());
            assertEquals(4, button.getY());

            // Screen coordinates of the virtual screen run down from its top.
            int nameId = CRC32.calculateString("ButtonEndTurn").hashCode();
            assertEquals(nameId, layout.getLayoutByName("ButtonEndTurn").nameId);
            // Screen point (616, 348) is stage point (616, 12), inside the button's 596..636 by
            // 4..20 box, so the listener hears the press.
            assertTrue(stage.touchDown(616, 360 - 12, 0, Input.Buttons.LEFT));
            assertTrue(stage.keyDown(Input.Keys.ESCAPE));
            // The translation entry comes first because create asked for it, before any input
            // reached the stage.
            assertEquals(Array.with("text Loading_Text", "down " + nameId, "key " + Input.Keys.ESCAPE), told);

            // After resizing to 800 by 600, resizeAll must run again for the anchored actors to
            // follow: 800 - 4 - 40 = 756, and RoboLogo sits at 400 - 91 = 309.
            stage.getViewport().update(800, 600, true);
            layout.resizeAll();
            assertEquals(800 - 4 - 40, button.getX());
            assertEquals(400 - 91, robo.getX());

            // The rewrite drops fields at their default and reads back the same entries.
            StageLayout.loadAndRewrite(file);
            // No entry in LAYOUT sets a style, so a "style" key here would mean a default was
            // written back.
            assertFalse(file.readString("UTF-8").contains("\"style\""));
            StageLayout again = new StageLayout(stage, listener);
            again.load(file);
            assertEquals(ActorLayout.Anchor.topRight, again.getLayoutByName("ChuckleLogo").align);
            assertEquals(182, again.getLayoutByName("RoboLogo").width);
        } finally {
            Gdx.graphics = graphics;
            Gdx.files = files;
        }
    }
}
