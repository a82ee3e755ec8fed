package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {

  final ConfigDialog owner;

  ResetActionListener(ConfigDialog owner) {
    this.owner = owner;
  }

  /**
   * Hands reset actions to the owning dialog.
   */
  public void actionPerformed(ActionEvent e) {
    owner.onCancelClicked(e);
  }
}
