/*
 * Passes every change event to the owning ConfigDialog's onQualityChanged handler, which is fixed
 * at construction.
 */
package com.obterel.javaclient;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ModelChangeListener implements ChangeListener {

  final ConfigDialog owner;

  ModelChangeListener(ConfigDialog owner) {
    this.owner = owner;
  }

  public void stateChanged(ChangeEvent e) {
    owner.onQualityChanged(e);
  }
}
