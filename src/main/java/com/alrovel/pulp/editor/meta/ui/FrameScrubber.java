/*
 * Frame navigation bar. It holds a zero-based frameIndex and a frame count, shows them one-based
 * in a label, and offers first, previous, next and last buttons. Every button goes through
 * setFrameIndex with fireEvent true, which updates the label and then calls each registered
 * Consumer in order. Code that sets the index itself can pass false to move the display without
 * notifying those consumers.
 */
package com.alrovel.pulp.editor.meta.ui;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.alrovel.pulp.editor.meta.MetaDataEditor;

public class FrameScrubber extends VisTable {

    /**
     * Zero-based; valid values run from 0 to frameNumber - 1.
     */
    private int frameIndex;
    /**
     * Starts at 1, so a new scrubber reads "Frame: 1/1".
     */
    private int frameNumber = 1;
    private VisLabel frameLabel;
    /**
     * Plain callbacks kept apart from scene2d event listeners; addListener(Consumer) only appends
     * here.
     */
    private Array<Consumer<FrameScrubber>> listeners = new Array<>();

    public FrameScrubber() {
        setupScrubber();
    }

    private void setupScrubber() {
        // Start Button
        VisTextButton start = new VisTextButton("|<");
        start.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setFrameIndex(0, true);
            }
        });
        // End Button
        VisTextButton end = new VisTextButton(">|");
        end.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setFrameIndex(frameNumber - 1, true);
            }
        });
        // Next Button
        VisTextButton next = new VisTextButton(">");
        next.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Wraps forward: with frameNumber 4 and frameIndex 3, 4 > 3 holds, so the index
                // goes back to 0.
                if( frameIndex + 1 > frameNumber -1) {
                    setFrameIndex(0, true);
                } else {
                    setFrameIndex(frameIndex + 1, true);
                }
            }
        });
        // Previous Button
        VisTextButton previous = new VisTextButton("<");
        previous.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Wraps backward: at index 0 with frameNumber 4, the index jumps to 3.
                if( frameIndex - 1 < 0) {
                    setFrameIndex(frameNumber - 1, true);
                } else {
                    setFrameIndex(frameIndex - 1, true);
                }
            }
        });
        // Frame Label
        frameLabel = new VisLabel("Frame: " + (frameIndex + 1) + "/" + frameNumber);
        add(frameLabel).padRight(10);

        add(start).width(25).height(25);
        add(previous).width(25).height(25);
        add(next).width(25).height(25);
        add(end).width(25).height(25);

        setBackground(MetaDataEditor.uiStyles.genericWhiteRect);
        setColor(new Color(0.2f,0.2f,0.2f,1f));
        pad(5);
    }

    /**
     * Only stores the count; the label and frameIndex are not touched until the next setFrameIndex
     * call.
     */
    public void setFrameNumber(int newFrameNumber) {
        frameNumber = newFrameNumber;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * No range check is done, so callers must pass an index inside 0 to frameNumber - 1. The label
     * shows index + 1, so index 2 of 5 reads "Frame: 3/5".
     */
    public void setFrameIndex(int frameIndex, boolean fireEvent) {
        this.frameIndex = frameIndex;
        frameLabel.setText("Frame: " + (this.frameIndex + 1) + "/" + frameNumber);
        if( fireEvent) Iterables.forEach(listeners, listener -> listener.accept(this));
    }

    public void addListener(Consumer<FrameScrubber> listener) {
        listeners.add(listener);
    }
}
