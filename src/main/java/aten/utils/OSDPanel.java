/*
 * Floating translucent overlay holding a row of nine image buttons and a text label, hidden until
 * toggled. Clicks return through onButtonClick, where the button index picks either a relative
 * port switch through PortMenuBuilder or a command sent for the first transport frame's mode. The
 * panel can be dragged with the mouse, and updateText resizes it to fit new text.
 */
package aten.utils;

import aten.ClientPort;
import aten.CC2000Client.PortMenuBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * 用于在远程桌面显示OSD, 目前包含了一个Toolbar.
 */
public class OSDPanel extends JPanel implements ButtonActionListener,
		MouseListener, MouseMotionListener {
	private JLabel label = null;
	private int dragOffsetX, dragOffsetY;
	private Font font = new Font("Arial", Font.PLAIN, 20);
	private FontMetrics fontMetrics = getFontMetrics(font);
	private JPanel container = null;

	/**
	 * Parallel to buttonTooltips; each position is the button index that onButtonClick switches
	 * on.
	 */
	private String[] buttonIcons = new String[] { "vb_bkend", "vb_bk",
			"vb_scan", "vb_fw", "vb_fwend", "vb_exit", "vb_tv", "vb_port",
			"vb_msg" };

	private String[] buttonTooltips = new String[] { "Move to the first port",
			"Move to the previous port", "Begin Autoscan",
			"Move to next port", "Move to the last port", "Close the toolbar",
			"Strat array mode", "Change Port", "Message Board" };

	private JPopupMenu popupMenu = null;

	/**
	 * Layout: nine 18-pixel buttons take 162 pixels and the label starts at x = 182. The panel is
	 * text width + 202 wide and font height + 10 high, so a 100-pixel text gives a width of 302.
	 */
	public OSDPanel() {
		setOpaque(false);
		setLayout(null);
		this.container = new JPanel();
		container.setLayout(null);
		// Alpha 144 makes the white backing semi-transparent.
		container.setBackground(new Color(255, 255, 255, 144));
		String text = "Test OSD";
		this.label = new JLabel(text);
		label.setFont(font);
		int sw = fontMetrics.stringWidth(text);
		int sh = fontMetrics.getHeight() + 10;
		label.setVerticalAlignment(JLabel.TOP);
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setOpaque(false);
		label.setForeground(Color.black);
		int ibHeight = 18;
		int ibWdith = 18;
		int iconCount = buttonIcons.length;
		int ibLength = ibWdith * iconCount;
		label.setBounds(20 + ibLength, 5, sw, sh - 10);
		sw += 40 + ibLength;
		container.setBounds(0, 0, sw, sh);

		this.setSize(sw, sh);

		for (int i = 0; i < buttonIcons.length; i++) {
			// The flags are the index. These buttons get no state images, so their state stays 0
			// and onButtonClick receives i unchanged.
			ImageButton button = new ImageButton(i);
			button.setNormalImage(ImageLoader.loadImage(buttonIcons[i] + ".gif"));
			button.setHoverImage(ImageLoader
					.loadImage(buttonIcons[i] + "_on.gif"));
			button.setToolTipText(buttonTooltips[i]);
			// Buttons are centred vertically at y = sh / 2 - 9.
			button.setBounds(i * ibWdith, sh / 2 - ibHeight / 2, ibWdith,
					ibHeight);
			button.addListener(this);
			container.add(button);
		}
		add(container);
		container.add(label);
		addMouseMotionListener(this);
		addMouseListener(this);
		setVisible(false);
	}

	public void setMessage(String msg) {
	}

	public void toggleVisible() {
		if (isVisible()) {
			setVisible(false);
		} else {
			setVisible(true);
		}

	}

	/**
	 * Toggles rather than shows, so a call while the panel is visible hides it.
	 */
	public void showMessage(String msg) {
		updateText(msg);
		toggleVisible();
	}

	/**
	 * 更新显示文本数据
	 * 
	 * @param text
	 */
	public void updateText(String text) {
		// Concatenation turns a null text into "null"; the sizing below repeats the constructor's
		// layout for the new width.
		text = "" + text + "";
		int sw = fontMetrics.stringWidth(text);
		int sh = fontMetrics.getHeight() + 10;
		int ibWdith = 18;
		int iconCount = buttonIcons.length;
		int ibLength = ibWdith * iconCount;
		label.setBounds(20 + ibLength, 5, sw, sh - 10);
		sw += 40 + ibLength;
		container.setBounds(0, 0, sw, sh);
		this.setSize(sw, sh);
		this.label.setText(text);
		repaint();
	}

	/**
	 * Only the first call creates the menu; items passed to later calls are ignored.
	 */
	public void setPopupItem(JMenuItem item) {
		if (this.popupMenu != null) {
			return;
		}
		popupMenu = new JPopupMenu();
		popupMenu.add(item);
		addMouseListener(this);
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * The source is this panel, so its position plus the pointer's travel since the press keeps
	 * the grab point under the cursor. For example, at (100, 50), pressed at (10, 5) and dragged
	 * to (30, 8), it moves to (120, 53).
	 */
	public void mouseDragged(MouseEvent e) {
		Component c = (Component) e.getSource();
		int nowX = c.getX();
		int nowY = c.getY();

		setLocation(e.getX() - dragOffsetX + nowX, e.getY() - dragOffsetY
				+ nowY);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		dragOffsetX = e.getX();
		dragOffsetY = e.getY();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * index is the full click value from ImageButton. switchRelative with -1000 or 1000 reaches
	 * the first or last port. Cases 6 and 7 send command 10 before their own command, and each
	 * send failure is only printed.
	 */
	public void onButtonClick(MouseEvent event, int index) {
		Object v = null;
		switch (index) {
		// first, prev, scan, next, end, exit
		case 0:// first
			PortMenuBuilder.instance.switchRelative(-1000);
			break;

		case 1: // prev port
			PortMenuBuilder.instance.switchRelative(-1);
			break;

		case 2: // autoscan
			ClientPort p = (ClientPort) PortMenuBuilder.instance.transport.getFrames().elementAt(0);
			try {
				PortMenuBuilder.instance.transport.listener.sendCommand(p.getMode(),
						9, p.getLocationBytes());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 3: // next port
			PortMenuBuilder.instance.switchRelative(1);
			break;

		case 4: // end port
			PortMenuBuilder.instance.switchRelative(1000);
			break;

		case 5: // exit menu
			this.toggleVisible();
			break;

		case 6: // 阵列模式
			p = (ClientPort) PortMenuBuilder.instance.transport.getFrames().elementAt(0);
			try {
				PortMenuBuilder.instance.transport.listener.sendCommand(p.getMode(),
						10, null);
				PortMenuBuilder.instance.transport.listener.sendCommand(p.getMode(),
						11, p.getLocationBytes());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 7: // 切换阵列端口
			p = (ClientPort) PortMenuBuilder.instance.transport.getFrames().elementAt(0);
			try {
				PortMenuBuilder.instance.transport.listener.sendCommand(p.getMode(),
						10, null);
				PortMenuBuilder.instance.transport.listener.sendCommand(p.getMode(),
						15, p.getLocationBytes());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 8: // 消息板
			p = (ClientPort) PortMenuBuilder.instance.transport.getFrames().elementAt(0);
			try {
				PortMenuBuilder.instance.transport.listener.sendCommand(p.getMode(),
						13, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
