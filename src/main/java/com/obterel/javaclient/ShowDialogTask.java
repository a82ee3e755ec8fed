/*
 * Runnable that makes its CancelCheck visible; CancelCheck.startTask runs it on a new thread.
 */
package com.obterel.javaclient;

class ShowDialogTask implements Runnable
{
    final CancelCheck owner;
    ShowDialogTask(CancelCheck owner) {
        this.owner = owner;
    }

    public void run() {
        owner.setVisible(true);
    }
};
