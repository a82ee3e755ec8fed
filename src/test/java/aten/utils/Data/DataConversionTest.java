package aten.utils.Data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataConversionTest {

	@Test
	void hexRoundTripPadsEachByteToTwoDigits() {
		byte[] data = { 0x0a, (byte) 0xff, 0, (byte) 0x80 };
		String hex = DataConversion.convertBytes2HexString(data);
		assertEquals("0aff0080", hex);
		assertArrayEquals(data, DataConversion.convertHexString2Bytes(hex));
	}

	@Test
	void hexParseIgnoresOddTrailingCharAndRejectsShortInput() {
		assertArrayEquals(new byte[] { 0x12 }, DataConversion.convertHexString2Bytes("123"));
		assertNull(DataConversion.convertHexString2Bytes("1"));
	}

	@Test
	void objectRoundTripsThroughBytes() throws Exception {
		ErrorMsgData msg = new ErrorMsgData();
		msg.nCode = 19;
		msg.msg = "port offline";
		ErrorMsgData back = (ErrorMsgData) DataConversion.getObject(DataConversion.getBytes(msg));
		assertEquals(19, back.nCode);
		assertEquals("port offline", back.msg);
	}
}
