/*
 * Shows a room's layers as a scrollable one-level tree in an editor panel and turns the layer
 * button bar into edits of that room. The root node is a label for the room, and each child wraps
 * one layer in a row with a visibility toggle, a type icon and a colored name. Most edits change
 * the room or the sort indices and then call reset. Reset drops the layer listeners, rebuilds the
 * tree from the room's sorted layers and, when asked, selects a given layer or the previously
 * selected one again. Selecting a leaf stores it in selectedLayer and calls onLayerSelected on
 * every registered LayerViewListener, which includes every layer of the current build.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Selection;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.util.dialog.Dialogs;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTree;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomLayerType;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.DecalLayerData;
import com.alrovel.pulp.graphics.scene.EffectSpriteLayerData;
import com.alrovel.pulp.graphics.scene.LightLayerData;
import com.alrovel.pulp.graphics.scene.ObjectLayerData;
import com.alrovel.pulp.graphics.scene.SpriteLayerData;
import com.alrovel.pulp.graphics.scene.TileLayerData;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.DecalLayer;
import com.alrovel.tow.level.EffectSpriteLayer;
import com.alrovel.tow.level.LightLayer;
import com.alrovel.tow.level.ObjectLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.SpriteLayer;
import com.alrovel.tow.level.TileLayer;
import com.alrovel.tow.level.WallLayer;

import java.util.Collection;

/**
 * Owns the tree and the selection state. The constructor and public reset take the room
 * explicitly, while the button bar actions read the room from Editor.scene.getRoom().
 */
public class RoomLayerView {
    private LayerTree tree;
    /**
     * Leaf of the current selection, or null. It survives a rebuild only when reset is asked to
     * reselect, and every button bar action reads it.
     */
    private SelectableLayer selectedLayer;
    /**
     * Holds outside listeners plus the layers of the current tree, which register themselves in
     * LayerNode. removeLayerListeners drops only the RoomLayer entries.
     */
    private Array<LayerViewListener> listeners = new Array<>();

    public RoomLayerView(Table layerPanel, Room root) {
        VisTable container = new VisTable();
        container.top().left();
        VisScrollPane layerScroll = new VisScrollPane(container);
        // Flick scrolling is off, scroll bars stay visible and both axes can scroll.
        layerScroll.setFlickScroll(false);
        layerScroll.setFadeScrollBars(false);
        layerScroll.setScrollingDisabled(false, false);
        layerPanel.add(layerScroll).expand().fill().left().top();
        layerPanel.addListener(new AutoScrollFocusListener(container));

        tree = new LayerTree();
        // One layer at a time; the change listener below works from the last selected node.
        tree.getSelection().setMultiple(false);
        tree.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // An empty selection, or one whose last node is not a layer leaf, selects the
                // stored layer again, so a layer stays chosen once one has been chosen.
                SelectableLayer selected = getLastSelectedNode();
                if (selected == null) {
                    if (selectedLayer != null) {
                        selectLayer(selectedLayer);
                    }
                }
                else {
                    selectLayer(selected);
                }
            }
        });

        // Builds the nodes before the tree is put in the container; with no reselect, the
        // selection starts empty.
        reset(root);

        container.add(tree).expand().fill();
        // Looks the buttons up by id, so the layer button bar's buttons must be findable when this
        // view is made.
        addButtonBarListeners();
    }

    /**
     * Rebuilds for the given room and clears the selection; no listener fires because no leaf gets
     * selected.
     */
    public void reset(Room root) {
        reset(root, false, null);
    }

    /**
     * Core rebuild. When reselect is true, layerToSelect wins over the current selection; when
     * reselect is false, the selection is dropped.
     */
    private void reset(Room root, boolean reselect, RoomLayer layerToSelect) {
        // Old layers unregister first, because building the new nodes registers each layer again
        // and the listener array would otherwise hold duplicates.
        removeLayerListeners();

        SelectableLayer reselectNode = null;
        RoomLayer reselectLayer = null;
        if (reselect) {
            if (layerToSelect != null) {
                reselectLayer = layerToSelect;
            } else if (selectedLayer != null) {
                reselectLayer = selectedLayer.layer;
            }
        } else {
            selectedLayer = null;
        }

        // The stored node belongs to the old tree, so only its layer is kept and matched against
        // the new leaves.
        tree.clearChildren();

        LayerNode node = new LayerNode(root);
        node.setExpanded(true);
        tree.add(node);

        // reselectNode is still null here. A layer no longer in the room, or a null reselectLayer,
        // leaves it null, and selectLayer then clears selectedLayer.
        if (reselect && reselectNode == null) {
            SelectableLayer selectable = node.findLeaf(reselectLayer);
            if (selectable != null) {
                reselectNode = selectable;
            }
        }
        selectLayer(reselectNode);
    }

    /**
     * The room label opens room properties on a double click and, on close, reads the room name
     * again so a rename shows in the tree.
     */
    private static VisLabel createRoomLabel(Room room) {
        VisLabel label = new VisLabel(room.getRoomName());
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (getTapCount() >= 2) {
                    RoomPropertiesWindow properties = new RoomPropertiesWindow(room.getRoomData()) {
                        @Override
                        protected void close() {
                            super.close();
                            label.setText(room.getRoomName());
                        }
                    };
                    label.getStage().addActor(properties);
                }
            }
        });
        return label;
    }

    /**
     * Properties for the room's module data, with two extra buttons that rewrite its bounds and
     * then report the change.
     */
    private static class RoomPropertiesWindow extends ObjectPropertiesWindow {
        RoomPropertiesWindow(RoomData roomData) {
            super(roomData.moduleData);
            row();
            VisTextButton resetBtn = new VisTextButton("Reset");
            resetBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Reset sets both origin and size to zero.
                    roomData.moduleData.bounds.set(IntVector2.ZERO, IntVector2.ZERO);
                    notifyPropertiesChanged();
                }
            });
            add(resetBtn).left().pad(4.0f);
            VisTextButton cropBtn = new VisTextButton("Crop");
            cropBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Crop asks the room data for its extent, written into a new box.
                    IntBoundingBox tmpAabb = roomData.extendRoomSize(new IntBoundingBox(), true);
                    // Origin and size are aligned to the 32 grid by snap and divided by 32, so the
                    // bounds are held in 32-unit cells; a size of 96 becomes 3.
                    roomData.moduleData.bounds.orig.set(tmpAabb.orig).snap(32, 32).div(32);
                    roomData.moduleData.bounds.dims.set(tmpAabb.dims).snap(32, 32).div(32);
                    notifyPropertiesChanged();
                }
            });
            add(cropBtn).left().pad(4.0f);
            row();
            // Sizes the window to the rows just added.
            pack();
        }
    }

    /**
     * One row per layer; its listeners act on that layer directly.
     */
    private class LayerTable extends VisTable {
        LayerTable(RoomLayer layer) {
            VisImageButton layerVisibilityButton = new VisImageButton(Editor.uiStyles.layerVisibility.up,
                    Editor.uiStyles.layerVisibility.down,
                    Editor.uiStyles.layerVisibility.checked);
            layerVisibilityButton.setChecked(layer.isVisible());
            // The button's own left-click handling flips the checked state before this listener
            // runs, so the layer takes the new state.
            layerVisibilityButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    layer.setVisible(layerVisibilityButton.isChecked());
                }
            });
            // A right click does not toggle the button by itself, so this listener toggles first;
            // both clicks end the same way.
            layerVisibilityButton.addListener(new ClickListener(Input.Buttons.RIGHT) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    layerVisibilityButton.toggle();
                    layer.setVisible(layerVisibilityButton.isChecked());
                }
            });
            add(layerVisibilityButton).padRight(4.0f);

            // Eight layer types get an icon. Any other type gets none, and the row then starts
            // with the name.
            Drawable layerTypeIconImage;
            if (layer instanceof TileLayer) {
                layerTypeIconImage = Editor.uiStyles.layerIconTiles;
            } else if (layer instanceof ObjectLayer) {
                layerTypeIconImage = Editor.uiStyles.layerIconObjects;
            } else if (layer instanceof SpriteLayer) {
                layerTypeIconImage = Editor.uiStyles.layerIconSprites;
            } else if (layer instanceof DecalLayer) {
                layerTypeIconImage = Editor.uiStyles.layerIconDecals;
            } else if (layer instanceof WallLayer) {
                layerTypeIconImage = Editor.uiStyles.layerIconWalls;
            } else if (layer instanceof LightLayer) {
                layerTypeIconImage = Editor.uiStyles.layerIconLights;
            } else if (layer instanceof EffectSpriteLayer) {
                layerTypeIconImage = Editor.uiStyles.layerIconEffectSprites;
            } else if (layer instanceof CollisionLayer) {
                layerTypeIconImage = Editor.uiStyles.layerIconCollisions;
            } else {
                layerTypeIconImage = null;
            }
            if (layerTypeIconImage != null) {
                VisImage layerTypeIcon = new VisImage(layerTypeIconImage);
                add(layerTypeIcon).padRight(4.0f);
            }

            // Locked layers are marked with " (*)", and clicks on their name are ignored below.
            VisLabel layerName = new VisLabel(layer.getLayerName() + (layer.isLocked() ? " (*)" : ""));
            add(layerName);

            // Name colors follow the layer types; an unknown type falls back to the tile layer
            // color.
            if (layer instanceof TileLayer) {
                layerName.setColor(Editor.uiStyles.tileLayerTextColor);
            } else if (layer instanceof ObjectLayer) {
                layerName.setColor(Editor.uiStyles.objectLayerTextColor);
            } else if (layer instanceof SpriteLayer) {
                layerName.setColor(Editor.uiStyles.spriteLayerTextColor);
            } else if (layer instanceof EffectSpriteLayer) {
                layerName.setColor(Editor.uiStyles.effectSpriteLayerTextColor);
            } else if (layer instanceof DecalLayer) {
                layerName.setColor(Editor.uiStyles.decalLayerTextColor);
            } else if (layer instanceof WallLayer) {
                layerName.setColor(Editor.uiStyles.wallsLayerTextColor);
            } else if (layer instanceof LightLayer) {
                layerName.setColor(Editor.uiStyles.lightLayerTextColor);
            } else if (layer instanceof CollisionLayer) {
                layerName.setColor(Editor.uiStyles.collisionsLayerTextColor);
            } else {
                layerName.setColor(Editor.uiStyles.tileLayerTextColor);
            }


            layerName.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A locked layer cannot open its properties.
                    if (layer.isLocked()) {
                        return;
                    }
                    if (getTapCount() >= 2) {
                        // Edits go to the layer's data, and layer::onPropertiesChanged is passed
                        // as the change callback.
                        ObjectPropertiesWindow properties = new ObjectPropertiesWindow(layer.getLayerData(), layer::onPropertiesChanged);

                        getStage().addActor(properties);
                        properties.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent changeEvent, Actor actor) {
                                // Only changes raised by an image button in the window rebuild the
                                // view. The rebuild reads names from the scene's current room and
                                // clears the selection.
                                if (actor instanceof VisImageButton) {
                                    layerName.setName(layer.getLayerName());
                                    RoomLayerView.this.reset(Editor.scene.getRoom());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Selectable leaf that keeps the room and the layer it shows; listeners receive both.
     */
    private class SelectableLayer extends Tree.Node {
        Room room;
        RoomLayer layer;
        SelectableLayer(Room room, RoomLayer layer) {
            super(new LayerTable(layer));
            this.room = room;
            this.layer = layer;
        }
    }

    /**
     * Room root. It is not selectable, so clicking it adds nothing to the selection.
     */
    private class LayerNode extends Tree.Node {
        LayerNode(Room room) {
            super(createRoomLabel(room));
            setSelectable(false);
            // Leaves follow getSortedLayers(true) order, and each layer is registered as a
            // listener when its leaf is made.
            for (RoomLayer layer : room.getSortedLayers(true)) {
                SelectableLayer leaf = new SelectableLayer(room, layer);
                add(leaf);
                RoomLayerView.this.addListener(layer);
            }
        }

        /**
         * Searches direct children only, matching by equals; returns null when no leaf holds the
         * layer.
         */
        SelectableLayer findLeaf(RoomLayer layer) {
            for (Object node : getChildren()) {
                if (node instanceof SelectableLayer && ((SelectableLayer) node).layer.equals(layer)) {
                    return (SelectableLayer)node;
                }
            }
            return null;
        }
    }

    private class LayerTree extends VisTree {
        LayerTree() {
            super();
        }

        /**
         * Adds the node to the tree selection; the caller keeps selectedLayer in step.
         */
        void selectLayer(SelectableLayer layerNode) {
            Selection<Tree.Node> selection = getSelection();
            selection.add(layerNode);
        }
    }

    /**
     * Walks backwards so that removeIndex does not shift entries not yet checked. Outside
     * listeners stay.
     */
    private void removeLayerListeners() {
        for (int l = listeners.size-1; l >= 0; --l) {
            if (listeners.get(l) instanceof RoomLayer) {
                listeners.removeIndex(l);
            }
        }
    }

    /**
     * Sets the field even for null, which clears the selection state. Listeners are told only
     * about a real leaf, with its room and layer.
     */
    private void selectLayer(SelectableLayer layer) {
        selectedLayer = layer;
        if (layer != null) {
            tree.selectLayer(layer);
            Iterables.forEach(listeners, l-> l.onLayerSelected(layer.room, layer.layer));
        }
    }

    public void addListener(LayerViewListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns null for an empty selection, or when the last selected node is not a layer leaf.
     */
    private SelectableLayer getLastSelectedNode() {
        Selection<Tree.Node> selection = tree.getSelection();
        if (selection.size() < 1) {
            return null;
        }
        Tree.Node node = selection.getLastSelected();
        if (node instanceof SelectableLayer) {
            return (SelectableLayer)node;
        } else {
            return null;
        }
    }

    /**
     * Each button maps to one action on the selected layer or on the scene's room. Refresh
     * rebuilds while keeping the selection.
     */
    private void addButtonBarListeners() {
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_MOVE_UP).onClick(listener-> activeLayerMoveUp());
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_MOVE_DOWN).onClick(listener-> activeLayerMoveDown());
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_COPY).onClick(listener-> activeLayerCopy());
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_DELETE).onClick(listener-> activeLayerDelete());
        EditorImageButton.findById(RoomLayerButtonBar.IDB_CLEAR_LAYER).onClick(listener-> activeLayerClear());
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_ADD_TILES).onClick(listener-> addTileLayer("tile layer"));
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_ADD_OBJECTS).onClick(listener-> addObjectLayer("object layer"));
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_ADD_DECALS).onClick(listener-> addDecalLayer("decal layer"));
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_ADD_SPRITES).onClick(listener-> addSpriteLayer("sprite layer"));
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_ADD_EFFECT_SPRITES).onClick(listener-> addEffectSpriteLayer("effect layer"));
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_ADD_LIGHTS).onClick(listener-> addLightLayer("light layer"));
        EditorImageButton.findById(RoomLayerButtonBar.IDB_LAYER_REFRESH_VIEW).onClick(listener-> reset(Editor.scene.getRoom(), true, null));
    }

    /**
     * Swaps sort indices with the layer found before the selected one in getSortedLayers(false)
     * order.
     */
    private void activeLayerMoveDown() {
        if (selectedLayer == null) {
            return;
        } else {
            // shift this layers sort index down one, if there is a layer under it
            int sortIndex = selectedLayer.layer.getSortIndex();

            Room room = Editor.scene.getRoom();
            RoomLayer previousLayer = null;
            // previousLayer ends as the last layer with a lower index met before the selected one.
            // For visits 1, 2, 3 with 3 selected it is 2, and the swap gives the selected layer 2
            // and the other layer 3.
            for (RoomLayer layer : room.getSortedLayers(false)) {
                if (layer.getSortIndex() < sortIndex) {
                    previousLayer = layer;
                }
                if (layer == selectedLayer.layer) {
                    break;
                }
            }

            if (previousLayer != null) {
                selectedLayer.layer.setSortIndex(previousLayer.getSortIndex());
                previousLayer.setSortIndex(sortIndex);
            }
            // Rebuilds even when nothing moved, keeping the selection.
            reset(room, true, null);
        }
    }

    private void activeLayerMoveUp() {
        if (selectedLayer == null) {
            return;
        } else {
            // shift this layers sort index up one, if there is a layer above it
            int sortIndex = selectedLayer.layer.getSortIndex();

            boolean foundLayer = false;
            RoomLayer nextLayer = null;

            Room room = Editor.scene.getRoom();
            // The layer visited right after the selected one is the swap partner. If the selected
            // layer comes last there is none, and nothing is rebuilt.
            for (RoomLayer layer : room.getSortedLayers(false)) {
                if (foundLayer) {
                    nextLayer = layer;
                    break;
                }
                if (layer == selectedLayer.layer) {
                    foundLayer = true;
                }
            }

            if (nextLayer != null) {
                selectedLayer.layer.setSortIndex(nextLayer.getSortIndex());
                nextLayer.setSortIndex(sortIndex);
                reset(room, true, null);
            }
        }
    }

    /**
     * Only tile layers can be copied. A new tile layer is placed after the selection and then
     * filled from the source.
     */
    private void activeLayerCopy() {
        if (selectedLayer == null) {
            return;
        }
        if (selectedLayer.layer instanceof TileLayer) {
            TileLayer from = (TileLayer)selectedLayer.layer;
            TileLayer to = addTileLayer("tile layer copy");
            if (to != null) {
                to.copyFromLayer(from);
            }
        } else {
            Dialogs.showErrorDialog(tree.getStage(), "Copy operation not supported for this type of layer.");
        }
    }

    private void activeLayerDelete() {
        if (selectedLayer == null) {
            return;
        } else {
            Room room = Editor.scene.getRoom();
            // Rebuilds only when the room reports the layer removed, and the selection is then
            // cleared.
            if (room.removeLayer(selectedLayer.layer)) {
                reset(room);
            }
        }
    }

    /**
     * Empties the selected layer for decal, sprite and effect sprite layers. Other types are left
     * as they are, and the tree is not rebuilt.
     */
    private void activeLayerClear() {
        if (selectedLayer == null) {
            return;
        } else if (selectedLayer.layer instanceof DecalLayer) {
            DecalLayer decalLayer = (DecalLayer)selectedLayer.layer;
            // Decals are visited in reverse, and each is removed from the layer and from the scene
            // at the layer's sort index. The scene is refreshed once at the end.
            decalLayer.getLayerData().forEachReverse((voxelDecal, voxelDecalInstance) -> {
                decalLayer.removeDecal(voxelDecalInstance);
                Editor.scene.removeDecal(decalLayer.getSortIndex(), voxelDecal, voxelDecalInstance);
            });
            Editor.scene.refresh();
        } else if (selectedLayer.layer instanceof SpriteLayer) {
            SpriteLayer spriteLayer = (SpriteLayer)selectedLayer.layer;
            // Sprites are walked in reverse in the default graphics scene, and each is removed
            // through the sprite layer.
            GraphicsScenes.forScene(GraphicsScenes.Default, scene-> {
                scene.forEachSpriteReverse((voxelSprite2DInstance)->{
                    spriteLayer.removeSprite(GraphicsScenes.Default, (SpriteInstance)voxelSprite2DInstance);
                });
            });
        } else if (selectedLayer.layer instanceof EffectSpriteLayer) {
            EffectSpriteLayer effectSpriteLayer = (EffectSpriteLayer)selectedLayer.layer;
            GraphicsScenes.forScene(GraphicsScenes.Default, scene-> {
                // Same walk for effect sprites, removed through the effect sprite layer.
                scene.forEachEffectSpriteReverse(instance->{
                    effectSpriteLayer.removeSprite(GraphicsScenes.Default, instance);
                });
            });
        }
    }

    /**
     * Unlike the other add methods, the room creates the tile layer here, so it is already among
     * the room's layers when sorted. The name carries the new index: after a selection at 4 it is
     * "tile layer #5".
     */
    private TileLayer addTileLayer(String layerName) {
        Room room = Editor.scene.getRoom();
        TileLayer layer = room.addTileLayer(new TileLayerData());
        sortLayerAfterLayer(layer, selectedLayer);
        layer.setLayerName(layerName + " #"+ layer.getSortIndex());
        layer.resetLayerType();
        reset(room, true, layer);
        return layer;
    }

    /**
     * The layer is placed, named and typed before the room gets it. The tree is then rebuilt with
     * the new layer selected.
     */
    private ObjectLayer addObjectLayer(String layerName) {
        Room room = Editor.scene.getRoom();
        ObjectLayer layer = new ObjectLayer(new ObjectLayerData());
        sortLayerAfterLayer(layer, selectedLayer);
        layer.setLayerName(layerName + " #"+ layer.getSortIndex());
        layer.resetLayerType();
        room.addObjectLayer(layer);
        reset(room, true, layer);
        return layer;
    }

    /**
     * Same steps as addObjectLayer, with empty decal data.
     */
    private DecalLayer addDecalLayer(String layerName) {
        Room room = Editor.scene.getRoom();
        DecalLayer layer = new DecalLayer(new DecalLayerData());
        sortLayerAfterLayer(layer, selectedLayer);
        layer.setLayerName(layerName + " #"+ layer.getSortIndex());
        layer.resetLayerType();
        room.addDecalLayer(layer);
        reset(room, true, layer);
        return layer;
    }

    /**
     * Same steps as addObjectLayer, with empty sprite data.
     */
    private SpriteLayer addSpriteLayer(String layerName) {
        Room room = Editor.scene.getRoom();
        SpriteLayer layer = new SpriteLayer(new SpriteLayerData());
        sortLayerAfterLayer(layer, selectedLayer);
        layer.setLayerName(layerName + " #"+ layer.getSortIndex());
        layer.resetLayerType();
        room.addSpriteLayer(layer);
        reset(room, true, layer);
        return layer;
    }

    /**
     * Same steps as addObjectLayer, with empty effect sprite data.
     */
    private EffectSpriteLayer addEffectSpriteLayer(String layerName) {
        Room room = Editor.scene.getRoom();
        EffectSpriteLayer layer = new EffectSpriteLayer(new EffectSpriteLayerData());
        sortLayerAfterLayer(layer, selectedLayer);
        layer.setLayerName(layerName + " #"+ layer.getSortIndex());
        layer.resetLayerType();
        room.addEffectSpriteLayer(layer);
        reset(room, true, layer);
        return layer;
    }

    /**
     * Same steps as addObjectLayer, with empty light data.
     */
    private LightLayer addLightLayer(String layerName) {
        Room room = Editor.scene.getRoom();
        LightLayer layer = new LightLayer(new LightLayerData());
        sortLayerAfterLayer(layer, selectedLayer);
        layer.setLayerName(layerName + " #"+ layer.getSortIndex());
        layer.resetLayerType();
        room.addLightLayer(layer);
        reset(room, true, layer);
        return layer;
    }
    
    /**
     * Gives the layer the index right after "after" and moves every other layer at or above that
     * index up by one, so indices stay distinct. With indices 0, 1, 2 and "after" at 1, the new
     * layer gets 2 and the old 2 becomes 3.
     */
    private void sortLayerAfterLayer(RoomLayer layer, SelectableLayer after) {
        Room room = Editor.scene.getRoom();
        Collection<RoomLayer> sortedLayers = room.getSortedLayers(true);

        // without a selection, insert after the first sorted layer
        RoomLayer afterLayer = after != null ? after.layer : sortedLayers.iterator().next();
        // With no selection, the room must hold at least one layer; otherwise the iterator's
        // next() throws.
        layer.setSortIndex(afterLayer.getSortIndex() + 1);

        Iterables.forEach(sortedLayers, l -> {
            // The l != layer test stops a layer already in the room, as a new tile layer is, from
            // moving itself.
            if (l != layer && l.getSortIndex() >= layer.getSortIndex()) {
                l.setSortIndex(l.getSortIndex()+1);
            }
        });
    }

    /**
     * Rebuilds with the room's collision layer selected. If the lookup gives null, reset falls
     * back to the current selection and keeps it.
     */
    public void selectCollisionLayer() {
        Room room = Editor.scene.getRoom();
        CollisionLayer layer = (CollisionLayer)room.getRoomLayerByLayerType(RoomLayerType.Collisions);
        reset(room, true, layer);
    }
}
