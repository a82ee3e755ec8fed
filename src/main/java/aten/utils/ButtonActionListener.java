/*
 * Callback for button clicks, receiving the mouse event and the button's packed flags and state.
 */
package aten.utils;

import java.awt.event.MouseEvent;

/**
 * 接受按钮事件状态的接口
 * 
 */
public interface ButtonActionListener {
	public void onButtonClick(MouseEvent e, int risedFlags);
}
