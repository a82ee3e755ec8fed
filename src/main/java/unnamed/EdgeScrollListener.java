package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Scrolls the view by 30 pixels toward any edge the pointer is within 50 pixels of. A tick counter
 * makes about half a second of hovering needed before it moves.
 */
class EdgeScrollListener implements ActionListener {
    final RemoteViewPanel panel;

    EdgeScrollListener( RemoteViewPanel c ) { panel = c; }

    @Override
    public void actionPerformed( ActionEvent e ) {
        panel.scrollTargetX = panel.offset.x;
        panel.scrollTargetY = panel.offset.y;
        if ( panel.mouseOut ) {
            panel.edgeCount = 0;
            return;
        }
        panel.edgeScrolling = false;
        if ( panel.mouseX < 50 ) {
            panel.scrollTargetX -= 30;
            panel.edgeScrolling = true;
        }
        if ( panel.mouseY < 50 ) {
            panel.scrollTargetY -= 30;
            panel.edgeScrolling = true;
        }
        if ( panel.mouseX > panel.bounds.width - 50 ) {
            panel.scrollTargetX += 30;
            panel.edgeScrolling = true;
        }
        if ( panel.mouseY > panel.bounds.height - 50 ) {
            panel.scrollTargetY += 30;
            panel.edgeScrolling = true;
        }
        if ( !panel.edgeScrolling ) {
            panel.edgeCount = 0;
            return;
        }
        // The first five ticks near an edge only count; scrolling starts on the sixth.
        if ( ( panel.edgeScrolling ) && ( panel.edgeCount < 5 ) ) {
            ++panel.edgeCount;
            return;
        }
        // The target is clamped to run from 0 to viewSize minus extent. If the view is smaller
        // than the extent, the upper clamp applies last and can make the target negative.
        if ( panel.scrollTargetX < 0 ) panel.scrollTargetX = 0;
        if ( panel.scrollTargetY < 0 ) panel.scrollTargetY = 0;
        if ( panel.scrollTargetX > panel.viewSize.width - panel.extent.width )
            panel.scrollTargetX = panel.viewSize.width - panel.extent.width;

        if ( panel.scrollTargetY > panel.viewSize.height - panel.extent.height )
            panel.scrollTargetY = panel.viewSize.height - panel.extent.height;

        // Scrolling stops once clamped at an edge, so the view does not repaint with no change.
        if ( ( panel.scrollTargetX == panel.lastScrollX )
            && ( panel.scrollTargetY == panel.lastScrollY ) ) {
            return;
        }
        panel.lastScrollX = panel.scrollTargetX;
        panel.lastScrollY = panel.scrollTargetY;
        panel.setPointer( panel.scrollTargetX, panel.scrollTargetY );
        panel.repaint();
    }
}
