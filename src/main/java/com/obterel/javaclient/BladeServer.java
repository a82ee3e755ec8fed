/*
 * Recognises configured key sequences and builds port-switch sequences, as one instance shared
 * through getInstance. setSequence parses comma-separated digit strings into ScanResult records.
 * matchSequence is then fed one key and side at a time, advancing each record's progress with a
 * two-second timeout. changePort extends the first stored sequence with the port's digits and
 * passes the result only to a KNProductImp product, so setSequence must have stored a sequence
 * first.
 */
package com.obterel.javaclient;

import com.obterel.javaclient.product.knproduct.KNProductImp;

import java.util.Vector;

public class BladeServer {

	/**
	 * Each sequence digit is an index into this table, so only digits 0 to 6 are valid.
	 */
	final int ports[] = new int[] { 0x90, 0x91, 0x14, 0x9a, 0x11, 0x10, 0x12 };

	private static BladeServer instance = new BladeServer();
	Vector sequences = new Vector();
	Object product;

	private boolean enabled = false;

	public static BladeServer getInstance() {
		return instance;
	}

	public void setProduct(Object product) {
		this.product = product;
	}

	public void setSequence(String btnStatusSequence) {
		// Clearing first means each call replaces the whole set, and a null argument leaves it
		// empty.
		sequences.clear();
		if (btnStatusSequence == null)
			return;

		String[] order = btnStatusSequence.split(",");
		if (order == null)
			return;

		for (int i = 0; i < order.length; i++) {
			ScanResult s = parseSequence(order[i].trim());
			if (s != null)
				sequences.add(s);
		}
	}

	public void changePort(int port) {
		ScanResult s = buildPortSequence(port);
		if (product instanceof KNProductImp)
			((KNProductImp) product).changeBladeServerPort(s);
	}

	public boolean matchSequence(int side, int key) {
		// Sides 0 and 1 become the 401 and 402 values that parseSequence stores; any other side is
		// compared unchanged.
		if(side == 0){
			side = 401;
		}else if(side == 1){
			side = 402;
		}
		int size = sequences.size();
		boolean result = false;
		boolean firstMatched = false;
		for (int i = 0; i < size; i++) {

			ScanResult s = (ScanResult) sequences.get(i);

			// Progress is dropped when more than 2000 ms have passed since the last matching key.
			if (s.secondaryCount > 0
					&& (System.currentTimeMillis() - s.timestamp > 2000)) {
				s.secondaryCount = 0;
				s.timestamp = System.currentTimeMillis();
				s.dirty = false;
			}

			if(key == 18186)
				key = 16;
			if(key == 18188)
				key = 17;
			if(key == 18187)
				key = 18;

			// A key counts only if it is the next expected one. A sequence that already completed
			// (dirty) reports true again on a match without advancing.
			if (s.primaryIndices[s.secondaryCount] == key){

				firstMatched = true;
				s.timestamp = System.currentTimeMillis();

				if (s.dirty) {
					result = true;
					break;
				} else {
					if (s.secondaryIndices[s.secondaryCount] == side){
						s.secondaryCount++;
					}
				}
			}

			// A sequence completes when secondaryCount reaches primaryCount - 1. For example,
			// "151" yields six entries, so five advancing steps complete it, after which it is
			// reset to 0 and marked dirty.
			if (s.secondaryCount == s.primaryCount - 1) {
				s.secondaryCount = 0;
				s.dirty = true;
				result = true;
			}

			if (result) break;
		}

		// When no sequence expected this key, every sequence whose current slot differs from the
		// key is reset.
		if (!result && !firstMatched) {
			for (int i = 0; i < size; i++) {
				ScanResult s = (ScanResult) sequences.get(i);
				if (s.primaryIndices[s.secondaryCount] != key) {
					s.secondaryCount = 0;
					s.timestamp = 0;
					s.dirty = false;
				}
			}
		}

		return result;
	}

	private ScanResult parseSequence(String item) {
		char digihit[] = item.toCharArray();
		if (digihit == null || digihit.length == 0)
			return null;

		ScanResult s = new ScanResult();
		// Each digit produces two entries with the same port value, on sides 401 then 402; for
		// example, "15" gives ports[1], ports[1], ports[5], ports[5].
		s.primaryIndices = new int[digihit.length * 2];
		s.secondaryIndices = new int[digihit.length * 2];
		s.primaryCount = 0;

		for (int i = 0; i < digihit.length; i++) {
			int value = Integer.parseInt(digihit[i] + "");

			s.secondaryIndices[s.primaryCount] = 401;
			s.primaryIndices[s.primaryCount++] = ports[value];
			s.secondaryIndices[s.primaryCount] = 402;
			s.primaryIndices[s.primaryCount++] = ports[value];
		}

		s.secondaryCount = 0;
		return s;
	}

	private ScanResult buildPortSequence(int port) {
		// get(0) throws when setSequence has stored nothing.
		ScanResult templete = (ScanResult) sequences.get(0);
		ScanResult s = new ScanResult();
		s.primaryIndices = new int[templete.primaryCount + ("" + port).length() * 2 + 2];
		s.secondaryIndices = new int[templete.primaryCount + ("" + port).length() * 2 + 2];
		s.primaryCount = 0;

		for (int i = 0; i < templete.primaryIndices.length; i++) {
			s.primaryIndices[s.primaryCount] = templete.primaryIndices[i];
			s.secondaryIndices[s.primaryCount] = templete.secondaryIndices[i];
			s.primaryCount++;
		}

		char digihit[] = ("" + port).toCharArray();
		for (int i = 0; i < digihit.length; i++) {
			// The digit's character code is stored, not its numeric value; for example, port 10
			// adds 49, 49, 48, 48.
			s.primaryIndices[s.primaryCount] = digihit[i];
			s.secondaryIndices[s.primaryCount] = 401;
			s.primaryCount++;

			s.primaryIndices[s.primaryCount] = digihit[i];
			s.secondaryIndices[s.primaryCount] = 402;
			s.primaryCount++;
		}

		s.primaryIndices[s.primaryCount] = 10;
		s.secondaryIndices[s.primaryCount] = 401;
		s.primaryCount++;

		s.primaryIndices[s.primaryCount] = 10;
		s.secondaryIndices[s.primaryCount] = 402;
		s.primaryCount++;

		return s;
	}

	public void setEnabled(boolean serverSwitchEnabled) {

		this.enabled = serverSwitchEnabled;
	}

	public boolean isEnabled() {

		return enabled;
	}

	public static void main(String[] args) {
		// With no product set, changePort only builds the ScanResult and passes it nowhere.
		BladeServer.getInstance().setSequence("151, 111");

		BladeServer.getInstance().changePort(10);
	}

}
