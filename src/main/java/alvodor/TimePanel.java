package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Editable HH:MM:SS display that advances once a second from a base time.
 */
public class TimePanel extends JPanel implements ActionListener, KeyListener
{
    Calendar    calendar;
    Timer       timer;
    boolean     running;
    long        startMillis;
    
    /**
     * Creates new form TimePanel
     */
    public TimePanel()
    {
        initComponents();
        // The timer ticks from construction, but ticks are ignored until setTime sets running.
        timer = new Timer(1000, this);
        running = false;
        timer.start();
        
        hourField.addKeyListener(this);
        secondField.addKeyListener(this);
        minuteField.addKeyListener(this);
        
        hourField.setDocument(new LengthLimitDocument(2, 2));
        secondField.setDocument(new LengthLimitDocument(2, 2));
        minuteField.setDocument(new LengthLimitDocument(2, 2));
    }

    /**
     * Toggle to set clock to ticking mode or "dead-time" mode.
     *
     * @param   val     true = ticking; false = frozen.
     */
    public void setRunning(boolean val)
    {
        // Only starts or stops the timer. running is unchanged, so ticking still needs setTime
        // first.
        if (val)
            timer.start();
        else
            timer.stop();
    }

    /**
     * Set the panel's time to a specific value.
     *
     * @param   val     The time to set.
     */
    public void setTime(Calendar val)
    {
        // The caller's Calendar is kept rather than copied, and updateCalendar later changes it in
        // place.
        calendar = val;
        running = true;
        startMillis = System.currentTimeMillis();
        showTime(val);
    }

    /**
     * Update the configured time from the field values on the panel.
     */
    public void updateCalendar()
    {
        // The field text is parsed, so an empty or non-numeric field throws NumberFormatException
        // here.
        calendar.set(Calendar.HOUR_OF_DAY, getField(TimePanel.FIELD_HOUR));
        calendar.set(Calendar.MINUTE, getField(TimePanel.FIELD_MINUTE));
        calendar.set(Calendar.SECOND, getField(TimePanel.FIELD_SECOND));

        // Restarts elapsed counting so the edited time becomes the new base.
        startMillis = System.currentTimeMillis();
    }

    public static final int FIELD_HOUR      = 1;
    public static final int FIELD_MINUTE    = 2;
    public static final int FIELD_SECOND    = 3;

    
    ///
    /// Get the current user-selected value of one of the clock fields.
    ///
    /// @param which  The clock field to be retrieved.
    ///
    /// @return Integer value of the field.
    ///
    
    public int getField(int which)
    {
        JTextField field = null;

        switch (which)
        {
            case FIELD_HOUR:
                field = hourField;
                break;
            case FIELD_MINUTE:
                field = minuteField;
                break;
            case FIELD_SECOND:
                field = secondField;
                break;
        }

        // An unknown selector gives 0 instead of throwing.
        if (field == null)      // unknown field
            return 0;
        
        String val = field.getText();
        return Integer.parseInt(val);
    }

    void setFields(int hours, int minutes, int seconds)
    {
        // Zero-padded to two digits, so 7 becomes "07".
        String hoursStr = String.format("%02d", hours);
        String minutesStr = String.format("%02d", minutes);
        String secondsStr = String.format("%02d", seconds);
        hourField.setText(hoursStr);
        minuteField.setText(minutesStr);
        secondField.setText(secondsStr);
    }
    
    void showTime(Calendar cal)
    {
        setFields(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        hourField = new javax.swing.JTextField();
        colon1 = new javax.swing.JLabel();
        minuteField = new javax.swing.JTextField();
        colon2 = new javax.swing.JLabel();
        secondField = new javax.swing.JTextField();

        setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.LINE_AXIS));

        hourField.setBorder(null);
        add(hourField);

        colon1.setText(":");
        add(colon1);

        minuteField.setBorder(null);
        add(minuteField);

        colon2.setText(":");
        add(colon2);

        secondField.setBorder(null);
        add(secondField);
    }


    ///
    /// Receive Tick events when the timer expires.
    ///

    public void actionPerformed(ActionEvent evt)
    {
        if (! running)
            return;
        
        // A hidden panel skips the update. The next visible tick catches up, because time is
        // computed from startMillis.
        if (! this.isVisible())
            return;
        
        long lastMillis = System.currentTimeMillis();
        // Whole seconds since the base, truncated: 2500 ms gives 2.
        long diffMillis = (lastMillis-startMillis)/1000;

        // Works on a copy so calendar stays the base time. Each tick recomputes from it rather
        // than adding one second.
        Calendar tempCal = (Calendar) calendar.clone();
        tempCal.add(Calendar.SECOND, (int) diffMillis);
        showTime(tempCal);
    }


    ///
    /// Key event processing callback.
    ///
    /// This method handles timer interruption.
    ///

    public void keyTyped(KeyEvent evt)
    {
        // Typing freezes the display so ticks do not overwrite the user's edit; setRunning(true)
        // resumes it.
        timer.stop();
    }

    public void keyPressed(KeyEvent evt)
    {
    }

    public void keyReleased(KeyEvent evt)
    {
    }

    private javax.swing.JLabel colon1;
    private javax.swing.JLabel colon2;
    private javax.swing.JTextField hourField;
    private javax.swing.JTextField minuteField;
    private javax.swing.JTextField secondField;
}
