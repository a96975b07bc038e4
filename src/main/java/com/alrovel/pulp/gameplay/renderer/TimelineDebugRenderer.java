/*
 * Draws a debug view of the simulation timeline over the whole screen: a dark pane, a second-scale
 * ruler, a bar for each command in the current queue, and cursors for the viewed and simulated
 * time. Three orthographic cameras split the work. The viewport camera holds screen-fixed items,
 * the timeline camera scrolls horizontally with the view timestamp, and the command camera follows
 * it horizontally while also scrolling vertically. Time maps to x as seconds × pixelPerSecond +
 * borderX. Commands are stacked downward by the shared commandOffsetY, which renderCommand and
 * renderContainer advance row by row as they recurse through containers.
 */
package com.alrovel.pulp.gameplay.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.CommandList;
import com.alrovel.pulp.gameplay.CommandQueue;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandContainer;
import com.alrovel.pulp.gameplay.utils.TimeLineDebugHelper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

public class TimelineDebugRenderer
{
    private NinePatch                      filledRect;
    private NinePatch                      lineRect;
    private OrthographicCamera             commandCamera;
    private OrthographicCamera             viewportCamera;
    private OrthographicCamera             timelineCamera;
    private ShapeRenderer                  shapeRenderer;
    private SpriteBatch                    batch;
    /**
     * Holds the y of the next command row relative to borderY. It starts at 0 for each top-level
     * command and drops by commandAdvance for each row drawn.
     */
    private int                            commandOffsetY = 0;

    private BitmapFont bitmapFont;

    private TimelineDebugRendererSettings settings;

    public TimelineDebugRenderer(ShapeRenderer renderer, SpriteBatch batch)
    {
        this.settings = new TimelineDebugRendererSettings();

        this.shapeRenderer = renderer;
        this.batch = batch;

        int viewportWidth = Gdx.graphics.getWidth();
        int viewportHeight = Gdx.graphics.getHeight();

        this.viewportCamera = new OrthographicCamera(viewportWidth, viewportHeight);
        this.viewportCamera.position.set(viewportWidth / 2.0f, viewportHeight / 2.0f, 0);
        this.viewportCamera.update();

        this.commandCamera = new OrthographicCamera(viewportWidth, viewportHeight);
        // This initial y puts the camera's top edge at commandBorderY. renderSimulationDebugging
        // calls updateCameras first, which replaces it.
        this.commandCamera.position.set(viewportWidth / 2.0f, viewportHeight / 2.0f - viewportHeight + this.settings.commandBorderY, 0);
        this.commandCamera.update();

        this.timelineCamera = new OrthographicCamera(viewportWidth, viewportHeight);
        this.timelineCamera.position.set(viewportWidth / 2.0f, viewportHeight / 2.0f, 0);
        this.timelineCamera.update();

        this.filledRect = Graphics.assets.uiSkin.getPatch("filledRect");
        this.lineRect = Graphics.assets.uiSkin.getPatch("lineRect");

        this.bitmapFont = new BitmapFont(PathResolver.resolveFile("base/ui/arial11.fnt"), Graphics.assets.uiSkin.getRegion("arial11"), false);
    }

    public void renderSimulationDebugging(TimeLineDebugHelper debugInfo)
    {
        // The cameras must be updated before any projection matrix is read below.
        updateCameras(debugInfo);

        batch.setProjectionMatrix(this.viewportCamera.combined);
        batch.begin();
        renderFilledRect(this.settings.debugPaneColor, 0, 0, this.viewportCamera.viewportWidth, this.viewportCamera.viewportHeight);
        batch.end();

        CommandQueue currentQueue = debugInfo.getTimeLine().getCommandQueue();

        if (currentQueue != null)
        {
            batch.begin();
            batch.setProjectionMatrix(this.commandCamera.combined);
            renderCommandQueue(currentQueue, debugInfo);
            batch.end();
        }

        batch.begin();
        batch.setProjectionMatrix(this.timelineCamera.combined);

        // With the camera at viewportWidth / 2 + viewTimestamp × pps, this works out to
        // viewTimestamp × pps − borderX, the left edge of the view in timeline pixels. With pps
        // 50, timestamp 3, borderX 10 and width 800, the range is 140 to 940.
        float startX = this.timelineCamera.position.x - this.timelineCamera.viewportWidth / 2.0f - this.settings.borderX;
        float endX = startX + this.timelineCamera.viewportWidth;

        renderFilledRect(Color.WHITE, this.settings.borderX, this.settings.borderY, endX, this.settings.timelineThickness);
        renderFilledRect(Color.GREEN, this.settings.borderX, this.settings.borderY, 2, this.settings.largeUnitHeight * 2);

        // One tick per second. x holds its pixel position, s the second it marks, and y counts
        // ticks since the last long one.
        float x = debugInfo.pixelPerSecond;
        float y = 1;
        float s = 1;

        while (x < endX)
        {
            // Ticks left of the view are skipped but still counted in y, so long ticks stay on
            // multiples of largeUnitCount seconds.
            if (x < startX)
            {
                if (y >= this.settings.largeUnitCount)
                {
                    y = 0;
                }
            }
            else
            {
                // When y reaches largeUnitCount (10), the tick is drawn long and y restarts at 0,
                // so seconds 10, 20 and so on get long ticks.
                if (y >= this.settings.largeUnitCount)
                {
                    y = 0;
                    renderFilledRect(Color.WHITE, x + this.settings.borderX, this.settings.borderY, 2, this.settings.largeUnitHeight);
                }
                else
                {
                    renderFilledRect(Color.WHITE, x + this.settings.borderX, this.settings.borderY, 2, this.settings.smallUnitHeight);
                }

                // Labels thin out as the scale shrinks. Below 40 px/s only every 10th second is
                // labelled, below 80 every 5th (10 / 2), and otherwise every second.
                // Float.toString gives labels such as "10.0s".
                if (debugInfo.pixelPerSecond < 40)
                {
                    if (s % this.settings.largeUnitCount == 0)
                    {
                        bitmapFont.setColor(Color.WHITE);
                        bitmapFont.draw(batch, Float.toString(s) + "s", x + this.settings.borderX, this.settings.borderY - 10);
                    }
                }
                else if (debugInfo.pixelPerSecond < 80)
                {
                    if (s % (this.settings.largeUnitCount / 2) == 0)
                    {
                        bitmapFont.setColor(Color.WHITE);
                        bitmapFont.draw(batch, Float.toString(s) + "s", x + this.settings.borderX, this.settings.borderY - 10);
                    }
                }
                else
                {
                    bitmapFont.setColor(Color.WHITE);
                    bitmapFont.draw(batch, Float.toString(s) + "s", x + this.settings.borderX, this.settings.borderY - 10);
                }
            }

            x += debugInfo.pixelPerSecond;
            y++;
            s++;
        }

        // Simulation time converted to timeline pixels, used for the red cursor and its label.
        float simulationOffset = debugInfo.getTimeLine().getSimulationTime() * debugInfo.pixelPerSecond;

        //render current virtual timestamp pointer
        renderFilledRect(this.settings.timelineCursorColor,
                         debugInfo.cursorTimestamp * debugInfo.pixelPerSecond + this.settings.borderX,
                         this.settings.borderY, 2, this.timelineCamera.viewportHeight);

        //render current timeline timestamp pointer
        renderFilledRect(Color.RED, simulationOffset + this.settings.borderX, this.settings.borderY,
                         2, this.timelineCamera.viewportHeight);

        bitmapFont.setColor(Color.RED);
        bitmapFont.draw(batch, Float.toString(debugInfo.getTimeLine().getSimulationTime()) + "s",
                        simulationOffset + this.settings.borderX + 5, this.timelineCamera.viewportHeight - 6);

        batch.end();

        batch.begin();

        batch.setProjectionMatrix(this.viewportCamera.combined);

        bitmapFont.setColor(Color.WHITE);
        // The queue's name, or "NULL" when there is none, is written at the top-left of the screen
        // in screen-fixed coordinates.
        bitmapFont.draw(batch, currentQueue == null ? "NULL" : currentQueue.toString().toUpperCase(),
                        8, this.viewportCamera.viewportHeight - 8);

        batch.end();
    }

    private void updateCameras(TimeLineDebugHelper debugInfo)
    {
        // Scrolls the timeline so viewTimestamp seconds sit at the left edge of the view.
        this.timelineCamera.position.x = this.timelineCamera.viewportWidth / 2.0f + debugInfo.viewTimestamp * debugInfo.pixelPerSecond;
        this.timelineCamera.update();

        this.commandCamera.position.x = this.timelineCamera.position.x;
        // Centring the camera at −h/2 + viewVerticalPosition puts its top edge exactly at world y
        // = viewVerticalPosition.
        float cameraTopOffset = (this.commandCamera.viewportHeight / 2.0f - this.commandCamera.viewportHeight);
        this.commandCamera.position.y = cameraTopOffset + debugInfo.viewVerticalPosition;
        this.commandCamera.update();
    }

    private void renderCommandQueue(CommandQueue commandQueue, TimeLineDebugHelper debugInfo)
    {
        if (commandQueue == null) return;

        CommandList list = commandQueue.getTimelineCommands();

        for (int i = 0; i < list.size; i++)
        {
            Command command = list.get(i);

            // skip commands that have not been started yet
            if (command.isUntouched() && command.getExecutionTime() == 0)
            {
                continue;
            }

            // Each top-level command starts again at the first row, so top-level commands share
            // rows rather than stacking below one another.
            commandOffsetY = 0;

            if (command instanceof CommandContainer)
            {
                renderContainer(command, debugInfo, 0);
            }
            else
            {
                renderCommand(command, debugInfo, 0);
            }
        }
    }

    /**
     * Draws one command as a row. The outline spans its full duration, the fill spans the time
     * executed so far, and the label sits 7 px past its end. Commands that begin after the current
     * simulation time are drawn at half alpha.
     */
    private void renderCommand(Command command, TimeLineDebugHelper debugInfo, int depth)
    {
        boolean inFuture = command.getExecutionBegin() > debugInfo.getTimeLine().getSimulationTime();
        // This is the shared Color held in settings, so the alpha written below stays on it for
        // later uses at the same depth. Only five depth colours exist, so depth must stay below 5.
        Color color = this.settings.depthColors.get(depth);

        if (inFuture)
        {
            color.a = 0.5f;
        }
        else
        {
            color.a = 1.0f;
        }

        bitmapFont.setColor(color);
        bitmapFont.draw(batch, command.toString() + (this.renderTimeStamps ? "(" + command.getExecutionBegin() + ")" : ""),
                        this.settings.borderX + command.getExecutionEnd() * debugInfo.pixelPerSecond + 7,
                        this.settings.borderY + commandOffsetY + 13);

        renderLineRect(color, this.settings.borderX + command.getExecutionBegin() * debugInfo.pixelPerSecond,
                       this.settings.borderY + commandOffsetY,
                       command.getDuration() * debugInfo.pixelPerSecond, this.settings.commandDefaultHeight);

        renderFilledRect(color, this.settings.borderX + command.getExecutionBegin() * debugInfo.pixelPerSecond,
                         this.settings.borderY + commandOffsetY,
                         command.getExecutionTime() * debugInfo.pixelPerSecond, this.settings.commandDefaultHeight);

        commandOffsetY -= this.settings.commandAdvance;
    }

    /**
     * Reserves one row for the container's own label, draws its children below it, then frames all
     * their rows. Nested containers go one depth deeper, while leaf children use the container's
     * depth colour.
     */
    private void renderContainer(Command command, TimeLineDebugHelper debugInfo, int depth)
    {
        CommandList commands = ((CommandContainer) command).getChildren();

        int preLoopY = commandOffsetY;
        commandOffsetY -= this.settings.commandAdvance;

        for (int i = 0; i < commands.size; i++)
        {
            Command subCommand = commands.get(i);

            if (subCommand instanceof CommandContainer)
            {
                renderContainer(subCommand, debugInfo, depth + 1);
            }
            else
            {
                renderCommand(subCommand, debugInfo, depth);
            }
        }

        // the frame spans all rows drawn for the children
        int height = Math.abs(commandOffsetY - preLoopY) - this.settings.commandAdvance;

        boolean inFuture = command.getExecutionBegin() > debugInfo.getTimeLine().getSimulationTime();
        Color color = this.settings.depthColors.get(depth);

        if (inFuture)
        {
            color.a = 0.5f;
        }
        else
        {
            color.a = 1.0f;
        }

        bitmapFont.setColor(color);
        bitmapFont.draw(batch, command.toString() + (this.renderTimeStamps ? "(" + command.getExecutionBegin() + ")" : ""),
                        this.settings.borderX + command.getExecutionBegin() * debugInfo.pixelPerSecond + 3,
                        this.settings.borderY + preLoopY + 15);

        // The frame runs from 1 px left of the begin time to 3 px past the end time, from the
        // bottom of the last child row up to preLoopY.
        renderLineRect(color,
                       this.settings.borderX + command.getExecutionBegin() * debugInfo.pixelPerSecond - 1,
                       this.settings.borderY + preLoopY - height,
                       (command.getExecutionEnd() - command.getExecutionBegin()) * debugInfo.pixelPerSecond + 4, height);
    }

    /**
     * A nine-patch stretched to any size, drawn with the already-begun batch. Callers must be
     * inside begin/end.
     */
    private void renderFilledRect(Color color, float x, float y, float width, float height)
    {
        this.filledRect.setColor(color);
        this.filledRect.draw(batch, x, y, width, height);
    }

    private void renderLineRect(Color color, float x, float y, float width, float height)
    {
        this.lineRect.setColor(color);
        this.lineRect.draw(batch, x, y, width, height);
    }

    public static class TimelineDebugRendererSettings
    {
        public int   borderX                   = 10;
        public int   borderY                   = 35;
        public int   commandBorderY            = 45;
        public int   smallUnitHeight           = 5;
        public int   largeUnitHeight           = 10;
        public int   largeUnitCount            = 10;
        public int   timelineThickness         = 2;
        public int   commandDefaultHeight      = 20;
        public int   commandMargin             = 6;
        /**
         * Computed once when the settings object is created. Changing commandDefaultHeight or
         * commandMargin afterwards does not update it.
         */
        public int   commandAdvance            = commandDefaultHeight + commandMargin;

        public Color debugPaneColor      = new Color(0.2f, 0.2f, 0.2f, 0.8f);
        public Color timelineCursorColor = new Color(0.3f, 0.3f, 0.3f, 0.5f);
        public Array<Color> depthColors = new Array<>();

        public TimelineDebugRendererSettings()
        {
            // One colour per nesting depth, from index 0 for top-level commands to index 4, the
            // deepest depth that can be drawn.
            this.depthColors.add(new Color(0.105882354f, 0.90588236f, 1, 1));
            this.depthColors.add(new Color(0.43137255f, 0.92156863f, 0.5137255f, 1));
            this.depthColors.add(new Color(0.89411765f, 1, 0.101960786f, 1));
            this.depthColors.add(new Color(0.9098039f, 0.6666667f, 0.078431375f, 1));
            this.depthColors.add(new Color(1, 0.34117648f, 0.078431375f, 1));

        }
    }

    /**
     * When true, each command label is followed by its execution begin time in parentheses.
     */
    public boolean renderTimeStamps = false;
}
