/*
 * Base class for options pages laid out as rows of a Table. A subclass implements setupUI and
 * fills it through the header, dropdown, checkbox, slider and separator helpers. Each helper adds
 * a localized label, then uses negative left padding to pull its control back over the label's
 * right end. Every page shares one OptionsData, and apply and cancel forward to it. A dropdown
 * combines a text box, an arrow button and a popup list attached to the stage. A static field
 * tracks the open popup so that closing the page or opening another popup can dismiss it, and
 * hovering a control with tooltip data shows the page's shared tooltip.
 */
package com.alrovel.pulp.gameplay.ui.options;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.util.adapter.ArrayAdapter;
import com.kotcrab.vis.ui.widget.ListView;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

abstract class AbstractOptions extends Table {

    protected final OptionsData sharedData;
    protected final boolean isInGame;
    protected final Skin skin;
    protected final OptionsMenuTooltip tooltip;

    /**
     * skin and isInGame are assigned before setupUI so subclasses can use them there. The tooltip
     * field is still null during setupUI; the listeners built by tooltip(...) read it only on
     * hover, after construction.
     */
    AbstractOptions(OptionsData sharedData, boolean isInGame) {
        this.sharedData = sharedData;
        this.isInGame = isInGame;
        this.skin = Graphics.assets.uiSkin;
        // Row contents are aligned to the top-left of the page.
        left().top();
        setupUI(sharedData);
        tooltip = new OptionsMenuTooltip();
    }

    abstract void setupUI(OptionsData sharedData);

    void apply() {
        sharedData.apply();
    }

    void cancel() {
        sharedData.cancel();
    }

    /**
     * Closes the open dropdown popup, which lives on the stage rather than in this table, and
     * hides the tooltip.
     */
    void onClose() {
        SelectBoxListView.hide();
        tooltip.hide();
    }

    void header( String locaId ) {
        add(new SectionHeader(locaId, skin)).size(141, 21).left().padTop(2).padBottom(6).row();
    }

    void dropdown(String locaId, boolean enabled, final OptionsListProvider provider) {
        dropdown(locaId, enabled, provider, null);
    }

    void dropdown(String locaId, boolean enabled, final OptionsListProvider provider,
                  OptionsMenuTooltipData tooltipData) {
        // The label is 369 wide, and the select box is pulled 208 pixels left so it sits inside
        // the label's right end, with the arrow button pulled 50 more.
        add(new GridSlot(locaId, skin)).size(369, 26).left().padTop(4).padBottom(4);
        // A clicked entry first goes to the local hook and then to the provider. The popup is
        // closed by the selection-changed callback that GridSlotSelectBox registers, not here.
        SelectBoxListView listView = new SelectBoxListView(skin, provider, item -> {
            onDropDownClicked(item);
            provider.clicked(item);
        });
        GridSlotSelectBox selectBox = new GridSlotSelectBox(skin, listView, provider, enabled, tooltip(tooltipData));
        // The arrow button gets no tooltip listener, so only the text box shows the tooltip.
        GridSlotSelectButton selectBoxButton = new GridSlotSelectButton(skin, selectBox, listView, enabled, null);
        add(selectBox).size(127, 22).padLeft(-208);
        add(selectBoxButton).size(31, 22).padLeft(-50).row();
    }

    private void onDropDownClicked( OptionsListItem item ) {

    }

    void checkbox(String locaId, boolean checked, final Consumer<Boolean> listener) {
        checkbox(locaId, checked, listener, null);
    }

    void checkbox(String locaId, boolean checked, final Consumer<Boolean> listener,
                  OptionsMenuTooltipData tooltipData) {
        add( new GridSlot( locaId,skin ) ).size( 369, 26 ).left().padTop( 4 ).padBottom( 4 );
        add( new GridSlotCheckBox ( skin, checked, listener, tooltip(tooltipData) ) )
                .size( 27, 24 ).padLeft(-42).row();
    }

    void slider( String locaId, float value, final Consumer<Float> listener ) {
        add( new GridSlot( locaId, skin ) ).size( 369, 26 ).left().padTop( 4 ).padBottom( 4 );
        // The value label is built first because the slider reports changes to it, and it then
        // forwards them to the listener and refreshes its text.
        GridSlotSliderValue sliderValue = new GridSlotSliderValue( skin, value, listener);
        GridSlotSlider slider = new GridSlotSlider( skin, value, sliderValue );
        add( slider ).size( 125, 22 ).padLeft( -198 );
        add( sliderValue ).size( 31, 22 ).padLeft( -40 ).row();
    }

    void separator() {
    Drawable drawable = skin.getDrawable("options_grid_section_divider");
    add( new Image( drawable ) ).size( 377, 4 ).left().padTop( 2 ).padBottom( 2 ).row();
}

    /**
     * Returns false by default, meaning the key was not handled; pages override this to react to
     * keys.
     */
    boolean onCapturedKeyDown(int keycode) {
        return false;
    }

    boolean onCapturedKeyUp(int keycode) {
        return false;
    }

    /**
     * Null tooltip data gives a null listener, and addTooltipListener then attaches nothing.
     */
    private TooltipListener tooltip(OptionsMenuTooltipData tooltipData	) {
        if (tooltipData == null) {
            return null;
        }
        return new TooltipListener() {
            @Override
            public void showTooltip(Actor forActor) {
                tooltip.refresh(tooltipData);
                tooltip.show(forActor);
            }

            @Override
            public void hideTooltip() {
                tooltip.hide();
            }
        };
    }

    /**
     * Shows the tooltip when the pointer enters the actor and hides it when the pointer leaves.
     */
    private static void addTooltipListener(Actor actor, TooltipListener listener) {
        if (listener == null) {
            return;
        }

        actor.addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                listener.showTooltip(actor);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                listener.hideTooltip();
            }
        });
    }


    private static class SectionHeader extends Label {
        SectionHeader( String locaId, Skin skin ) {
            super( getText( locaId ), getStyle( skin ) );
        }

        /**
         * The two leading spaces indent the header text inside its background.
         */
        private static String getText(String locaId) {
            return "  " + I18NGroup.GameUI.localize( locaId );
        }

        private static LabelStyle getStyle(Skin skin ) {
            return skin.get( "optionsSectionHeader", LabelStyle.class );
        }
    }


    protected static class GridSlot extends Label {
        GridSlot( String locaId, Skin skin ) {
            super( getText( locaId ), getStyle( skin ) );
        }

        private static String getText(String locaId) {
            // Slot labels are shown in upper case, indented by four spaces.
            return "    " + I18NGroup.GameUI.localize( locaId ).toUpperCase();
        }

        private static LabelStyle getStyle(Skin skin ) {
            return skin.get( "optionsGridSlot", LabelStyle.class );
        }
    }

    private static class GridSlotSelectBox extends ImageTextButton {

        final SelectBoxListView listView;
        final OptionsListProvider provider;

        GridSlotSelectBox(final Skin skin,
                          final SelectBoxListView listView,
                          final OptionsListProvider provider,
                          boolean enabled,
                          TooltipListener tooltipListener) {
            // The starting text comes from the provider's current selection, which therefore must
            // not be null here.
            super( provider.getSelectedItem().getText(), skin, "optionSelectBox" );
            this.listView = listView;
            this.provider = provider;
            setDisabled(!enabled);

            // A disabled box gets no click listener, so its popup can never be opened from it.
            if (enabled) {
                addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        listView.show(GridSlotSelectBox.this, getStage());
                    }
                });
            }

            // When the provider reports a new selection, the box shows its text and closes the
            // popup if it is on this box's stage.
            provider.setSelectionChanged(() -> {
                setText(this.provider.getSelectedItem().getText());

                listView.hide(getStage());
            });

            addTooltipListener(this, tooltipListener);
		}
	}

    /**
     * The popup list for one dropdown, filled from the provider and added directly to the stage
     * when shown.
     */
    static class SelectBoxListView {

        final Skin skin;
        final OptionsListProvider provider;
        final SelectBoxListAdapter adapter;
        final ListView<OptionsListItem> listView;
        final VisTable root;

        final Vector2 tmpVec2 = new Vector2();

        /**
         * The most recently shown popup, shared by every options page, so the static hide can
         * close it from anywhere.
         */
        static SelectBoxListView active = null;

        SelectBoxListView(final Skin skin,
                          final OptionsListProvider provider,
                          final ListView.ItemClickListener<OptionsListItem> itemClickListener) {
            this.skin = skin;
            this.provider = provider;

            adapter = new SelectBoxListAdapter(skin);
            listView = new ListView<>(adapter);
            listView.setItemClickListener(itemClickListener);

            Array<OptionsListItem> items = provider.getItems();
            adapter.addAll(items);

            // More than four entries turn on vertical scrolling; horizontal scrolling is always
            // off.
            boolean needToScroll = items.size > 4;

            ScrollPane listViewPane = listView.getScrollPane();
            listViewPane.setScrollingDisabled( true, !needToScroll );
            listViewPane.setFadeScrollBars(true);
            listViewPane.setVariableSizeKnobs(false);
            listViewPane.setStyle(skin.get("optionsScroll", ScrollPane.ScrollPaneStyle.class));

            root = new VisTable();
            root.add(listViewPane).pad( 1 );
            root.addListener(new AutoScrollFocusListener(listViewPane));

            Drawable background = skin.getDrawable("options_dropdown_menu_open");
            root.setBackground(background);

            // Rebuilds the adapter contents and the list view whenever the provider's items
            // change.
            provider.setItemsChanged(() -> {
                adapter.clear();
                adapter.addAll(provider.getItems());
                adapter.itemsChanged();

                listView.rebuildView();
            });
        }

        /**
         * Toggles the popup. If it is already on this stage, it is removed and the method returns;
         * otherwise any other open popup is closed first, and this one is placed directly below
         * the box.
         */
        void show(GridSlotSelectBox selectBox, Stage stage) {
            if (root.getStage() == stage) {
                root.remove();
                return;
            }

            SelectBoxListView.hide();

            // Gets the select box's bottom-left corner in stage coordinates.
            selectBox.localToStageCoordinates(tmpVec2.set(0, 0));
            stage.addActor(root);
            int numRows = MathUtils.clamp(provider.getItems().size, 1, 4);
            // Visible rows are clamped to 1 through 4 at 18 pixels each, with a 24-pixel floor.
            // For example, 1 item gives 24, 3 give 54, and 10 give 72 with scrolling.
            root.setSize(127, Math.max(numRows*18, 24));
            root.validate();
            root.setX(tmpVec2.x);
            // Moving the popup down by its own height puts its top edge on the box's bottom edge.
            root.setY(tmpVec2.y - root.getHeight());

            root.validate();

            active = this;
        }

        void hide(Stage stage) {
            if (root.getStage() == stage) {
                root.remove();
            }
        }

        /**
         * The popup counts as open whenever it is attached to any stage.
         */
        boolean visible() {
            if (root.getStage() == null) {
                return false;
            }
            return true;
        }

        /**
         * Closes the tracked popup, if there is one, and clears the tracking field.
         */
        static void hide() {
            if (active != null && active.root != null) {
                active.hide(active.root.getStage());
                active = null;
            }
        }
    }

    private static class SelectBoxListAdapter extends ArrayAdapter<OptionsListItem, VisTable> {

        final Skin skin;

        SelectBoxListAdapter(Skin skin) {
            super(new Array<>());
            this.skin = skin;

            // At most one entry can be selected. The select and update hooks below leave rows
            // visually unchanged.
            setSelectionMode(SelectionMode.SINGLE);
        }

        @Override
        protected VisTable createView(OptionsListItem item) {
            VisTable table = new VisTable();
            ImageTextButton label = new ImageTextButton(item.getText(), skin, "optionSelectBoxItem");
            label.pad(0);
            table.add(label).height(14).padTop(1).padBottom(1);
            return table;
        }

        @Override
        protected void selectView(VisTable view) {

        }

        @Override
        protected void deselectView(VisTable view) {

        }

        @Override
        protected void updateView(VisTable view, OptionsListItem item) {

        }
    }

    private static class GridSlotSelectButton  extends ImageButton {

        final GridSlotSelectBox selectBox;
        final SelectBoxListView listView;

        GridSlotSelectButton(final Skin skin,
                             final GridSlotSelectBox selectBox,
                             final SelectBoxListView listView,
                             boolean enabled,
                             TooltipListener tooltipListener) {
            super( skin, "optionSelectBoxOpenButton" );
            this.selectBox = selectBox;
            this.listView = listView;
            setDisabled(!enabled);

            if (enabled) {
                addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Opens or closes the same popup as the box, then swaps to the close icon
                        // while the popup is open and back to the open icon once it is closed.
                        listView.show(selectBox, getStage());

                        if (listView.visible()) {
                            setStyle(skin.get("optionSelectBoxCloseButton", ImageButtonStyle.class));
                        } else {
                            setStyle(skin.get("optionSelectBoxOpenButton", ImageButtonStyle.class));
                        }
                    }
                });


            }

            addTooltipListener(this, tooltipListener);
        }

    }

    private static class GridSlotCheckBox extends CheckBox {

        GridSlotCheckBox( Skin skin, boolean checked, final Consumer<Boolean> listener,
                          TooltipListener tooltip) {
            super( "", getStyle(skin) );
            setChecked(checked);
            // The CheckBox's own click handling was registered in its constructor before this
            // listener, so isChecked() already reports the toggled state.
            addListener( new ClickListener() {
                @Override
                public void clicked( InputEvent event, float x, float y ) {
                    listener.accept( isChecked() );
                }
            } );
            addTooltipListener(this, tooltip);
        }

        private static CheckBoxStyle getStyle(Skin skin ) {
            return skin.get( "optionsCheckBox", CheckBoxStyle.class );
        }
    }

    private static class GridSlotSlider extends Slider {

        GridSlotSlider( Skin skin, float value, final Consumer<Float> listener ) {
            // A horizontal slider over 0 to 1 in steps of 0.1. The value is set before the
            // listener is attached, so the starting value does not trigger a callback.
            super( 0, 1, 0.1f, false, getStyle( skin ) );
            setValue( value );
            addListener( event -> {
                // Only change events are forwarded, and returning false leaves the event unhandled
                // for other listeners.
                if( event instanceof ChangeListener.ChangeEvent) {
                    listener.accept( getValue() );
                }
                return false;
            } );
        }

        private static SliderStyle getStyle(Skin skin ) {
            return skin.get( "optionsSlider", SliderStyle.class );
    }
  }

    /**
     * The read-only number beside a slider; it receives slider changes, passes them on and redraws
     * itself.
     */
    private static class GridSlotSliderValue extends ImageTextButton implements Consumer<Float> {

        private final Consumer<Float> listener;

        GridSlotSliderValue(Skin skin, float value, Consumer<Float> listener) {
            super(formatValue(value), skin, "optionSliderValue");
            padTop(2).padRight(4);
            this.listener = listener;
        }

        @Override
        public void accept(Float value) {
            listener.accept(value);
            setText(formatValue(value));
        }

        /**
         * Shows the fraction as a whole percentage; for example, 0.7 is rounded to "70".
         */
        private static String formatValue(float value) {
            return String.format("%.0f", value * 100);
        }
    }

    /**
     * Hover callbacks that link a control to the page's shared tooltip.
     */
    private interface TooltipListener {
        void showTooltip(Actor forActor);
        void hideTooltip();
    }
}
