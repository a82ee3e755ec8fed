package com.obterel.javaclient;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpinnerChangeListener implements ChangeListener {

  final ConfigDialog owner;

  SpinnerChangeListener(ConfigDialog owner) {
    this.owner = owner;
  }

  /**
   * Shares the owning dialog's handler with slider changes, so both controls are treated alike.
   */
  public void stateChanged(ChangeEvent e) {
    owner.onFormatChanged(e);
  }
}
