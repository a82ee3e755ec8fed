package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {

  final ConfigDialog owner;

  ButtonActionListener(ConfigDialog owner) {
    this.owner = owner;
  }

  /**
   * Hands button actions to the owning dialog.
   */
  public void actionPerformed(ActionEvent e) {
    owner.onOkClicked(e);
  }
}
