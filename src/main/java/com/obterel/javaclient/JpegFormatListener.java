package com.obterel.javaclient;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class JpegFormatListener implements ChangeListener {

  final ConfigDialog owner;

  JpegFormatListener(ConfigDialog owner) {
    this.owner = owner;
  }

  /**
   * Shares the owning dialog's handler with PNG button changes, so both buttons are treated alike.
   */
  public void stateChanged(ChangeEvent e) {
    owner.onFormatChanged(e);
  }
}
