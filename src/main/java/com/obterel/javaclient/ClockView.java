/*
 * Shows an editable HH:MM:SS clock that runs forward from a base Calendar. setTime stores the base
 * and the system time at that moment, and a one-second Swing timer then displays the base plus the
 * whole seconds elapsed. Typing in any field stops the timer. applyFields writes the three field
 * values back into the base and restarts the elapsed count. setTimerRunning starts or stops the
 * ticks from outside.
 */
package com.obterel.javaclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

public class ClockView extends JPanel implements ActionListener, KeyListener {

    /**
     * Holds the caller's Calendar by reference, so applyFields changes the caller's object in
     * place.
     */
    Calendar baseTime;
    Timer ticker;
    boolean timeSet;
    /**
     * System time in milliseconds when baseTime was last set or applied; every tick measures
     * elapsed time from this value.
     */
    long baseMillis;

    /**
     * The timer starts at once, but each tick returns early until setTime has set timeSet.
     */
    public ClockView() {
        buildFields();
        ticker = new Timer(1000, this);
        timeSet = false;
        ticker.start();
        hourField.addKeyListener(this);
        secondField.addKeyListener(this);
        minuteField.addKeyListener(this);

        // Each of the three fields gets its own HexDocument(2, 2) instance.
        hourField.setDocument(new HexDocument(2, 2));
        secondField.setDocument(new HexDocument(2, 2));
        minuteField.setDocument(new HexDocument(2, 2));
    }

    public void setTimerRunning(boolean bStart) {
        if (bStart) {
            ticker.start();
        } else {
            ticker.stop();
        }
    }

    public void setTime(Calendar base) {
        baseTime = base;
        timeSet = true;
        baseMillis = System.currentTimeMillis();
        showCalendar(baseTime);
    }

    /**
     * Needs setTime first, because baseTime stays null until then. Integer.parseInt in
     * getFieldValue throws NumberFormatException when a field is empty or non-numeric.
     */
    public void applyFields() {
        baseTime.set(Calendar.HOUR_OF_DAY, getFieldValue(HOUR_FIELD));
        baseTime.set(Calendar.MINUTE, getFieldValue(MINUTE_FIELD));
        baseTime.set(Calendar.SECOND, getFieldValue(SECOND_FIELD));
        // Resetting the reference moment makes the display continue from the entered time instead
        // of adding the seconds that passed before the edit.
        baseMillis = System.currentTimeMillis();
    }

    /**
     * Maps one of the three public field constants to its text field and parses that field's text
     * as a decimal int; any other code returns 0.
     */
    public int getFieldValue(int fType) {
        JTextField tf = null;
        switch (fType) {
            case HOUR_FIELD:
                tf = hourField;
                break;
            case SECOND_FIELD:
                tf = secondField;
                break;
            case MINUTE_FIELD:
                tf = minuteField;
                break;
        }
        if (tf == null) {
            return 0;
        }
        String ft = tf.getText();
        return Integer.parseInt(ft);
    }

    void setFieldTexts(int hours, int minutes, int seconds) {
        // %02d pads to two digits, so 7 becomes "07" and 12 stays "12".
        String hs = String.format("%02d", hours);
        String ms = String.format("%02d", minutes);
        String ss = String.format("%02d", seconds);
        hourField.setText(hs);
        minuteField.setText(ms);
        secondField.setText(ss);
    }

    void showCalendar(Calendar c) {
        setFieldTexts(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    private void buildFields() {

        hourField = new JTextField();
        colonLabel1 = new JLabel();
        minuteField = new JTextField();
        colonLabel2 = new JLabel();
        secondField = new JTextField();

        this.setBorder(BorderFactory.createBevelBorder(1));
        this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        hourField.setBorder(null);
        this.add(hourField);

        colonLabel1.setText(":");
        this.add(colonLabel1);

        minuteField.setBorder(null);
        this.add(minuteField);

        colonLabel2.setText(":");
        this.add(colonLabel2);

        secondField.setBorder(null);
        this.add(secondField);

    }

    public void actionPerformed(ActionEvent e) {
        if (!timeSet) {
            return;
        }
        // A hidden panel skips the update; the next visible tick recomputes from baseMillis, so no
        // time is lost.
        if (!this.isVisible()) {
            return;
        }
        long millis = System.currentTimeMillis();
        long delta = millis - baseMillis;
        // Integer division keeps whole seconds only: 2999 ms elapsed gives 2.
        delta = delta / 1000;
        // Working on a clone adds the full elapsed time to the unchanged base on each tick instead
        // of adding it up across ticks.
        Calendar display = (Calendar) baseTime.clone();
        // add carries seconds into minutes and hours. A base of
        // 10:20:50 plus 15 s displays 10:21:05.
        display.add(Calendar.SECOND, (int) delta);
        showCalendar(display);
    }

    public void keyTyped(KeyEvent e) {
        // Stops ticking so the next tick does not overwrite the text being typed;
        // setTimerRunning(true) resumes it.
        ticker.stop();
    }

    public void keyPressed(KeyEvent e) {

    }

    public void keyReleased(KeyEvent e) {

    }

    /**
     * Field codes accepted by getFieldValue.
     */
    public static final int HOUR_FIELD = 1;
    public static final int MINUTE_FIELD = 2;
    public static final int SECOND_FIELD = 3;
    private javax.swing.JLabel colonLabel1;
    private javax.swing.JLabel colonLabel2;
    private javax.swing.JTextField hourField;
    private javax.swing.JTextField minuteField;
    private javax.swing.JTextField secondField;
}
