package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OsdDisplayTest {

	static DrawCommand command(int type, int layer, int left, int top, int right, int bottom) {
		DrawCommand cmd = new DrawCommand();
		cmd.type = type;
		cmd.layer = layer;
		cmd.left = left;
		cmd.top = top;
		cmd.right = right;
		cmd.bottom = bottom;
		return cmd;
	}

	@Test
	void drawCommandsPaintABoxOnTheDisplay() {
		ScreenPanel display = new ScreenPanel(0, null);
		DrawCommand open = command(1, 0, 0, 0, 200, 100);
		open.option = 100;
		display.applyCommand(open);
		DrawCommand colour = command(4, 0, 0, 0, 0, 0);
		colour.subType = 1;
		colour.red = 255;
		display.applyCommand(colour);
		display.applyCommand(command(8, 0, 10, 10, 50, 40));

		assertEquals(Color.red.getRGB(), display.getImage2().getRGB(20, 20));
		assertEquals(Color.black.getRGB(), display.getImage2().getRGB(60, 20));
		assertEquals(200, display.getWidth());
	}

	@Test
	void textFieldSendsTheTypedTextBackToTheDevice() {
		ScreenPanel display = new ScreenPanel(0, null);
		List<String> sent = new ArrayList<>();
		display.setFrameListener(new FrameListener() {
			public void onData(byte[] data, int offset, int length) {
				sent.add("data " + length);
			}

			public void onFrame(boolean control, int type, byte[] data, int size) {
				sent.add(control + " " + type + " " + new String(data, 0, size));
			}
		});
		display.showEdit("admin", 12);
		assertEquals(List.of("true 12 admin"), sent);
	}
}
