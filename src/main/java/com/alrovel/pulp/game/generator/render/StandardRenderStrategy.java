/*
 * Turns a batch of stencilled rooms into one level output in output-local pixels, shifting each
 * room, slot or tile position by the output bounds origin. Shape rendering copies each stencil's
 * shape pixmap, then paints corridor tiles over the result. The preview starts as a copy of that
 * shape and adds connectors and standard slots in their group colours. Slot spawning only flags
 * slots through removeMe; merging then moves every slot into the output's shared slot groups,
 * after which flagged slots and unmarked door connector slots are dropped.
 */
package com.alrovel.pulp.game.generator.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.generator.RoomStencilInstance;
import com.alrovel.pulp.game.generator.StencilColor;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.slot.Connector;
import com.alrovel.pulp.game.generator.slot.Corridor;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotFunction;
import com.alrovel.pulp.game.generator.slot.SlotGroup;
import com.alrovel.pulp.game.generator.slot.SlotManager;

public class StandardRenderStrategy implements StencilRenderStrategy {

	/**
	 * Scratch list for cleanUpSlots, cleared on each call, so slots are removed after the group
	 * loops finish rather than while the slot lists are being walked.
	 */
	private Array<Slot> tmpSlotGroupArray = new Array<>();

	@Override
	public void renderLevelShape( Array<RoomStencilInstance> batch, LevelGeneratorOutput output ) {

		for ( int i = 0; i < batch.size; i++ ) {
			RoomStencilInstance instance = batch.get( i );
			PixmapRegion stencilPixmap = instance.getStencil().shapeRegion;
			// Converts to output-local coordinates: a room at (40,12) in an output whose origin is
			// (10,2) is drawn from (30,10).
			int targetX = instance.bounds.orig.x - output.bounds.orig.x;
			int targetY = instance.bounds.orig.y - output.bounds.orig.y;
			renderPixmap( instance.getStencil(), stencilPixmap, output.pixmapShape, targetX, targetY );
		}

		// Corridors are drawn after every room, so their Open tiles overwrite room pixels instead
		// of being overwritten by them.
		for ( int i = 0; i < batch.size; i++ ) {
			RoomStencilInstance instance = batch.get( i );
			renderCorridors( instance.getCorridors(), output.pixmapShape, output.bounds );
		}

	}

	@Override
	public void renderLevelPreview( Array<RoomStencilInstance> batch, LevelGeneratorOutput output ) {
		// Must run after renderLevelShape, since the preview starts from the finished shape
		// pixmap.
		output.pixmapPreview.drawPixmap(output.pixmapShape, 0, 0);

		for ( int i = 0; i < batch.size; i++ ) {
			RoomStencilInstance instance = batch.get( i );
			renderConnectors( instance.getConnectors(), output.pixmapPreview, output.bounds );
		}

		for ( int i = 0; i < batch.size; i++ ) {
			RoomStencilInstance instance = batch.get( i );
			renderSlots( instance.getSlotArrays(SlotFunction.Standard), output.pixmapPreview, output.bounds );
		}
	}

	@Override
	public void randomizeSlotSpawn(Array<RoomStencilInstance> batch, RandomNumbers random) {
		for ( int i = 0; i < batch.size; i++ ) {
			RoomStencilInstance instance = batch.get( i );
			RoomStencil stencil = instance.getStencil();
			SlotManager slots = instance.getSlots();
			for ( SlotGroup group : stencil.slotGroupManager.getSlotGroups() ) {
				Array<Slot> slotsByGroup = slots.getSlots(group.groupIndex);

				for ( int j = 0; j < slotsByGroup.size; j++ ) {
					Slot slot = slotsByGroup.get(j);
					// A slot's own chance takes priority, and the group chance applies only when
					// the slot's chance is exactly 1.0. For example, a slot at 1.0 in a group at
					// 0.5 gets a percentage of 50.
					if ( slot.spawnChance != 1.0f || group.spawnChance != 1.0f ) {
						int chanceInInt = 100;
						if ( slot.spawnChance != 1.0f ) {
							chanceInInt = (int) ( slot.spawnChance * 100.0f );
						} else if ( group.spawnChance != 1.0f ) {
							chanceInInt = (int) ( group.spawnChance * 100.0f );
						}

						// Slots are only flagged here. With a percentage of 50, a roll of 50 or
						// more flags the slot, and the flag is then honoured by the preview
						// renderers and by cleanUpSlots.
						if ( random.nextInt(0,99) >= chanceInInt ) {
							slot.removeMe = true;
						}

					}
				}
			}
		}
	}

	@Override
	public void mergeLevelSlots( Array<RoomStencilInstance> batch, LevelGeneratorOutput output ) {
		for ( int i = 0; i < batch.size; i++ ) {
			RoomStencilInstance instance = batch.get( i );
			RoomStencil stencil = instance.getStencil();
			SlotManager slots = instance.getSlots();
			for ( SlotGroup group : stencil.slotGroupManager.getSlotGroups() ) {

				// Equal groups from different rooms collapse into one output group; a group with
				// no match is copied, not shared, before it is added.
				SlotGroup exists = output.slotGroupManager.getComparableSlotGroup(group);
				if ( exists == null ) {
					exists = new SlotGroup();
					exists.set(group);
					output.slotGroupManager.addSlotGroup(exists);
				}

				Array<Slot> slotsByGroup = slots.getSlots(group.groupIndex);

				for ( Slot slot : slotsByGroup ) {
					// The same slot objects go into the output, so their group index and group
					// reference are rewritten to point at the merged output group.
					slot.groupIndex = exists.groupIndex;
					slot.slotGroup = exists;
					output.slots.addSlot(slot);
				}

			}
		}

		cleanUpSlots(output);
	}

	private void cleanUpSlots(LevelGeneratorOutput output) {
		tmpSlotGroupArray.clear();

		for ( SlotGroup group : output.slotGroupManager.getSlotGroups() ) {
			SlotGroup slotGroup = output.slotGroupManager.getComparableSlotGroup(group);
			Array<Slot> slotsByGroup = output.slots.getSlots( group.groupIndex );

			for ( Slot slot : slotsByGroup ) {
				// Door connector slots survive only when they are marked and not flagged; all
				// other slots survive unless flagged.
				if ( slotGroup.slotFunction == SlotFunction.DoorConnector ) {
					if ( !slot.isMarked() || slot.isRemoveMe() ) {
						tmpSlotGroupArray.add( slot );
					}
				} else {
					if ( slot.isRemoveMe() ) {
						tmpSlotGroupArray.add(slot);
					}
				}
			}
		}

		for ( Slot slot : tmpSlotGroupArray ) {
			output.slots.removeSlot( slot );
		}
	}

	public void renderPixmap( RoomStencil stencil, PixmapRegion region, Pixmap target, int targetX, int targetY ) {
		for ( int y = 0; y < region.getRegionHeight(); y++ ) {
			for ( int x = 0; x < region.getRegionWidth(); x++ ) {
				int transformedX = x + targetX;
				int transformedY = y + targetY;

				// Rows are read bottom-up: with a region height of 8, target row 0 takes region
				// row 7.
				int rgba = region.getPixel( x, region.getRegionHeight() -1 - y );
				StencilColor type = StencilColor.get( rgba, StencilColor.Unknown);


				int dstRgba = target.getPixel( transformedX, transformedY );
				StencilColor dstType = StencilColor.get( dstRgba, StencilColor.Unknown);


				// never draw over blocked/void points, skip unknown source pixels
				// and cells covered by door connector slots
				if ( dstType != StencilColor.Blocked && dstType != StencilColor.Void &&
						type != StencilColor.Unknown &&
						!stencil.slots.hasSlotsAt(x, y, SlotFunction.DoorConnector)) {

					target.drawPixel( transformedX, transformedY, rgba );
				}

			}
		}
	}

	public void renderSlots( Array<Array<Slot>> slots, Pixmap target, IntRectangle batchBounds ) {
		for ( int i = 0; i < slots.size; i++ ) {
			Array<Slot> slotArray = slots.get(i);
			for ( int j = 0; j < slotArray.size; j++ ) {
				Slot slot = slotArray.get(j);
				if ( !slot.isRemoveMe() ) {
					int color = Color.rgba8888( slot.slotGroup.groupColor );

					// Slot bounds are in level space and are drawn unflipped, shifted only by the
					// batch origin.
					for ( int x = slot.bounds.orig.x; x < slot.bounds.orig.x + slot.bounds.dims.x; x++ ) {
						for ( int y = slot.bounds.orig.y; y < slot.bounds.orig.y + slot.bounds.dims.y; y++ ) {
							target.drawPixel( x - batchBounds.orig.x, y - batchBounds.orig.y, color );
						}
					}
				}
			}
		}
	}

	public void renderConnectors( Array<Connector> connectors, Pixmap target, IntRectangle batchBounds ) {
		for ( int i = 0; i < connectors.size; i++ ) {
			Connector connector = connectors.get(i);
			if ( !connector.getSlot().isRemoveMe() ) {

				int x0 = 0;
				int x1 = 0;

				int y0 = 0;
				int y1 = 0;
				// East and West connectors draw a column one pixel wide and getWidth pixels tall;
				// North and South connectors draw a row one pixel tall.
				if ( connector.getSlot().direction == Slot.Direction.East || connector.getSlot().direction == Slot.Direction.West ) {
					x0 = connector.getSlot().bounds.orig.x;
					x1 = 1;

					// Left extension moves the start back so the strip ends at the slot origin;
					// for example, width 3 at y 10 covers 8 to 10.
					y0 = connector.getSlot().bounds.orig.y + ( connector.isLeftExtend() ? -( connector.getWidth() -1 ) : 0 );
					y1 = connector.getWidth();
				} else if ( connector.getSlot().direction == Slot.Direction.North || connector.getSlot().direction == Slot.Direction.South ) {
					y0 = connector.getSlot().bounds.orig.y;
					y1 = 1;

					x0 = connector.getSlot().bounds.orig.x + ( connector.isLeftExtend() ? -( connector.getWidth() -1 ) : 0 );
					x1 = connector.getWidth();
				} else {
					// some kind of issue
					PulpHero.log.error("Connector without direction {} {}", connector.getSlot().bounds.orig, connector.getWidth() );
				}

				int rgba = Color.rgba8888( connector.getSlot().getSlotGroup().groupColor );

				// When no direction was recognised, x1 and y1 are still 0, so these loops draw
				// nothing.
				for ( int x = x0; x < x0 + x1; x++ ) {
					for ( int y = y0; y < y0 + y1; y++ ) {
						target.drawPixel( x - batchBounds.orig.x, y - batchBounds.orig.y, rgba );
					}
				}
			}
		}
	}

	public void renderCorridors( Array<Corridor> corridors, Pixmap target, IntRectangle batchBounds ) {
		for ( int i = 0; i < corridors.size; i++ ) {
			Corridor corridor = corridors.get(i);
			for ( int j = 0; j < corridor.getCorridorTiles().size; j++ ) {
				IntVector2 tile = corridor.getCorridorTiles().get(j);
				// Corridor tiles are in level coordinates and are painted Open regardless of what
				// the shape pixmap already holds.
				target.drawPixel( tile.x - batchBounds.orig.x, tile.y - batchBounds.orig.y, StencilColor.Open.rgba8888() );
			}
		}
	}


}
