/*
 * Builds a login screen: a LoginPanel form, the product logo and a host name label placed at
 * absolute positions, plus a 50 ms Swing timer whose ticks animate a gradient on the form's
 * message label by swapping its two captured colors every 100 progress units. The accessor methods
 * pass straight through to the form's fields and button. The static buildLogoutPanel lays out a
 * separate logout panel in the same style.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class LogoPanel
    extends JPanel
    implements ActionListener
{
    /**
     * Login form owned by this panel; every accessor below reads or writes its fields.
     */
    LoginPanel form;

    Timer timer;
    /**
     * Animation progress in 0..99, advanced by step on each tick; direction changes sign each time
     * offset wraps.
     */
    int offset = 0;
    int step = 2;
    int direction = 1;

    /**
     * Captured from the message label at construction and swapped between start and end on each
     * half of the animation.
     */
    Color fromColor;
    Color toColor;

    /**
     * Lays out children with absolute bounds: the form at y 80, the logo 40 pixels below it and
     * the host label 10 pixels below the logo, centered on the form's preferred width; the
     * preferred height ends at the host label's bottom edge.
     */
    LogoPanel(String title, ActionListener listener)
    {
        Rectangle bounds = new Rectangle();

        setLayout(null);

        form = new LoginPanel(title, listener);
        Dimension loginDim = form.getPreferredSize();

        bounds.x = 0;
        bounds.y = 80;
        bounds.width = loginDim.width;
        bounds.height = loginDim.height;

        add(form);
        form.setBounds(bounds);

        URL iconUrl = LogoPanel.class.getResource("resources/images/product_logo.gif");
        ImageIcon logoIcon = new ImageIcon(iconUrl);
        // bounds still holds the form's top and height, so the logo starts 40 pixels under the
        // form.
        bounds.x = (loginDim.width - logoIcon.getIconWidth()) / 2;
        bounds.y = bounds.y + bounds.height + 40;
        bounds.width = logoIcon.getIconWidth();
        bounds.height = logoIcon.getIconHeight();

        JLabel logoLabel = new JLabel();

        logoLabel.setIcon(logoIcon);
        add(logoLabel);
        logoLabel.setBounds(bounds);

        JLabel hostLabel = new JLabel();

        bounds.y = bounds.y + bounds.height + 10;
        bounds.width = 280;
        bounds.x = (loginDim.width - bounds.width) / 2;
        bounds.height = 20;
        add(hostLabel);

        Font smallFont = new Font("SansSerif", 0, 10);

        hostLabel.setHorizontalAlignment(SwingConstants.CENTER);
        hostLabel.setFont(smallFont);
        hostLabel.setBounds(bounds);
        hostLabel.setText(AppConfig.defaultHost);

        Dimension panelSize = new Dimension(loginDim.width, bounds.y + bounds.height);

        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);
        setPreferredSize(panelSize);
        form.usernameField.requestFocusInWindow();

        fromColor = form.messageLabel.getStartColor();
        toColor = form.messageLabel.getEndColor();

        // Created stopped; setAnimating(true) starts it, and each 50 ms tick calls actionPerformed
        // on this panel.
        timer = new Timer(50, this);
    }

    /**
     * Stopping also resets offset and the label's progress to zero; direction keeps its value.
     */
    void setAnimating(boolean animate)
    {
        if (animate)
        {
            timer.start();
        }
        else
        {
            timer.stop();

            offset = 0;
            form.messageLabel.setProgress(0);
        }
    }

    String getUsername()
    {
        return form.usernameField.getText();
    }

    String getPassword()
    {
        return form.passwordField.getText();
    }    

    JButton getSubmitButton()
    {
        return form.loginButton;
    }

    void setUsername(String username)
    {
        form.usernameField.setText(username);
    }

    void setPassword(String password)
    {
        form.passwordField.setText(password);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Example: with step 2 it takes 50 ticks, 2.5 seconds at 50 ms, to reach 100, where offset
        // wraps to 0 and direction flips.
        this.offset += this.step;

        if (this.offset >= 100)
        {
            this.offset = 0;
            this.direction = (-this.direction);
        }

        // direction picks which captured color is the label's start, so the gradient runs one way
        // and then back.
        if (this.direction < 0)
        {
            form.messageLabel.setStartColor(this.fromColor);
            form.messageLabel.setEndColor(this.toColor);
        }
        else
        {
            form.messageLabel.setStartColor(this.toColor);
            form.messageLabel.setEndColor(this.fromColor);
        }

        form.messageLabel.setProgress(this.offset);
    }

    /**
     * Fills the given panel with a dark title bar, the message, the product logo and the host
     * label at fixed positions for a 386-pixel-wide area; its preferred height ends 5 pixels below
     * the host label.
     */
    static void buildLogoutPanel(JPanel panel, String title, String message)
    {
        panel.setBackground(LoginPanel.BACKGROUND_COLOR);
        panel.setLayout(null);

        JLabel titleLabel = new JLabel(title + " Logout");
        Font titleFont = new Font("SansSerif", 0, 20);

        titleLabel.setFont(titleFont);
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setVerticalAlignment(SwingConstants.CENTER);
        titleLabel.setOpaque(true);
        titleLabel.setBackground(new Color(50, 50, 50));
        titleLabel.setForeground(new Color(255, 255, 255));
        panel.add(titleLabel);

        Rectangle bounds = new Rectangle();
        bounds.x = 3;
        bounds.y = 3;
        bounds.width = 380;
        bounds.height = 28;
        titleLabel.setBounds(bounds);
        // The message label reuses x 3, width 380 and height 28, with y moved to 50.
        bounds.y = 50;

        Font messageFont = new Font("SansSerif", 0, 10);
        JLabel messageLabel = new JLabel();

        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setFont(messageFont);
        messageLabel.setBounds(bounds);
        messageLabel.setText(message);
        panel.add(messageLabel);

        bounds.y += 80;

        Dimension logoArea = new Dimension(386, 80);

        URL iconUrl = LogoPanel.class.getResource("resources/images/product_logo.gif");
        ImageIcon logoIcon = new ImageIcon(iconUrl);
        bounds.x = (logoArea.width - logoIcon.getIconWidth()) / 2;
        // The logo's top comes from the message label's height: 28 + 120 gives y 148.
        bounds.y = bounds.height + 120;
        bounds.width = logoIcon.getIconWidth();
        bounds.height = logoIcon.getIconHeight();

        JLabel logoLabel = new JLabel();
        logoLabel.setIcon(logoIcon);
        panel.add(logoLabel);
        logoLabel.setBounds(bounds);

        JLabel hostLabel = new JLabel();

        bounds.y += bounds.height + 10;
        bounds.width = 380;
        // (386 - 380) / 2 puts the host label at x 3.
        bounds.x = (logoArea.width - bounds.width) / 2;
        bounds.height = 20;
        panel.add(hostLabel);

        Font hostFont = new Font("SansSerif", 0, 10);

        hostLabel.setHorizontalAlignment(SwingConstants.CENTER);
        hostLabel.setFont(hostFont);
        hostLabel.setBounds(bounds);
        hostLabel.setText(AppConfig.defaultHost);

        Dimension panelSize = new Dimension(logoArea.width, bounds.y + bounds.height + 5);

        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.setPreferredSize(panelSize);
    }
}
