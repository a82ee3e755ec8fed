/*
 * Carries a target, mode and key list to MacroManager.sendKeys, so dispatchHotkey can replay a
 * macro with its per-key sleeps on a separate thread.
 */
package com.obterel.javaclient;

import java.awt.Component;
import java.util.Vector;

class HotkeySendTask implements Runnable {
	final Component target;
	final int mode;
	final Vector keys;
	final MacroManager owner;

	HotkeySendTask(MacroManager owner, Component target, int mode, Vector keys) {
		this.owner = owner;
		this.target = target;
		this.mode = mode;
		this.keys = keys;
	}

	public void run() {
		this.owner.sendKeys(this.target, this.mode, this.keys);
	}
}
