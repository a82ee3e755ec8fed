/*
 * Orders MacroData objects by name, ignoring case.
 */
package aten.Macro;

import java.util.Comparator;

class MacroNameComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		MacroData h1 = (MacroData) o1;
		MacroData h2 = (MacroData) o2;

		return h1.getName().compareToIgnoreCase(h2.getName());
	}
}
