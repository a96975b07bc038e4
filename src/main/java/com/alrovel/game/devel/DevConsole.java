/*
 * Implements the console as a scene2d window: a read-only text area shows a ring buffer of the
 * last 100 output lines, and a text field below takes commands, keeps a 25-entry history browsed
 * with UP and DOWN, completes the command word on TAB and passes each entered line to
 * ConsoleCommands. Output may come from any thread: println formats it, echoes it to standard
 * output and either stores it at once or, off the constructing thread, queues it until the text
 * field's next act. Storing a line only marks the view dirty; the text area's act rebuilds the
 * text once per change.
 */
package com.alrovel.game.devel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextArea;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.GameRuntimeException;
import com.alrovel.game.devel.commands.ConsoleCommand;
import com.alrovel.game.devel.commands.ConsoleCommands;
import com.alrovel.game.system.StringFormat;
import com.alrovel.game.system.Threads;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * In game scene2d based console.
 */
public class DevConsole implements Console {

    /**
     * Capacity of the output ring; refresh also pads with blank lines up to this count.
     */
    private static final int MAX_LINES = 100;
    /**
     * Longer output is split into pieces of at most this many characters.
     */
    private static final int MAX_CHARS_PER_LINE = 100;
    /**
     * Capacity of the command history ring.
     */
    private static final int MAX_HISTORY = 25;

    private VisWindow window;
    private VisTextArea textArea;
    private VisTextField textField;
    private VisScrollPane scrollPane;

    /**
     * Output ring: once it is full, slot currLine holds the newest line and slot currLine + 1 the
     * oldest.
     */
    private Array<String> lines = new Array<>(MAX_LINES);
    private int currLine = -1; // first line is 0, so initialize -1
    /**
     * Set whenever a line is stored; refresh returns at once while it is false.
     */
    private boolean needsRefresh = true;

    /**
     * History ring on the same scheme: currHistory is the newest slot, markHistory the entry shown
     * while browsing, or -1 when not browsing.
     */
    private Array<String> history = new Array<>(MAX_HISTORY);
    private int currHistory = -1;
    private int markHistory = -1;

    /**
     * Reused by refresh to assemble the whole text area contents.
     */
    private com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
    /**
     * Shared formatting buffer, locked by println because output can arrive from several threads.
     */
    private StringFormat<ByteArrayOutputStream> stream;

    /**
     * Lines printed from other threads, guarded by its own monitor and drained on the console's
     * thread.
     */
    private final Array<String> threadCacheLines = new Array<String>();
    /**
     * Id of the thread that built the console; only that thread stores into lines directly.
     */
    private final long threadId;

    /**
     * Frame rate sampled after each draw and shown in the title during the following act.
     */
    private volatile int fps;
    private ConsoleCommands consoleCommands;

    public DevConsole(String fontName) {
        window = new VisWindow("...") {
            @Override
            public void act(float delta) {
                super.act(delta);
                getTitleLabel().setText("fps: " + fps);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                fps = Gdx.graphics.getFramesPerSecond();
            }
        };
        // Places the window against the top edge of the screen.
        window.setPosition(0, Gdx.graphics.getHeight() - 1);
        window.setSize(840, 480);
        // Starts fully transparent; show fades it in to 0.75 alpha.
        window.setColor(1, 1, 1, 0);
        window.addCloseButton();
        window.closeOnEscape();

        VisTable table = new VisTable();
        // The text area drops typed characters so it only displays output, and calls refresh every
        // frame to pick up new lines.
        textArea = new VisTextArea("") {
            @Override
            protected InputListener createInputListener() {
                return new TextAreaListener() {
                    @Override
                    public boolean keyTyped(InputEvent event, char character) {
                        // read-only: ignore typed characters
                        return false;
                    }
                };
            }

            @Override
            public void act(float delta) {
                super.act(delta);
                refresh();
            }
        };
        textArea.getStyle().font = VisUI.getSkin().getFont(fontName);
        textArea.setPrefRows(74);
        scrollPane = new VisScrollPane(table);
        scrollPane.setFlickScroll(false);
        scrollPane.setFadeScrollBars(false);

        table.add(textArea).expand().fill().row();
        window.add(scrollPane).spaceTop(8).fillX().expandX().row();
        textField = new VisTextField("Type '?' for help") {
            @Override
            protected InputListener createInputListener() {
                return new TextFieldClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                    }

                    @Override
                    public boolean keyUp(InputEvent event, int keycode) {
                        // Keys are handled only when the base listener consumed the key-up.
                        if (super.keyUp(event, keycode)) {
                            switch (keycode) {
                                case Input.Keys.ENTER:
                                    String text = textField.getText().trim();
                                    if (!text.isEmpty()) {
                                        // Echo, clear, record in history, then run, so command
                                        // output appears below the echoed line.
                                        DevConsole.this.println("> " + text);
                                        textField.setText("");
                                        addHistory(text);
                                        parseCommandLine(text);
                                    }
                                    break;
                                case Input.Keys.UP:
                                    // if not currently show history, show last one
                                    if (markHistory == -1) {
                                        markHistory = currHistory;
                                    } else if (markHistory != (currHistory + 1) % history.size) {
                                        // Step one entry older, wrapping from 0 to the end, but
                                        // stop at the oldest entry, the slot after currHistory;
                                        // with three entries and currHistory 2, repeated UP shows
                                        // 2, 1, 0 and then stays on 0.
                                        markHistory = (markHistory + history.size - 1) % history.size;
                                    }
                                    // With an empty history currHistory is -1, so the mark stays
                                    // -1 and the field is left unchanged.
                                    if (markHistory != -1) {
                                        textField.setText(history.get(markHistory));
                                        textField.setCursorPosition(textField.getText().length());
                                    }
                                    break;
                                case Input.Keys.DOWN:
                                    if (markHistory != -1) {
                                        // Step one entry newer; DOWN on the newest entry clears
                                        // the field and ends browsing.
                                        if (markHistory != currHistory) {
                                            markHistory = (markHistory + 1) % history.size;
                                        } else {
                                            textField.setText("");
                                            markHistory = -1;
                                        }
                                    }

                                    if (markHistory != -1) {
                                        textField.setText(history.get(markHistory));
                                        textField.setCursorPosition(textField.getText().length());
                                    }

                                    break;
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean keyTyped(InputEvent event, char character) {
                        // TAB triggers command completion instead of being inserted.
                        if (character == '\t') {
                            performTabCompletion();
                            return true;
                        } else {
                            return super.keyTyped(event, character);
                        }
                    }
                };
            }

            @Override
            public void act(float delta) {
                super.act(delta);
                // flush lines queued by other threads
                synchronized (threadCacheLines) {
                    for (String line : threadCacheLines)
                        println(line);
                    threadCacheLines.clear();
                }
            }
        };
        window.add(textField).spaceTop(4).fillX().expandX().row();
        // Each toString decodes the buffered bytes as UTF-8 and empties the buffer, so every
        // format call returns only its own text.
        stream = new StringFormat<ByteArrayOutputStream>(new ByteArrayOutputStream()) {
            @Override
            public String toString() {
                try {
                    String result = outputStream.toString("UTF-8");
                    outputStream.reset();
                    return result;
                } catch (UnsupportedEncodingException e) {
                    throw new GameRuntimeException();
                }
            }
        };
        // Fills the text area with blank lines before any output exists.
        refresh();
        // The building thread becomes the one allowed to write lines directly.
        threadId = Threads.currentThreadId();

        consoleCommands = new ConsoleCommands();
    }

    /**
     * Adds the window only when it is on no stage, fades it in and selects the field text so
     * typing replaces it.
     */
    public void show(Stage stage) {
        if (window.getStage() == null) {
            stage.addActor(window);
            window.addAction(Actions.alpha(0.75f, VisWindow.FADE_TIME));
            textField.focusField();
            textField.selectAll();
        }
    }

    private void refresh() {
        if (!needsRefresh)
            return;

        builder.setLength(0);

        // first fill rest of lines so it renders properly
        for (int i = lines.size; i < MAX_LINES; i++)
            builder.append("\n");

        // render in the order added, oldest first: from currLine+1 around to currLine.
        for (int i = currLine + 1; i < Math.min(lines.size, MAX_LINES); i++)
            builder.append(lines.get(i)).append("\n");
        // After 105 lines currLine is 4, so slots 5 to 99 print first and 0 to 4 last; before the
        // ring fills, the first loop is empty because currLine + 1 equals lines.size.
        for (int i = 0; i <= currLine; i++)
            builder.append(lines.get(i)).append("\n");
        textArea.setText(builder.toString());
        // Cursor and scroll move to the end so the newest line stays visible.
        textArea.setCursorPosition(builder.length());
        scrollPane.setScrollPercentY(1.0f);

        needsRefresh = false;
    }

    @Override
    public void println(String format, Object... arguments) {
        // Formats under the stream lock, always echoes to standard output, then stores the text
        // now on the console thread or queues it for the text field's next act.
        String text;
        synchronized (stream) {
            text = stream.format(format, arguments).toString();
        }

        System.out.println("[console] " + text);

        if (Threads.currentThreadId() == threadId)
            println(text);
        else
            synchronized (threadCacheLines) {
                threadCacheLines.add(text);
            }
    }

    private void println(String text) {
        // Line breaks are removed so each stored entry is one visual row.
        text = text.trim().replaceAll("[\\r\\n]", "");
        final int len = text.length();
        // Long text is split recursively: 250 characters become entries of 100, 100 and 50.
        if (len > MAX_CHARS_PER_LINE) {
            println(text.substring(0, MAX_CHARS_PER_LINE));
            println(text.substring(MAX_CHARS_PER_LINE, len));
        } else {
            // Advance the ring index, wrapping 99 to 0; slots are appended while the ring grows
            // and overwritten once it is full.
            currLine = (currLine + 1) % MAX_LINES;
            if (lines.size <= currLine)
                lines.add(text);
            else
                lines.set(currLine, text);

            needsRefresh = true;
        }
    }

    void addHistory(String text) {
        // Same ring scheme as the output lines; any new entry ends history browsing.
        currHistory = (currHistory + 1) % MAX_HISTORY;
        markHistory = -1; // wipe out mark
        if (history.size <= currHistory)
            history.add(text);
        else
            history.set(currHistory, text);
    }

    void performTabCompletion() {
        // An empty field splits into one empty word, which still goes to completion; with
        // arguments already typed nothing happens.
        String[] words = textField.getText().trim().split("\\s");
        if (words.length == 1) {
            // these should be the actual command being typed in (partially or completely)
            String cmd = consoleCommands.performTabCompletion(words[0]);
            // On a match the field becomes the completed command plus a space, with the cursor at
            // the end.
            if (cmd != null) {
                textField.setText(cmd + " ");
                textField.setCursorPosition(cmd.length() + 1);
            }
        }
    }

    void parseCommandLine(String text) {
        // Splits on single whitespace characters, so "give  5" yields "give", "" and "5"; the
        // first word names the command and the rest are its arguments.
        String[] arguments = text.trim().split("\\s");
        if (arguments.length > 0) {
            consoleCommands.execute(this, arguments[0], Arrays.copyOfRange(arguments, 1, arguments.length));
        }
    }

    /**
     * Adds a command to the set used for both execution and tab completion.
     */
    public void registerCommand(ConsoleCommand command) {
        consoleCommands.register(command);
    }
}
