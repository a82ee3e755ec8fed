package aten;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DevicePortTest {

	private static byte[] record(int ip, String did, int pid, String[] texts) {
		int len = 32;
		for (String t : texts) len += 2 + t.getBytes().length;
		byte[] b = new byte[len];
		BinaryCodec.putInt(b, 0, ip);
		System.arraycopy(did.getBytes(), 0, b, 4, did.length());
		BinaryCodec.putInt(b, 20, pid);
		BinaryCodec.putInt(b, 28, 7);
		int[] idx = { 32 };
		for (String t : texts) BinaryCodec.putEncodedString(b, idx, t, "UTF8");
		return b;
	}

	@Test
	void readsConsecutiveRecordsAndLeavesBladeFieldsNullWhenEmpty() {
		byte[] a = record(0x7f000001, "dongle-0000001", 3, new String[] { "Station", "Port 3", "mod", "", "" });
		byte[] b = record(0x7f000002, "dongle-0000002", 1, new String[] { "Chassis", "Blade", "mod", "1", "1,2" });
		byte[] list = BinaryCodec.concat(a, b);
		int[] idx = { 0 };

		DevicePort p = new DevicePort();
		p.setBytes(list, idx);
		assertEquals(a.length, idx[0]);
		assertEquals("127.0.0.1", p.strIp);
		assertEquals("3", p.strPortId);
		assertEquals("Port 3", p.portName);
		assertEquals(7, p.nSysMacroId);
		assertNull(p.hotKeyBladeServer);
		assertNull(p.strBladeNumberList);

		DevicePort q = new DevicePort();
		q.setBytes(list, idx);
		assertEquals(list.length, idx[0]);
		assertEquals("127.0.0.2", q.strIp);
		assertEquals("dongle-0000002", new String(q.dongleId).trim());
		assertEquals("1,2", q.strBladeNumberList);
	}
}
