package com.obterel.javaclient;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderChangeListener implements ChangeListener {

  final ConfigDialog owner;

  SliderChangeListener(ConfigDialog owner) {
    this.owner = owner;
  }

  /**
   * Hands the slider event to the owning dialog's shared change handler.
   */
  public void stateChanged(ChangeEvent e) {
    owner.onFormatChanged(e);
  }
}
