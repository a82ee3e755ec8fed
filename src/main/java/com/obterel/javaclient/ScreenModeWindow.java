/*
 * Builds the nine-button toolbar once from buttonSpecs, registering each spec with the
 * ViewerToolbar controller, and keeps the pause state plus array and pair mode flags. The panel
 * stays empty until build runs, and later build calls do nothing. updateButtons enables the five
 * navigation buttons only in array mode and sets the exit tooltip. handleAction toggles pause,
 * rewrites the pause command to TVPause or TVResume, and forwards every event to the listener
 * given at construction.
 */
package com.obterel.javaclient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * Array-mode toolbar. Every button reports through one ScreenModeButtonListener to handleAction, which hands
 * the event on to the listener given at construction.
 */
public class ScreenModeWindow {

    /**
     * Each spec starts with no button; build assigns buttons by array position, so the order here
     * must match the assignments there.
     */
    ListItem[] buttonSpecs = {
        new ListItem(0, false, false, false, null, "/res/vb_pause.gif", "Pause", "TVPause"),
        new ListItem(1, false, false, false, null, "/res/vb_forward.gif", "Skip ahead 1 port", "TVSkipNext"),
        new ListItem(2, false, false, false, null, "/res/vb_backward.gif", "Skip back 1 port", "TVSkipPrev"),
        new ListItem(3, false, false, false, null, "/res/vb_last.gif", "Skip ahead 4 ports", "TVSkipNextn"),
        new ListItem(4, false, false, false, null, "/res/vb_first.gif", "Skip back 4 ports", "TVSkipPrevn"),
        new ListItem(5, false, false, false, null, "/res/vb_increase.gif", "Show more ports", "TVIncrease"),
        new ListItem(6, false, false, false, null, "/res/vb_decrease.gif", "Show fewer ports", "TVDecrease"),
        new ListItem(7, false, false, false, null, "/res/vb_4_3.gif", "Keep 4:3 ratio", "TVKeep4_3"),
        new ListItem(8, false, false, false, null, "/res/vb_exit.gif", "Exit Panel Array Mode", "TVExit"),};
    JPanel panel = new JPanel();
    ViewerToolbar controller;
    JToolBar toolBar = new JToolBar();
    /**
     * Guards build so that buttons, listeners and specs are added only once.
     */
    boolean started;
    ActionListener listener;
    ActionListener buttonListener;
    boolean arrayMode;
    boolean pairMode;
    JButton pauseButton = new JButton();
    JButton skipAheadButton = new JButton();
    JButton skipBackButton = new JButton();
    JButton skipAheadFourButton = new JButton();
    JButton skipBackFourButton = new JButton();
    JButton increaseButton = new JButton();
    JButton decreaseButton = new JButton();
    JButton keepRatioButton = new JButton();
    JButton exitButton = new JButton();
    /**
     * Flipped by handleAction, which also swaps the icon; setPlaying changes only this flag.
     */
    private boolean paused;
    ImageIcon pauseIcon;
    ImageIcon resumeIcon;

    /**
     * Only stores references; no widget is configured until build runs.
     */
    public ScreenModeWindow(ViewerToolbar cont, ActionListener list) {
        controller = cont;
        started = false;
        listener = list;
        buttonListener = new ScreenModeButtonListener(this);
    }

    void build() {
        if (started) {
            return;
        }
        started = true;
        paused = false;

        pauseIcon = new ImageIcon(getClass().getResource("/res/vb_pause.gif"));
        resumeIcon = new ImageIcon(getClass().getResource("/res/vb_resume.gif"));

        Border b = BorderFactory.createLineBorder(Color.white, 1);

        toolBar.setFloatable(false);
        toolBar.setBackground(Color.white);
        toolBar.setBorder(b);
        panel.setBackground(Color.red);

        // Index 0 is pause, 1 and 2 skip one port, 3 and 4 skip four, 5 and 6 change the count, 7
        // keeps the ratio and 8 exits.
        buttonSpecs[0].button = pauseButton;
        buttonSpecs[1].button = skipAheadButton;
        buttonSpecs[2].button = skipBackButton;
        buttonSpecs[3].button = skipAheadFourButton;
        buttonSpecs[4].button = skipBackFourButton;
        buttonSpecs[5].button = increaseButton;
        buttonSpecs[6].button = decreaseButton;
        buttonSpecs[7].button = keepRatioButton;
        buttonSpecs[8].button = exitButton;

        for (int i = 0; i < buttonSpecs.length; i++) {
            controller.addButtonSpec(buttonSpecs[i]);
            toolBar.add(buttonSpecs[i].button);
            buttonSpecs[i].button.addActionListener(buttonListener);
            if (buttonSpecs[i].actionCommand.equalsIgnoreCase("TVExit")) {
                exitButton = buttonSpecs[i].button;
            }
        }

        // Sixteen pixels per button plus eight: nine specs give 9 * 16 + 8 = 152 pixels wide by 40
        // high.
        int width = buttonSpecs.length * 16 + 8;
        panel.setBackground(Color.white);
        panel.add(toolBar);

        panel.setPreferredSize(new Dimension(width, 40));
    }

    boolean isStarted() {
        return started;
    }

    public void setPlaying(boolean state) {
        if (state) {
            paused = false;
        } else {
            paused = true;
        }
    }

    JPanel getPanel() {
        return panel;
    }

    /**
     * Navigation buttons are enabled only in array mode; pair mode alone keeps them disabled but
     * still gives the exit button the array-mode tooltip. The increase, decrease and ratio buttons
     * are not touched.
     */
    public void updateButtons(boolean mult, boolean pair) {
        arrayMode = mult;
        pairMode = pair;
        boolean enab = true;

        if (!arrayMode) {
            enab = false;
        }

        if ((!arrayMode) && (!pairMode)) {
            exitButton.setToolTipText("Exit Program");
        } else {
            exitButton.setToolTipText("Exit Panel Array Mode");
        }
        pauseButton.setEnabled(enab);
        skipAheadButton.setEnabled(enab);
        skipBackButton.setEnabled(enab);
        skipAheadFourButton.setEnabled(enab);
        skipBackFourButton.setEnabled(enab);
    }

    /**
     * True when either array mode or pair mode is on.
     */
    public boolean isArrayMode() {
        if (!arrayMode && !pairMode) {
            return false;
        } else {
            return true;
        }
    }

    void handleAction(ActionEvent a) {
        // The toggled state decides the command sent on: a new event with the same source and id
        // carries TVPause when pausing and TVResume when resuming.
        if (a.getActionCommand().equals("TVPause")) {
            paused = !paused;
            if (paused) {
                a = new ActionEvent(a.getSource(), a.getID(), "TVPause");
                pauseButton.setIcon(resumeIcon);
                pauseButton.setToolTipText("Resume");
            } else {
                a = new ActionEvent(a.getSource(), a.getID(), "TVResume");
                pauseButton.setIcon(pauseIcon);
                pauseButton.setToolTipText("Pause");
            }
        }
        // With no outer listener the pause icon still toggles but no event is passed on.
        if (listener != null) {
            listener.actionPerformed(a);
        }
    }
}
