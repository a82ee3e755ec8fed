/*
 * A JPanel drawn as an image button: paint draws a cached copy of the current image at an alpha,
 * made gray while the button is inactive. setAlpha rebuilds that cache when the image, the state
 * or the active flag changes, and paint keeps retrying until the image reports a width. Two-state
 * buttons keep primary and alternate images in two-slot arrays, with labels used as tooltips, and
 * setState switches between the slots. fireAction, given a mouse event, notifies the registered
 * listeners in order, with the index and modifiers packed into the event id.
 */
package aten.OSDToolBar;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.util.Vector;

import javax.swing.JPanel;

public class OSDButton extends JPanel {

    public OSDButton() {
        initialize();
    }

    /**
     * The index ends up in the low half of each fired event id; the other constructors leave it at
     * -1.
     */
    public OSDButton(int buttonIndex) {
        this.index = buttonIndex;
        initialize();
    }

    public OSDButton(LayoutManager layout) {
        super(layout);
        initialize();
    }

    public void setData(Object data) {
        this.data = data;
    }

    private void initialize() {
        originalCursor = this.getCursor();
        addMouseListener(new OSDButtonMouseAdapter(this));
    }

    /**
     * Unlike updateContent, this neither re-renders nor drops the cached gray copy, so the new
     * image appears only after setAlpha runs.
     */
    public void setContent(String tooltip, String actionCommand, Image image) {
        currentImage = image;
        this.labels[0] = tooltip;
        this.actionCommand = actionCommand;
    }

    public String getTooltip() {
        return labels[0];
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public Image getCurrentImage() {
        return currentImage;
    }

    /**
     * Clearing slot 1 turns setState into a no-op until setStateImages supplies it again.
     */
    public void setImage(Image image) {
        currentImage = image;
        images[0] = currentImage;
        images[1] = null;
    }

    public void setLabel(String label) {
        labels[0] = label;
    }

    /**
     * Drops the gray cache so an inactive button grays the new image; a null tooltip keeps the old
     * one.
     */
    public synchronized void updateContent(String tooltip, Image image) {
        currentImage = image;
        grayImage = null;
        if (tooltip != null) {
            labels[0] = tooltip;
        }
        setAlpha(alpha);
        repaint();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Like setImage, this clears slot 1 and so disables setState until setStateImages runs.
     */
    public void setAltImage(Image image) {
        secondImage = image;
        altImages[0] = secondImage;
        altImages[1] = null;
    }

    /**
     * Fills the state-1 slots that setState needs; state 0 still uses the images from setImage and
     * setAltImage.
     */
    public void setStateImages(Image state1Image, Image state2Image) {
        images[1] = state1Image;
        altImages[1] = state2Image;
    }

    /**
     * Also stores the text as label 0, so setState(0) brings this tooltip back.
     */
    public void setToolTipText(String tooltip) {
        labels[0] = tooltip;
        super.setToolTipText(tooltip);

    }

    public void setAltLabel(String altLabel) {
        labels[1] = altLabel;
    }

    /**
     * renderedImage is the raw image until a render succeeds; prepared stays false until then, so
     * each paint retries.
     */
    public void paint(Graphics gfx) {
        if (!prepared) {
            setAlpha(alpha);
        }
        gfx.drawImage(renderedImage, 0, 0, this);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    /**
     * The state should be non-negative: 3 % 2 gives slot 1, but -1 % 2 is -1, which is outside the
     * arrays.
     */
    public void setState(int state) {
        if ((images[1] == null) || (altImages[1] == null)) {
            return;
        }
        state = state % 2;
        currentImage = images[state];
        secondImage = altImages[state];
        super.setToolTipText(labels[state]);
        grayImage = null;
        setAlpha(alpha);
        repaint();

    }

    public int getModifiers() {
        return modifiers;
    }

    /**
     * A button that is not active ignores clicks, and listeners run on the calling thread in the
     * order they were added.
     */
    void fireAction(MouseEvent me) {
        if (!enabled) {
            return;
        }

        int listenerCount = listeners.size();
        // The index fills the low 16 bits and the modifiers the upper ones; index 3 with modifiers
        // 1 gives 3 | 65536 = 65539.
        int modifiers = this.index | (this.modifiers << 16);
        ActionEvent e = new ActionEvent(this, modifiers, actionCommand);

        for (int i = 0; i < listenerCount; i++) {
            ActionListener l = (ActionListener) listeners.elementAt(i);
            l.actionPerformed(e);
        }
    }

    /**
     * Re-renders only on a real change, switching between the gray and the color image.
     */
    public void setActive(boolean state) {
        if (enabled != state) {
            enabled = state;
            setAlpha(alpha);
        }
    }

    /**
     * prepared is cleared first; renderWithAlpha sets it again only when the image already has a
     * width.
     */
    public synchronized void setAlpha(float alpha) {
        prepared = false;
        renderedImage = renderWithAlpha(currentImage, alpha);
        this.alpha = alpha;
    }

    public Image renderWithAlpha(Image imgA, float alpha) {

        // Image.getWidth returns -1 while the width is not yet known; the image then comes back
        // unchanged and prepared stays false. currentImage must not be null here.
        if (imgA.getWidth(null) <= 0) {
            return imgA;
        }

        prepared = true;

        // The gray copy is built once and cached until updateContent or setState clears it.
        if (!enabled == true) {
            if (grayImage == null) {
                java.awt.color.ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
                ColorConvertOp op = new ColorConvertOp(cs, null);
                // ColorConvertOp filters only BufferedImages, so the image is first drawn into an
                // ARGB buffer.
                BufferedImage img = new BufferedImage(imgA.getWidth(null),
                        imgA.getHeight(null), BufferedImage.TYPE_INT_ARGB);

                Graphics gfx = img.getGraphics();
                gfx.drawImage(imgA, 0, 0, null);
                gfx.dispose();

                imgA = op.filter(img, null);
                grayImage = imgA;
            } else {
                imgA = grayImage;
            }
        }

        // SRC_OVER with an extra alpha scales every pixel's opacity, so the default 0.5 halves it.
        BufferedImage img = new BufferedImage(imgA.getWidth(null),
                imgA.getHeight(null), BufferedImage.TYPE_INT_ARGB_PRE);

        Graphics2D g2d = img.createGraphics();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

        try {
            // to do, wait for loading complete
            if (index == 0) {
                g2d.drawImage(imgA, 0, 0, null);
                Thread.sleep(10);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        g2d.drawImage(imgA, 0, 0, null);

        g2d.dispose();

        return img;
    }

    public static void main(String[] args) {
    }

    private Image currentImage = null;
    private Image secondImage = null;
    boolean armed = false;
    Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    Cursor originalCursor = null;
    /**
     * Stays -1 unless the index constructor is used.
     */
    private int index = -1;
    private static final int STATE_COUNT = 2;
    /**
     * Goes into the upper 16 bits of each fired event id.
     */
    private int modifiers = 0;
    private Image[] images = new Image[STATE_COUNT];
    private Image[] altImages = new Image[STATE_COUNT];
    String labels[] = new String[STATE_COUNT];
    java.util.Vector listeners = new java.util.Vector();
    private String actionCommand = "cmd";
    /**
     * Alpha applied on each render; setAlpha replaces it.
     */
    private float alpha = 0.5f;
    /**
     * True once an image with a known width has been rendered.
     */
    private boolean prepared = false;
    private Image renderedImage = null;
    private Image grayImage = null;
    /**
     * New buttons start inactive: they draw in gray and ignore clicks until setActive(true).
     */
    boolean enabled = false;
    Object data = null;
}
