package com.obterel.javaclient;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PngFormatListener implements ChangeListener {

  final ConfigDialog owner;

  PngFormatListener(ConfigDialog owner) {
    this.owner = owner;
  }

  /**
   * Hands the PNG button's change event to the owning dialog's shared change handler.
   */
  public void stateChanged(ChangeEvent e) {
    owner.onFormatChanged(e);
  }
}
