package aten.Macro;

/**
 * One column of a macro table: its header, its width and the alignment of its cells.
 */
public class ColumnInfo {
	public String name;
	public int width;
	public int alignment;

	public ColumnInfo(String name, int width, int alignment) {
		this.name = name;
		this.width = width;
		this.alignment = alignment;
	}
}
