package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigOkListener implements ActionListener {

  final ConfigDialog owner;

  ConfigOkListener(ConfigDialog owner) {
    this.owner = owner;
  }

  /**
   * Hands OK button actions to the owning dialog.
   */
  public void actionPerformed(ActionEvent e) {
    owner.onOkClicked(e);
  }
}
