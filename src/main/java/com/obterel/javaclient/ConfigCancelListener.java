package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigCancelListener implements ActionListener {

  final ConfigDialog owner;

  ConfigCancelListener(ConfigDialog owner) {
    this.owner = owner;
  }

  /**
   * Hands Cancel button actions to the owning dialog.
   */
  public void actionPerformed(ActionEvent e) {
    owner.onCancelClicked(e);
  }
}
