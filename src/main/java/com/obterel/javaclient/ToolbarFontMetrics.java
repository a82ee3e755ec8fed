/*
 * Concrete FontMetrics for the label font; ToolbarBase needs this subclass because the FontMetrics
 * constructor is protected.
 */
package com.obterel.javaclient;

import java.awt.Font;
import java.awt.FontMetrics;

class ToolbarFontMetrics extends FontMetrics
{
    final ToolbarBase owner;

    ToolbarFontMetrics(ToolbarBase owner, Font font) {
        super(font);
        this.owner = owner;
    }

}
