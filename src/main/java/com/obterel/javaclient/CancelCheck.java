/*
 * Shows a small wait dialog with a "Please wait..." label, an indeterminate progress bar and a
 * Cancel button, modal or not as the caller chooses. startTask displays it on a new thread, and
 * isCancelled reports whether Cancel was pressed, after which the dialog disposes itself.
 */
package com.obterel.javaclient;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Undecorated dialog with an indeterminate progress bar and a Cancel button
 * that records whether the user cancelled.
 */
public class CancelCheck extends JDialog
{
    /**
     * Volatile so a thread polling isCancelled sees the write made by onCancel on another thread;
     * it starts false and only onCancel sets it.
     */
    volatile boolean cancelled;
    private JButton cancelButton;
    private JLabel messageLabel;
    private JProgressBar progressBar;

    public CancelCheck(Frame parent, boolean modal) {
        super(parent, modal);
        this.setUndecorated(true);

        buildUi();

        cancelled = false;
        this.setLocationRelativeTo(parent);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Shows the dialog from a new thread; for a modal dialog setVisible(true) blocks until the
     * dialog is disposed, so the caller of startTask is not held up.
     */
    public void startTask() {
        Runnable showDialog = new ShowDialogTask(this);
        Thread myThread = new Thread(showDialog);
        myThread.start();
    }

    private void buildUi() {
        progressBar = new JProgressBar();
        cancelButton = new JButton();
        messageLabel = new JLabel();

        // The window close action is ignored, and the dialog is undecorated, so pressing Cancel is
        // the dialog's own way to close.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        progressBar.setIndeterminate(true);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new CancelListener(this));

        messageLabel.setText("Please wait...");

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(1)
                .add(layout.createSequentialGroup()
                    .addContainerGap()
                    .add(layout.createParallelGroup(1).
                        add(messageLabel, -2, 175, -2)
                        .add(progressBar, -1, 265, Short.MAX_VALUE)
                        .add(2, cancelButton, -2, 79, -2))
                        .addContainerGap()));

        layout.setVerticalGroup(
            layout.createParallelGroup(1)
                .add(2,
                    layout.createSequentialGroup()
                        .addContainerGap()
                        .add(messageLabel, -1, 23, Short.MAX_VALUE)
                        .addPreferredGap(1)
                        .add(progressBar, -2, -1, -2)
                        .addPreferredGap(1)
                        .add(cancelButton, -2, 23, -2)
                        .add(11, 11, 11)));

        pack();
    }

    /**
     * The flag is set before dispose, so anything released when the dialog goes away already sees
     * cancelled as true.
     */
    final void onCancel(ActionEvent e) {
        cancelled = true;
        dispose();
    }
}
