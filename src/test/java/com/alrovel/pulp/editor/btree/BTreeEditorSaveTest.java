package com.alrovel.pulp.editor.btree;

import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.Behaviour;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.SuccessNode;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The behaviour tree editor's helper building a tree the way File > New, the insert menu, a click
 * on a node and Edit > Copy/Paste do, saving it with File > Save as and reading the file back.
 */
class BTreeEditorSaveTest {

    private static final int WIDTH = 800, HEIGHT = 600;

    @TempDir
    static File tmp;

    private static GL20 gl;
    private static Graphics graphics;

    @BeforeAll
    static void setup() {
        GdxNativesLoader.load();
        ClassCache.setup(PulpHero.class);
        gl = Gdx.gl20;
        graphics = Gdx.graphics;
        // No window in a test: a GL that does nothing lets the font create its texture, and an
        // 800x600 graphics lets the camera map clicks.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] { Graphics.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getWidth": case "getBackBufferWidth": return WIDTH;
                        case "getHeight": case "getBackBufferHeight": return HEIGHT;
                    }
                    Class<?> result = method.getReturnType();
                    if (result == boolean.class) return false;
                    if (result == int.class) return 0;
                    if (result == long.class) return 0L;
                    if (result == float.class) return 0f;
                    return null;
                });
    }

    @AfterAll
    static void restore() {
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = graphics;
        BTreeEditor.configuration = null;
    }

    private final BitmapFont font = new BitmapFont(new FileHandle("gdx/core/assets/base/ui/arial11.fnt"),
            new TextureRegion(new Texture(new Pixmap(256, 128, Pixmap.Format.RGBA8888))), false);
    private final OrthographicCamera camera = new OrthographicCamera();

    /** Left-clicks the node's box the way the window's input does. */
    private static void click(BTreeEditorHelper helper, OrthographicCamera camera, Node node) {
        Rectangle2D.Double box = helper.getTreeLayout().getNodeBounds().get(node);
        Vector3 screen = camera.project(new Vector3((float) box.getCenterX(), (float) box.getCenterY(), 0), 0, 0, WIDTH, HEIGHT);
        helper.touchDown((int) screen.x, HEIGHT - (int) screen.y, 0, 0);
    }

    @Test
    void buildSaveAndReadBack() {
        BTreeEditor.configuration = new BTreeEditorConfiguration();
        BTreeEditorHelper helper = new BTreeEditorHelper(font, camera);
        helper.resize(WIDTH, HEIGHT);

        // File > New starts with the root selected; the insert menu adds under the selection
        helper.newEmptyFile();
        Behaviour root = (Behaviour) helper.getCurrentBehaviourTree();
        AndNode and = new AndNode();
        helper.insertNode(and);
        helper.insertNode(new SuccessNode());

        click(helper, camera, and);
        NotNode not = new NotNode();
        helper.insertNode(not);
        helper.insertNode(new SuccessNode());
        assertEquals(2, and.getChildren().size);
        click(helper, camera, not);
        helper.insertNode(new SuccessNode());
        assertTrue(not.getChildNode() instanceof SuccessNode);
        click(helper, camera, and);

        // Edit > Copy on the AND node, then Edit > Paste on the root adds a clone of it
        helper.copyNode();
        click(helper, camera, root);
        helper.pasteNode();
        assertEquals(3, root.getChildren().size);

        // the pasted copy moves to the front
        click(helper, camera, root.getChildren().get(2));
        helper.moveNodeLeft();
        helper.moveNodeLeft();
        assertNotSame(and, root.getChildren().first());
        assertSame(and, root.getChildren().get(1));

        FileHandle file = new FileHandle(new File(tmp, "prototype/ai/testBehaviour.json"));
        helper.saveAsFile(file);
        assertTrue(file.exists());
        assertEquals(file.path(), BTreeEditor.configuration.recentBehaviourFiles.first());
        assertTrue(helper.saveFile());

        Node read = new BTreeEditorHelper(font, new OrthographicCamera()).loadPrefabFromFile(file);
        assertTrue(read instanceof Behaviour, String.valueOf(read));
        Behaviour readRoot = (Behaviour) read;
        assertEquals("Empty Behaviour", readRoot.getName());
        assertEquals(3, readRoot.getChildren().size);
        assertTrue(readRoot.getChildren().get(0) instanceof AndNode);
        assertTrue(readRoot.getChildren().get(1) instanceof AndNode);
        assertTrue(readRoot.getChildren().get(2) instanceof SuccessNode);
        for (int i = 0; i < 2; i++) {
            AndNode readAnd = (AndNode) readRoot.getChildren().get(i);
            assertEquals(2, readAnd.getChildren().size);
            assertTrue(readAnd.getChildren().get(0) instanceof NotNode);
            assertTrue(((NotNode) readAnd.getChildren().get(0)).getChildNode() instanceof SuccessNode);
            assertTrue(readAnd.getChildren().get(1) instanceof SuccessNode);
        }
    }

    @Test
    void cutAndPasteKeepTheTree() {
        BTreeEditorHelper helper = new BTreeEditorHelper(font, camera);
        helper.resize(WIDTH, HEIGHT);
        helper.newEmptyFile();
        Behaviour root = (Behaviour) helper.getCurrentBehaviourTree();
        AndNode and = new AndNode();
        helper.insertNode(and);
        click(helper, camera, and);
        SuccessNode first = new SuccessNode(), second = new SuccessNode();
        helper.insertNode(first);
        helper.insertNode(second);

        // Edit > Cut on the root, then Edit > Paste on its AND child: the root stays where it is
        click(helper, camera, root);
        helper.cutNode();
        click(helper, camera, and);
        helper.pasteNode();
        assertEquals(2, and.getChildren().size);

        // a cut node pasted on a leaf stays on the clipboard until a node takes it
        click(helper, camera, first);
        helper.cutNode();
        click(helper, camera, second);
        helper.pasteNode();
        click(helper, camera, root);
        helper.pasteNode();
        assertSame(first, root.getChildren().peek());
    }
}
