/*
 * Fixed five-string list model used as the dialog list's first model; getElementAt throws for any
 * index outside 0 to 4.
 */
package alvodor;

import javax.swing.AbstractListModel;

class SampleListModel extends AbstractListModel
{
	String[] items = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

	final ControlPanelDialog owner;

	SampleListModel(ControlPanelDialog owner)
	{
		this.owner = owner;
	}

	public int getSize()
	{
		return items.length;
	}

	public Object getElementAt(int index)
	{
		return items[index];
	}
}
