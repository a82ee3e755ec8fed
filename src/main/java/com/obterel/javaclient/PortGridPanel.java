/*
 * Shows ports in a grid of up to 50 cells, laid out from 1×1 to 7×6, with a status line below.
 * setLayoutIndex builds the panel, and rebuildGrid puts the needed cells into a GridLayout.
 * layoutCells then sizes the content, optionally to 4:3 cells, resets every cell and later asks
 * the frame to start the TV wall. handleEvent gives incoming port info to the cells in turn and
 * highlights the newest one.
 */
package com.obterel.javaclient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class PortGridPanel extends JPanel
{
	/**
	 * Returns null when no port has arrived since the cells were last reset.
	 */
	public BufferedImage getActiveImage()
	{
		if (activeCell != null)
			return activeCell.getImage();
		else
			return null;
	}
	
	static final int MAX_CELLS = 50;
	final int columnCounts[] = { 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Paired by index with columnCounts: index 6 gives 7 columns × 6 rows = 42 cells, the largest
	 * grid, which stays within MAX_CELLS.
	 */
	final int rowCounts[] = { 1, 2, 3, 4, 5, 6, 6 };
	JPanel content;
	JPanel gridPanel;
	JPanel statusBar;
	JLabel statusLabel = new JLabel("");
	PortCell cells[];
	MouseListener cellListener;
	ViewerFrame sink;
	/**
	 * Index of the cell that receives the next port info; it wraps to 0 after lastCellIndex.
	 */
	int nextCell;
	int lastCellIndex;
	/**
	 * -1 means no grid has been chosen yet, and layoutCells does nothing then.
	 */
	int layoutIndex = -1;
	boolean keepAspect;
	PortCell activeCell;
	
	public PortGridPanel(final ViewerFrame sink)
	{
		this.sink = sink;
	}
	
	public void initialize()
	{
		// a second start replaces the content panel of the first
		removeAll();
		lastCellIndex = 0;
		nextCell = 0;
		activeCell = null;
		keepAspect = false;
		this.cellListener = new PortGridMouseHandler(this);
		cells = new PortCell[MAX_CELLS];
		for (int i = 0; i < MAX_CELLS; ++i)
		{
			cells[i] = new PortCell();
			cells[i].addMouseListener(cellListener);
		}
		layoutIndex = -1;
		gridPanel = new JPanel();
		statusBar = new JPanel();
		statusBar.setLayout(new FlowLayout(FlowLayout.LEFT));
		statusBar.setBorder(new LineBorder(Color.white, 1));
		statusBar.add(statusLabel);
		statusLabel.setOpaque(true);
		statusLabel.setForeground(Color.yellow);
		statusLabel.setBackground(Color.black);
		statusBar.setBackground(Color.black);
		// This dummy size is adjusted by BorderLayout
		statusBar.setPreferredSize(new Dimension(1, 24));
		// With no layout manager, content is placed only by the setBounds calls in layoutCells.
		setLayout(null);
		content = new JPanel();
		content.setBackground(Color.black);
		content.setLayout(new BorderLayout());
		content.add(gridPanel, BorderLayout.CENTER);
		content.add(statusBar, BorderLayout.PAGE_END);
		add(content);
		setBackground(Color.black);
		// This guard keeps repeated initialize calls from adding more than one resize listener.
		if (getComponentListeners().length == 0)
			addComponentListener(new ResizeHandler(this));
	}
	
	public void releaseCells()
	{
		this.removeAll();
		if (cells != null)
		{
			for (int i = 0; i < MAX_CELLS; ++i)
			{
				cells[i] = null;
			}
		}
		gridPanel = null;
		statusBar = null;
		cells = null;
	}
	
	public void setLayoutIndex(final int layoutIndex)
	{
		this.initialize();
		// initialize has just set layoutIndex to -1, so the given index is always taken; it must
		// lie in 0..6, or the array lookups in rebuildGrid throw.
		if (this.layoutIndex == -1)
			this.layoutIndex = layoutIndex;
		rebuildGrid();
	}
	
	synchronized void rebuildGrid()
	{
		gridPanel.removeAll();
		final GridLayout grid = new GridLayout(rowCounts[layoutIndex], columnCounts[layoutIndex]);
		gridPanel.setLayout(grid);
		final int numberCells = columnCounts[layoutIndex] * rowCounts[layoutIndex];
		// For example, index 2 gives 3 × 3 = 9 cells and a lastCellIndex of 8.
		lastCellIndex = numberCells - 1;
		for (int i = 0; i < numberCells; ++i)
			gridPanel.add(cells[i]);
		layoutCells();
	}
	
	public void clear()
	{
		releaseCells();
	}
	
	public Dimension getCellSize()
	{
		// All cells share one grid size, so the first cell stands for all of them; this fails once
		// releaseCells has set cells to null.
		return cells[0].getSize();
	}
	
	void selectPort(final PortCell cell)
	{
		// The frame gets null if the cell has no port yet.
		this.sink.sendTvWallInfo(cell.getPort());
	}
	
	final void showCellInfo(final PortCell cell)
	{
		if (cell != null)
		{
			final PortInfo port = cell.getPort();
			if (port != null)
				statusLabel.setText(port.toString());
		}
	}
	
	public boolean nextLayout()
	{
		++layoutIndex;
		// At the last layout the index stays at 6 and false is returned without a rebuild;
		// previousLayout stops the same way at 0.
		if (layoutIndex >= columnCounts.length)
		{
			// Revert back to valid index
			layoutIndex = columnCounts.length - 1;
			return false;
		}
		this.rebuildGrid();
		return true;
	}
	
	public boolean previousLayout()
	{
		--layoutIndex;
		if (layoutIndex < 0)
		{
			// Revert back to valid position
			layoutIndex = 0;
			return false;
		}
		this.rebuildGrid();
		return true;
	}
	
	public void toggleAspect()
	{
		keepAspect = !keepAspect;
		this.layoutCells();
	}
	
	void layoutCells()
	{
		if (layoutIndex < 0)
			return;
		
		final Dimension size = getSize();
		
		if (keepAspect)
		{
			final int columns = columnCounts[layoutIndex];
			final int rows = rowCounts[layoutIndex];
			final int statusHeight = statusBar.getPreferredSize().height;
			
			// Example for a 1000×624 panel, a 24-pixel status line and a 2×2 grid: the max cell is
			// 500×300, the ratio 1.67 takes the else branch, cells become 400×300, and content is
			// 800×624 at left 100, top 0.
			final int cellMaxWidth = size.width / columns;
			final int cellMaxHeight = (size.height - statusHeight) / rows;
			
			int cellWidthDouble;
			int cellHeightDouble;
			
			// maintain a 4:3 aspect ratio for the cell.
			if (((float)cellMaxWidth / cellMaxHeight) < 1.3333334f)
			{
				// Width-limited case: a 300×400 max cell becomes 300×225.
				cellHeightDouble = (cellMaxWidth * 3 / 4);
				cellWidthDouble = cellHeightDouble * 4 / 3;
			}
			else
			{
				cellWidthDouble = cellMaxHeight * 4 / 3;
				cellHeightDouble = cellWidthDouble * 3 / 4;
			}
			
			// calculate the overall borders
			final int contentWidth = (cellWidthDouble * columns);
			final int contentHeight = (cellHeightDouble * rows) + statusHeight;
			final int contentLeft = (size.width - contentWidth) / 2;
			final int contentTop = (size.height - contentHeight) / 2;
			content.setBounds(contentLeft, contentTop, contentWidth, contentHeight);
		}
		else
		{
			content.setBounds(0, 0, size.width, size.height);
		}
		
		content.revalidate();
		
		// Reset all cells.
		clearCells();

		// sendTvWallStart runs later on the event dispatch thread, after the events already
		// queued, such as the revalidation above.
		SwingUtilities.invokeLater(new LayoutRunnable(this));
	}
	
	final void onLayoutComplete()
	{
		this.sink.sendTvWallStart();
	}
	
	private void clearCells()
	{
		activeCell = null;
		for (int i = 0; i < MAX_CELLS; ++i)
			cells[i].reset();
		statusLabel.setText("");
	}
	
	// The PortCell renders some of the received image in response to PaintEvents which
	// are generated when the image buffer is updated and the repaint() method is called.
	public synchronized void handleEvent(final TVWallEvent event)
	{
		switch (event.type)
		{
			// New port info: the cell is given the port and highlighted. Only in grids of more
			// than one cell is the old active cell unhighlighted. In a 2×2 grid, four events fill
			// cells 0–3 and the fifth goes back to cell 0.
			case 3:
				// Copy the port information block to the UI port object
				cells[nextCell].setPort(event.portInfo);
				cells[nextCell].setHighlighted(true);
				// If multiple cells, repaint the current cell to show the new portInfo
				if (lastCellIndex > 0)
				{
					cells[nextCell].repaint();
					// For an 80-wide port, unhighlighting copies the shared image into the cell's
					// own buffer, so the cell keeps its picture.
					if (activeCell != null)
						activeCell.setHighlighted(false);
				}
				activeCell = cells[nextCell];
				++nextCell;
				if (nextCell > lastCellIndex)
					nextCell = 0;
				statusLabel.setText(event.portInfo.toString());
				break;
			case 4:
				// Request a repaint of the active cell
				if (activeCell != null)
					activeCell.repaint();
				break;
			// Restarts filling at cell 0 and drops the highlight, but activeCell still points to
			// the same cell.
			case 5:
				nextCell = 0;
				if (activeCell != null)
					activeCell.setHighlighted(false);
				break;
			default:
				;
		}
	}
	
	public void onRegionChanged(final int x, final int y, final int w, final int h, final boolean fullScreen)
	{
		// Only full-screen region changes repaint the active cell; the coordinates are not used.
		if (activeCell != null && fullScreen)
			activeCell.repaint();
	}
}
