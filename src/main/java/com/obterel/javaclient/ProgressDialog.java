/*
 * Shows a borderless, non-modal 150 by 25 progress bar centred over the parent frame; setProgress
 * moves it within 0 to 100.
 */
package com.obterel.javaclient;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * Undecorated dialog showing a progress bar from 0 to 100.
 */
public class ProgressDialog extends JDialog {

    public ProgressDialog(JFrame parent) {
        // False makes the dialog non-modal, so showing it does not block the caller.
        super(parent,false);
		
        setUndecorated(true);
        progressBar = new JProgressBar();
        progressBar.setMaximum(100);
        progressBar.setMinimum(0);
		
        getContentPane().add(progressBar);
        setProgress(0);
        setSize(150,25);
        setLocationRelativeTo(parent);
    }

    public void setProgress(int step) {
        progressBar.setValue(step);
    }

    JProgressBar progressBar;
}
