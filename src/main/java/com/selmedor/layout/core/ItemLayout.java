/*
 * Gives BaseLayout extents taken from each item's FormConstraints. Item size, count and row
 * heights come from the model or from BaseLayout's dimension lookups.
 */
package com.selmedor.layout.core;

final class ItemLayout extends BaseLayout {
    public ItemLayout(LayoutModel model, int containerSize) {
        super(model, containerSize);
    }

    protected int getMinExtent(FormConstraints constraints) {
        return constraints.getMinExtent();
    }

    protected int getPrefExtent(FormConstraints constraints) {
        return constraints.getPrefExtent();
    }

    int getItemSize(int item) {
        return model.getItem(item).getSize();
    }

    public int getRowHeight(int index) {
        return getRowDimension(index).height;
    }

    public int getCount() {
        return model.getCount();
    }

    public int getHeight(int row) {
        return getDimension(row).height;
    }
}
