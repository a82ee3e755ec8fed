/*
 * Copies up to 10 integer pairs and a payload of up to 10 bytes; matchAt tests the pairs against a
 * circular input buffer, and copyData hands out the payload.
 */
package unnamed;

public class KeySequenceMatcher {

	private int pairs[][] = new int[10][2];
	private int count = 0;
	private byte data[] = new byte[10];
	private int dataLength = 0;

	public KeySequenceMatcher(int[][] p, int count_value, byte[] rawData, int rawLength) {
		String tag = "CLSSTOPFLAG";
		int index = 0;
		while (index < count_value) {
			this.pairs[index][0] = p[index][0];
			this.pairs[index][1] = p[index][1];
			index++;
		}
		this.count = count_value;
		index = 0;
		while (index < rawLength) {
			this.data[index] = rawData[index];
			index++;
		}
		this.dataLength = rawLength;
	}

	/**
	 * Reads the input circularly from indexstart. It returns 0 on a mismatch, 1 when all stored
	 * pairs match and -1 when inputcount runs out first; with indexstart 8 and inputlength 10,
	 * stored pair 3 is compared with input slot 1.
	 */
	public int matchAt(int[][] inputpairs, int indexstart, int inputcount, int inputlength) {
		int index = 0;
		while ((index < this.count) && (index < inputcount)) {
			int idx = (index + indexstart + inputlength) % inputlength;
			if (this.pairs[index][0] != inputpairs[idx][0]) {
				return 0;
			}
			if (this.pairs[index][1] != inputpairs[idx][1]) {
				return 0;
			}
			index += 1;
		}
		if (index == this.count) {
			return 1;
		}
		return -1;
	}

	public int copyData(byte[] targetBuffer) {
		int k = 0;
		while (k < this.dataLength) {
			targetBuffer[k] = this.data[k];
			k++;
		}
		return this.dataLength;
	}

	public int getCount() {
		return this.count;
	}
}
