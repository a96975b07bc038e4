/*
 * Hosts the editor's resource browsers as eight tabs above a shared container, which shows the
 * selected tab's content table. Each tab owns a content table and builds its browser on it. The
 * outer table reaches the browsers through the tabs to reset their views or selections. Entering
 * an edit mode switches to the tab for that layer kind, so the visible browser follows the
 * editor's current mode.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.util.value.PrefHeightIfVisibleValue;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPane;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPaneAdapter;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.state.EditModeStateListener;

public class ResourceViewTable extends VisTable implements EditModeStateListener
{
	/**
	 * Its own table holds only the tab buttons; tab content is shown in the separate container
	 * built in the constructor.
	 */
	private TabbedPane tabs;

	private TilesTab tilesTab;
	private WallsTab wallsTab;
	private ObjectsTab objectsTab;
	private DecalsTab decalsTab;
	private SpritesTab spritesTab;
	private EffectSpritesTab effectSpritesTab;
	private LightsTab lightsTab;
	private CollisionsTab collisionsTab;

	public ResourceViewTable ()
	{
		super();

		top().left();

		tabs = new TabbedPane();

		// Single slot that the switch listener refills with whichever tab's content table is
		// active.
		final VisTable container = new VisTable();
		container.top().left();

		tilesTab = new TilesTab();
		wallsTab = new WallsTab();
		objectsTab = new ObjectsTab();
		decalsTab = new DecalsTab();
		spritesTab = new SpritesTab();
		effectSpritesTab = new EffectSpritesTab();
		lightsTab = new LightsTab();
		collisionsTab = new CollisionsTab();

		tabs.add(tilesTab);
		tabs.add(wallsTab);
		tabs.add(objectsTab);
		tabs.add(decalsTab);
		tabs.add(spritesTab);
		tabs.add(effectSpritesTab);
		tabs.add(lightsTab);
		tabs.add(collisionsTab);

		// Registered before the first switchTab call below, so selecting the tiles tab already
		// fills the container; a null tab leaves the previous content in place.
		tabs.addListener(new TabbedPaneAdapter() {
			@Override public void switchedTab (Tab tab) {
				if (tab == null) {
					return;
				}

				Table content = tab.getContentTable();
				// Clearing first keeps exactly one tab's content in the container at a time.
				container.clearChildren();
				container.add(content).expand().fill();
			}
		});

		// The tab strip keeps its preferred height as a minimum while visible, and the container
		// takes all remaining space.
		add(tabs.getTable()).minHeight(new PrefHeightIfVisibleValue()).growX().row();
		add(container).grow();

		tabs.switchTab(tilesTab);

		// From here on, onEditModeEntered decides which tab is active.
		EditModes.addListener(this);

	}

	/**
	 * Asks all eight browsers to reset their views, in tab order.
	 */
	public void resetResourceView ()
	{
		tilesTab.tileBrowser.resetResourceView();
		wallsTab.wallsBrowser.resetResourceView();
		objectsTab.objectBrowser.resetResourceView();
		decalsTab.decalBrowser.resetResourceView();
		spritesTab.spriteBrowser.resetResourceView();
		effectSpritesTab.effectSpriteBrowser.resetResourceView();
		lightsTab.lightBrowser.resetResourceView();
		collisionsTab.collisionsBrowser.resetResourceView();
	}

	/**
	 * Tiles, objects, decals, sprites and effect sprites only drop their current selection. Walls,
	 * lights and collisions instead go through the full resetResourceView, the same call
	 * resetResourceView makes.
	 */
	public void resetResourceViewSelection ()
	{
		tilesTab.tileBrowser.unselectTileBrush();
		objectsTab.objectBrowser.clearSelection();
		decalsTab.decalBrowser.clearSelection();
		spritesTab.spriteBrowser.clearSelection();
		effectSpritesTab.effectSpriteBrowser.clearSelection();
		wallsTab.wallsBrowser.resetResourceView();
		lightsTab.lightBrowser.resetResourceView();
		collisionsTab.collisionsBrowser.resetResourceView();
	}

	//-----------------------------------------------------------------------------

	public TilesTab getTilesTab ()
	{
		return tilesTab;
	}

	public WallsTab getWallsTab ()
	{
		return wallsTab;
	}

	public ObjectsTab getObjectsTab ()
	{
		return objectsTab;
	}

	public SpritesTab getSpritesTab ()
	{
		return spritesTab;
	}

	public EffectSpritesTab getEffectSpritesTab ()
	{
		return effectSpritesTab;
	}

	public DecalsTab getDecalsTab ()
	{
		return decalsTab;
	}

	public LightsTab getLightsTab ()
	{
		return lightsTab;
	}

	public CollisionsTab getCollisionsTab ()
	{
		return collisionsTab;
	}

	//-----------------------------------------------------------------------------

	@Override public void onEditModeEntered (EditModes editMode, EditModes previousMode)
	{
		switch (editMode) {
			case TileLayerAddTiles:
			case TileLayerAutoTiles:
				tabs.switchTab(tilesTab);
				break;

			case WallLayerAddWalls:
				tabs.switchTab(wallsTab);
				break;

			case ObjectLayerEditObject:
				tabs.switchTab(objectsTab);
				break;

			case DecalLayerEditDecal:
				tabs.switchTab(decalsTab);
				break;

			case SpriteLayerEditSprite:
				tabs.switchTab(spritesTab);
				break;

			case EffectSpriteLayerEdit:
				tabs.switchTab(effectSpritesTab);
				break;

			case LightLayerEditLight:
				tabs.switchTab(lightsTab);
				break;

			case CollisionLayerEditCollisions:
				tabs.switchTab(collisionsTab);
				break;

			default:
				break;
		}
	}

	//-----------------------------------------------------------------------------

	public static class TilesTab extends Tab
	{
		private TileBrowser tileBrowser;
		/**
		 * Created with the tab and assigned nowhere else, so the browser and the container share
		 * this one table.
		 */
		private VisTable content = new VisTable();

		public TilesTab ()
		{
			// Makes the tab neither savable nor closable by the user; the other seven tabs use the
			// same settings.
			super(false, false);
			content.top().left();

			// The browser receives the content table to build its widgets into, and the tab keeps
			// the browser so ResourceViewTable can reach it directly.
			tileBrowser = new TileBrowser(content);
		}

		public TileBrowser getTileBrowser ()
		{
			return tileBrowser;
		}

		/**
		 * The title is the text on this tab's button in the strip.
		 */
		@Override public String   getTabTitle ()    { return "Tiles";   }
		@Override public Table    getContentTable() { return content;   }
	}

	public static class WallsTab extends Tab
	{
		private WallsBrowser wallsBrowser;
		private VisTable content = new VisTable();

		public WallsTab ()
		{
			super(false, false);
			content.top().left();

			// Same construction as TilesTab: the browser fills the top-left aligned content table.
			wallsBrowser = new WallsBrowser(content);
		}

		public WallsBrowser getWallsBrowser ()
		{
			return wallsBrowser;
		}

		@Override public String   getTabTitle ()    { return "Walls";   }
		@Override public Table    getContentTable() { return content;   }
	}

	public static class ObjectsTab extends Tab
	{
		private ObjectBrowser objectBrowser;
		private VisTable content = new VisTable();

		public ObjectsTab ()
		{
			super(false, false);
			content.top().left();

			// Same construction as TilesTab; clearSelection on this browser is what
			// resetResourceViewSelection uses.
			objectBrowser = new ObjectBrowser(content);
		}

		public ObjectBrowser getObjectBrowser ()
		{
			return objectBrowser;
		}

		@Override public String   getTabTitle ()    { return "Objects";   }
		@Override public Table    getContentTable() { return content;   }
	}

	public static class DecalsTab extends Tab
	{
		private DecalBrowser decalBrowser;
		private VisTable content = new VisTable();

		public DecalsTab ()
		{
			super(false, false);
			content.top().left();

			// Same construction as TilesTab, with the browser filling its own content table.
			decalBrowser = new DecalBrowser(content);
		}

		public DecalBrowser getDecalBrowser ()
		{
			return decalBrowser;
		}

		@Override public String   getTabTitle ()    { return "Decals";   }
		@Override public Table    getContentTable() { return content;   }
	}

	public static class SpritesTab extends Tab
	{
		private SpriteBrowser spriteBrowser;
		private VisTable content = new VisTable();

		public SpritesTab ()
		{
			super(false, false);
			content.top().left();

			// Same construction as TilesTab, with the browser filling its own content table.
			spriteBrowser = new SpriteBrowser(content);
		}

		public SpriteBrowser getSpriteBrowser ()
		{
			return spriteBrowser;
		}

		@Override public String   getTabTitle ()    { return "Sprites";   }
		@Override public Table    getContentTable() { return content;   }
	}

	public static class EffectSpritesTab extends Tab
	{
		private EffectSpriteBrowser effectSpriteBrowser;
		private VisTable content = new VisTable();

		public EffectSpritesTab ()
		{
			super(false, false);
			content.top().left();

			// Same construction as TilesTab, with the browser filling its own content table.
			effectSpriteBrowser = new EffectSpriteBrowser(content);
		}

		public EffectSpriteBrowser getEffectSpriteBrowser ()
		{
			return effectSpriteBrowser;
		}

		/**
		 * The button text is "Effects", shorter than the class and browser names.
		 */
		@Override public String   getTabTitle ()    { return "Effects";   }
		@Override public Table    getContentTable() { return content;   }
	}

	public static class LightsTab extends Tab
	{
		private LightBrowser lightBrowser;
		private VisTable content = new VisTable();

		public LightsTab ()
		{
			super(false, false);
			content.top().left();

			// Same construction as TilesTab; resetResourceViewSelection calls resetResourceView on
			// this browser rather than clearing a selection.
			lightBrowser = new LightBrowser(content);
		}

		public LightBrowser getLightBrowser ()
		{
			return lightBrowser;
		}

		@Override public String   getTabTitle ()    { return "Lights";   }
		@Override public Table    getContentTable() { return content;   }
	}

	public static class CollisionsTab extends Tab
	{
		private CollisionsBrowser collisionsBrowser;
		private VisTable content = new VisTable();

		public CollisionsTab ()
		{
			super(false, false);
			content.top().left();

			// Same construction as TilesTab; like walls and lights, this browser gets a full reset
			// when selections are reset.
			collisionsBrowser = new CollisionsBrowser(content);
		}

		public CollisionsBrowser getCollisionsBrowser ()
		{
			return collisionsBrowser;
		}

		@Override public String   getTabTitle ()    { return "Collisions";   }
		@Override public Table    getContentTable() { return content;   }
	}
}
