/*
 * Resolves a component's minimum, preferred and maximum sizes from FormConstraints, where a
 * negative width or height means the component's own size applies, and clamps a size into that
 * range. eliminateGaps compacts grid placements in place by removing grid lines on which no item
 * starts or no item ends.
 */
package com.selmedor.layout.core;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

/**
 * This class contains static utility methods for computing component sizes.
 */
public final class ComponentSizes {
    /**
     * An unbounded default, so the maximum limits a size only when the constraints set one.
     */
    private static final Dimension maxSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);

    public static Dimension minimumSize(Component component, FormConstraints constraints) {
        return resolveSize(constraints.minimumSize, component.getMinimumSize());
    }

    public static Dimension maximumSize(Component component, FormConstraints constraints) {
        return resolveSize(constraints.maximumSize, maxSize);
    }

    public static Dimension preferredSize(Component component, FormConstraints constraints) {
        return resolveSize(constraints.preferredSize, component.getPreferredSize());
    }

    private static Dimension resolveSize(Dimension constrainedSize, Dimension defaultSize) {
        // For example, a constraint of (-1, 20) over a default of (80, 15) gives (80, 20).
        int width = constrainedSize.width >= 0 ? constrainedSize.width : defaultSize.width;
        int height = constrainedSize.height >= 0 ? constrainedSize.height : defaultSize.height;
        return new Dimension(width, height);
    }

    public static void clampSize(Component component, FormConstraints constraints, Dimension size) {
        Dimension min = minimumSize(component, constraints);
        Dimension max = maximumSize(component, constraints);
        // The maximum is applied last, so it wins if the minimum exceeds it; size is changed in
        // place.
        size.width = Math.max(size.width, min.width);
        size.height = Math.max(size.height, min.height);
        size.width = Math.min(size.width, max.width);
        size.height = Math.min(size.height, max.height);
    }

    /**
     * a holds each item's start index and b its span. Both arrays are adjusted in place, and
     * eliminated, if given, receives each removed index.
     */
    public static int eliminateGaps(int[] a, int[] b, ArrayList eliminated) {
        int n = a.length;
        if (n != b.length) throw new IllegalArgumentException("size mismatch: " + n + ", " + b.length);
        if (eliminated != null) {
            if (eliminated.size() != 0) throw new IllegalArgumentException("eliminated must be empty");
        }
        int gridSize = 0;
        for (int i = 0; i < n; ++i) gridSize = Math.max(gridSize, a[i] + b[i]);
        for (int j = gridSize - 1; j >= 0; --j) {
            boolean start = false;
            boolean end = false;
            for (int i = 0; i < n; ++i) {
                if (a[i] == j) start = true;
                if (a[i] + b[i] - 1 == j) end = true;
            }
            if (!start || !end) {
                if (eliminated != null) eliminated.add(new Integer(j));
                for (int i = 0; i < n; ++i) {
                    boolean within = a[i] <= j && j < (a[i] + b[i]);
                    boolean after = a[i] > j;
                    if (within) --b[i];
                    if (after) --a[i];
                }
                --gridSize;
            }
        }
        return gridSize;
    }
}
