/*
 * Builds the stencil editor's scene2d and VisUI layout: a menu bar, a button bar, and a split pane
 * holding a sidebar and a canvas area with a status label. The sidebar stacks tabbed brush and
 * stencil browsers above a slot-group list, and selections in the browsers are routed to
 * StencilEditor.helper. The stage is added to StencilEditor.multiplexer; update advances actors
 * and refreshes the status text, and render draws. Construction reads StencilEditor.currentStencil
 * and StencilEditor.helper, so both must be set first.
 */
package com.alrovel.pulp.editor.stencil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.util.value.PrefHeightIfVisibleValue;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPane;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPaneAdapter;
import com.alrovel.pulp.editor.stencil.modes.SlotsAddMode;
import com.alrovel.pulp.editor.stencil.modes.SlotsEditMode;
import com.alrovel.pulp.editor.stencil.modes.StencilEditorModes;
import com.alrovel.pulp.editor.stencil.ui.BrushesBrowser;
import com.alrovel.pulp.editor.stencil.ui.SlotGroupBrowser;
import com.alrovel.pulp.editor.stencil.ui.SlotGroupButtonBar;
import com.alrovel.pulp.editor.stencil.ui.StencilBrowser;
import com.alrovel.pulp.editor.stencil.ui.StencilEditorButtonMenuBar;
import com.alrovel.pulp.editor.stencil.ui.StencilEditorMenuBar;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.tow.editor.Editor;

public class StencilEditorUI implements Disposable{
    private Stage stage;
    private VisTable canvas;
    private TabbedPane tabs;


    private VisTable sidebarTable;
    private VisTable slotGroupsTable;

    private StencilEditorButtonMenuBar menuButtonBar;
    private StencilEditorMenuBar      menuBar;

    private VisLabel statusLabel;

    private BrushesBrowserTab brushesTab;
    private StencilBrowserTab stencilTab;
    private SlotGroupBrowser  slotGroupBrowser;



    public StencilEditorUI(SpriteBatch batch){
        ScreenViewport viewport = new ScreenViewport();
        // With uiScaling 2 this gives 0.5 units per pixel, so a 100-unit widget spans 200 screen
        // pixels.
        viewport.setUnitsPerPixel(1f / Editor.userConfiguration.uiScaling);
        // true centres the camera so the stage origin sits at the window's bottom-left.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        stage = new Stage(viewport, batch);
        // Adding the stage lets the widgets receive input alongside the edit-mode processors.
        StencilEditor.multiplexer.addProcessor(stage);
        Table table = new Table();
        table.setFillParent(true);
        stage.addActor(table);

        // Paths are built before the browser tabs are created in createSideBar.
        BrushesBrowser.buildBrushesPaths();
        StencilBrowser.buildStencilsPaths();



        canvas = new VisTable();
        canvas.setTouchable(Touchable.enabled);
        canvas.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stopping the event without marking it handled keeps it from bubbling to parent
                // actors, yet the Stage reports the touch as unhandled, so the multiplexer still
                // passes it on to later processors such as the active mode.
                event.stop();
                return false;
            }
        });
        // This empty growing cell pushes the status label into the bottom-right corner.
        canvas.add().expand().fill();
        canvas.row();


        // The placeholder is overwritten on the first update through updateStatusLabel.
        statusLabel = new VisLabel("Test Label");
        canvas.add(statusLabel).bottom().right().align(Align.right).pad(3);


        menuBar = new StencilEditorMenuBar();
        table.add(menuBar.getTable()).fillX().expandX().row();
        menuButtonBar = new StencilEditorButtonMenuBar();
        table.add(menuButtonBar).expandX().fillX().row();

        Table sidebar = createSideBar();
        sidebar.setBackground("select-box-list-bg");


        VisSplitPane splitPane = new VisSplitPane(sidebar, canvas, false);
        // The sidebar starts at 28% of the width.
        splitPane.setSplitAmount(0.28f);
        table.add(splitPane).fill().expand().row();


        //switch to the first tab, then to the brushes tab
        tabs.switchTab(0);
        // Index 0 is the stencil tab, because it was added first.
        tabs.switchTab(brushesTab); //brushes browser as the default tab
    }







    private VisTable createSideBar(){
        sidebarTable = new VisTable();
        sidebarTable.top().left();

        tabs = new TabbedPane();



        //holds the content
        VisTable container = new VisTable();
        container.top().left();

        brushesTab = new BrushesBrowserTab();
        stencilTab = new StencilBrowserTab();

        // Insertion order sets the tab indices used by switchTab(0) in the constructor.
        tabs.add(stencilTab);
        tabs.add(brushesTab);



        tabs.addListener(new TabbedPaneAdapter(){
            @Override
            public void switchedTab(Tab tab) {
                // A null tab leaves the previously shown content in place.
                if(tab == null)
                    return;
                Table contentTable = tab.getContentTable();
                // Clearing first means only one tab's content sits in the container at a time.
                container.clearChildren();
                container.add(contentTable).expand().fill(); //add the resources table
            }
        });






        //holds the browsing tabs | contents
        VisTable resourceView = new VisTable();
        resourceView.top().left();
        resourceView.setBackground("select-box-list-bg");
        // The tab strip's minimum height follows its preferred height only while it is visible.
        resourceView.add(tabs.getTable()).minHeight(new PrefHeightIfVisibleValue()).growX().row();
        resourceView.add(container).grow();





        //slot groups
        slotGroupsTable = new VisTable();
        slotGroupsTable.setBackground("select-box-list-bg");
        slotGroupsTable.top().left();
        slotGroupsTable.add(new SlotGroupButtonBar()).expandX().fillX();
        slotGroupsTable.row();

        // The browser fills slotGroupsTable below the button bar from the current stencil's group
        // array.
        slotGroupBrowser = new SlotGroupBrowser(slotGroupsTable, StencilEditor.currentStencil.getSlotGroupManager().getSlotGroups());


        // true makes this split vertical, with resources above and slot groups below.
        VisSplitPane splitPane = new VisSplitPane(resourceView, slotGroupsTable, true);
        sidebarTable.add(splitPane).fill().expand();




        brushesTab.getBrushesBrowser().onSelectBrush(StencilEditor.helper::onBrushSelected);
        stencilTab.getStencilBrowser().onSelectStencil(StencilEditor.helper::onStencilSelected);

        return sidebarTable;
    }
















    public void addWindow(VisWindow window){
        stage.addActor(window);
    }





    public void resetView(){
        // Rebinding is needed after currentStencil is replaced, since the browser would otherwise
        // show the old stencil's groups.
        slotGroupBrowser.setSlotGroupArray(StencilEditor.currentStencil.getSlotGroupManager().getSlotGroups());
    }





    public void resetBrowsers(){
        brushesTab.getBrushesBrowser().resetResourceView();
        stencilTab.getStencilBrowser().resetResourceView();
    }





    public void update(float dt){
        stage.act(dt);
        updateStatusLabel();
    }




    private void updateStatusLabel(){
        if(StencilEditorModes.current() instanceof SlotsAddMode){
            // The mode is identified with instanceof, and the instance is then fetched by its enum
            // key; a slot 16 wide and 8 high reads "16 x 8".
            SlotsAddMode m = (SlotsAddMode) StencilEditorModes.getInstance(StencilEditorModes.SlotsAdd);
            if(m.isDrawing()){
                statusLabel.setText(m.getSlotBounds().dims.x + " x " + m.getSlotBounds().dims.y);
            }else{
                statusLabel.setText("");
            }
        }else if(StencilEditorModes.current() instanceof SlotsEditMode){
            SlotsEditMode m = (SlotsEditMode) StencilEditorModes.getInstance(StencilEditorModes.SlotsEdit);
            Slot slot = m.getHoveredSlot();
            if(slot != null){
                statusLabel.setText(slot.bounds.dims.x + " x " + slot.bounds.dims.y);
            }else{
                statusLabel.setText("");
            }
        }else{
            statusLabel.setText("");
        }
    }



    public void render(){
        stage.draw();
    }


    @Override
    public void dispose(){
        stage.dispose();
        brushesTab.brushesBrowser.dispose();
    }




    public void resizeUI(int width, int height){
        // true recentres the camera after a resize, as in the constructor.
        stage.getViewport().update(width, height, true);
    }




    public Stage getStage() { return stage; }




    public void refreshSlotBrowser(){
        slotGroupBrowser.setSlotGroupArray(StencilEditor.currentStencil.getSlotGroupManager().getSlotGroups());
    }








    /**
     * super(false, false) makes the tab neither savable nor closeable by the user.
     */
    public static class BrushesBrowserTab extends Tab{

        private BrushesBrowser brushesBrowser;
        private VisTable content = new VisTable();

        public BrushesBrowserTab() {
            super(false, false);
            content.top().left();
            // The browser fills the content table that getContentTable hands to the tab container.
            brushesBrowser = new BrushesBrowser(content);
        }


        public BrushesBrowser getBrushesBrowser() { return brushesBrowser; }

        @Override
        public String getTabTitle() {
            return "Brushes";
        }

        @Override
        public Table getContentTable() {
            return content;
        }
    }



    public static class StencilBrowserTab extends Tab{

        private StencilBrowser stencilBrowser;
        private VisTable content = new VisTable();

        public StencilBrowserTab() {
            super(false, false);
            content.top().left();
            stencilBrowser = new StencilBrowser(content);
        }


        public StencilBrowser getStencilBrowser() { return stencilBrowser; }

        @Override
        public String getTabTitle() {
            return "Stencils";
        }

        @Override
        public Table getContentTable() {
            return content;
        }
    }


}
