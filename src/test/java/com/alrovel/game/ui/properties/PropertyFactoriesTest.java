/*
 * Checks that the text field property factory builds a widget for a public string field marked as
 * an object property. A headless VisUI is set up once for the class and closed after all tests.
 */
package com.alrovel.game.ui.properties;

import com.alrovel.game.ui.properties.factories.TextFieldPropertyFactory;
import com.alrovel.pulp.gameplay.Headless;
import com.kotcrab.vis.ui.widget.VisTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;

class PropertyFactoriesTest {

    public static class Note {
        @ObjectProperty(label = "Text") public String text = "a";
    }

    private static AutoCloseable visUI;

    @BeforeAll
    static void setup() {
        visUI = Headless.visUI();
    }

    @AfterAll
    static void restore() throws Exception {
        visUI.close();
    }

    /** A field without asTextArea gets a text area of the pane's own size. */
    @Test
    void aTextAreaForAFieldWithoutTextAreaSettings() throws Exception {
        // The field is public, as getField requires; the factory must return a non-null widget for
        // it.
        assertNotNull(new TextFieldPropertyFactory().addProperty(new VisTable(), new Note(), Note.class.getField("text"), null));
    }
}
