/*
 * Collects rectangles to redraw, or a full flag that stands for the whole area. addRegion does
 * nothing while full is set, so refresh must run before a new batch is added. getCount merges
 * overlapping rectangles and should run before getRegions is read.
 */
package com.obterel.javaclient;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class RectangleRegion implements RegionSource {
	private Rectangle[] rects = new Rectangle[0];
	private int count;
	private boolean full;
	/**
	 * Starts at 0,0 and reaches the largest int in both directions, covering any area.
	 */
	private final static Rectangle[] FULL_BOUNDS = {new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE)};

	public int getCount() {
		// Consolidate before giving count
		if (full) {
			return 1;
		}

		// Finds the first intersecting pair, unions the later one into the earlier, then restarts,
		// because the grown rectangle may now overlap others. For example, (0,0,10,10) and
		// (5,5,10,10) become (0,0,15,15) and the count drops from 2 to 1. Rectangles that only
		// touch at an edge stay separate.
		boolean merged = true;
		while (merged) {
			merged = false;
			for (int i = 0; i < count - 1; ++i) {
				Rectangle outer = rects[i];
				for (int j = i + 1; j < count; ++j) {
					Rectangle inner = rects[j];
					if (!outer.intersects(inner))
						continue;

					merged = true;
					Rectangle2D.union(outer, inner, outer);
					rects[j] = rects[count-1];
					// The absorbed Rectangle is parked past count so addRegion can reuse it
					// through setBounds.
					rects[count-1] = inner;
					--count;
					break;
				}
				if (merged)
					break;
			}
		}

		return count;
	}

	public Rectangle[] getRegions() {
		// The array can be longer than the count; only the first getCount() entries are current.
		return full ? FULL_BOUNDS : rects;
	}

	public void addRegion(int offsetX, int offsetY, int x, int y) {
		if (full)
			return;
		if (count == rects.length) {
			// Grow the array only when every slot is already in use.
			rects = (Rectangle[])ArrayLib.append(rects, new Rectangle(offsetX, offsetY, x, y));
		} else
			rects[count].setBounds(offsetX, offsetY, x, y);
		++count;
	}

	public void reset() {
		full = true;
	}

	public void refresh() {
		count = 0;
		full = false;
	}

	public boolean isEnabled() {
		if (full)
			return true;

		if (count > 0)
			return true;

		return false;
	}

}
