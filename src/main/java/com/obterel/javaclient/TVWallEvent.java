package com.obterel.javaclient;

import java.awt.Dimension;

/**
 * A TV-wall (panel array) event between the product and the viewer. From the product: 0 start,
 * 1 playing, 2 stop, 3 port status, 4 repaint, 5 restart; to the product: 100-108 commands.
 */
public class TVWallEvent
{
    public int type;
    public PortInfo portInfo;
    /** Screen-mode window state (array mode, pair mode) with start (0) and exit (105). */
    public boolean visible;
    public boolean position;
    public Dimension cellSize;
}
