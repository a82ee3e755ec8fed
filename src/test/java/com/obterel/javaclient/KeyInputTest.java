package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class KeyInputTest {

	/** A product that keeps each key it is asked to send. */
	static ProductInterface recordingProduct(List<String> keys) {
		return (ProductInterface) Proxy.newProxyInstance(KeyInputTest.class.getClassLoader(),
				new Class<?>[] { ProductInterface.class }, (proxy, method, args) -> {
					if (method.getName().equals("dealKeyEvent"))
						keys.add(args[0] + ":" + args[1]);
					Class<?> r = method.getReturnType();
					return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
				});
	}

	@Test
	void ctrlAltDelComboReachesTheDeviceAsPressesThenReleases() {
		List<String> keys = new ArrayList<>();
		KeyStateMachine machine = new KeyStateMachine(recordingProduct(keys), false);
		assertTrue(machine.sendCombo(KeyStateMachine.CODE_BASE));
		assertEquals(List.of("401:17", "401:18", "401:127", "402:17", "402:18", "402:127"), keys);
	}

	@Test
	void keysOfABladeServerSwitchSequenceStayInTheClient() {
		List<String> keys = new ArrayList<>();
		KeyStateMachine machine = new KeyStateMachine(recordingProduct(keys), false);
		BladeServer.getInstance().setSequence("1");
		try {
			assertFalse(machine.sendKey(0, 0x91, 0));
			assertTrue(machine.sendKey(0, 65, 0));
		} finally {
			BladeServer.getInstance().setSequence(null);
		}
		assertEquals(List.of("401:65"), keys);
	}
}
