/*
 * Splits a total area into a grid of equal slots, fits one 4:3 cell size centered in each slot,
 * and finds which cell contains a point. configure stores the area and grid and recomputes the
 * layout, and the getters then read per-cell positions and sizes. Grids are limited to MAX_CELLS
 * cells because the per-cell arrays have that length.
 */
package unnamed;

  public class PortLayout
  {
	      protected int[] tempSize = new int[2];
	      protected int cellCount;
	      protected int columns;
	      protected int rows;
	      protected int cellWidth;
	      protected int cellHeight;
	      protected int totalWidth;
	      protected int totalHeight;
	      public final int MAX_CELLS = 64;
	      public final int GAP = 10;
	      protected int[] xPositions = new int[MAX_CELLS];
	      protected int[] yPositions = new int[MAX_CELLS];
	      protected int[] cellWidths = new int[MAX_CELLS];
	      protected int[] cellHeights = new int[MAX_CELLS];
	      
	      /**
	       * Configures the grid size and cell layout
	       */
	      
	      
		  void configure(int width, int height, int columns, int rows)
		  {
		      // Areas of 100 pixels or less on either side, or a non-positive grid, fall back to a
		      // 1024 by 768 area with one cell.
		      if (width<=100 || height<=100 || columns<=0 || rows<=0)
		      {
		          totalWidth = 1024;
		          totalHeight = 768;
		          this.columns = 1;
		          this.rows = 1;
		      }
		      else
		      {
		          totalWidth = width;
		          totalHeight = height;
		          this.columns = columns;
		          this.rows = rows;
		      }
		      this.cellCount = columns*rows;
		      recalculate();		      
		  }
	      
		  int hitTest(int x, int y)
		  {
		      int port = -1;
		      int cx, cy;
		      
		      // Each cell's hit box is the 4:3 cell centered in its slot. Edges are excluded by
		      // the strict comparisons, and -1 means no cell contains the point.
		      for (int i=0; i<cellCount; i++)
		      {
		          cx = xPositions[i];
		          cx += (cellWidths[i]-cellWidth)/2;
		          cy = yPositions[i];
		          cy += (cellHeights[i]-cellHeight)/2;
		          
		          if (x>cx && x<cx+cellWidth && y>cy && y<cy+cellHeight)
		          {
		              port = i;
		              break;
		          }
		      }
		      
		      return port;
		  }
		  
	      int getXAt(int position)
	      {
	          return xPositions[position];
	      }
	      
	      int getYAt(int position)
	      {
	          return yPositions[position];
	      }
	      
	      int getCellWidthAt(int position)
	      {
	          return cellWidths[position];
	      }
	      
		  int getCellHeightAt(int position)
		  {
		      return cellHeights[position];
		  }
	      
	      int getCellWidth()
	      {
	        return cellWidth;
	      }
	      
	      int getCellHeight()
	      {
	        return cellHeight;
	      }
	      
	      protected void recalculate()
	      {	          
	          computeLayout();
	      }
	      
	      private void fillArray(int[] arr, int value)
	      {
	          for (int i=0; i<arr.length; i++)
	          {
	              arr[i] = value;
	          }
	      }
	      
	      protected void computeLayout()
	      {
	                      	          
	          fillArray(xPositions, 0);
	          fillArray(yPositions, 0);
	          fillArray(cellWidths, 0);
	          fillArray(cellHeights, 0);
	          
	          // Each cell is the slot size minus GAP, shrunk to 4:3. For 1024x768 in 2x2, slots
	          // are 512x384, minus 10 gives 502x374, and since 502/4=125 exceeds 374/3=124, the
	          // cell becomes 498x374.
	          cellWidth = totalWidth/columns - GAP;
	          cellHeight = totalHeight/rows - GAP;
	          
	          fitToAspect(cellWidth, cellHeight);
	          cellWidths[0] = totalWidth/columns;
	          cellHeights[0] = totalHeight/rows;
	          	          
              // All slots share one size, so positions are plain multiples of it. cellHeights[r]
              // and cellWidths[c] are already filled when read, because r and c never exceed the
              // current index. A grid over 64 cells would run past the arrays.
              for (int r=0; r<rows; r++)
              {
                  for (int c=0; c<columns; c++)
                  {
                      cellWidths[r*columns + c] = totalWidth/columns;
                      cellHeights[r*columns + c] = totalHeight/rows;
                      
                      yPositions[r*columns + c] = cellHeights[r]*r;
                      xPositions[r*columns + c] = cellWidths[c]*c;
                  }
              }     
	      }
	      
	      
	      protected void fitToAspect(int gridWidth, int gridHeight)
	      {
	          // Integer division compares width/4 with height/3, and the larger side is cut down
	          // to match the other.
	          int ratio = 4;
	          
	          // Fit to a 4:3 aspect ratio
	          
	          if (gridWidth/ratio>gridHeight/3) gridWidth = gridHeight*ratio/3;
	          else gridHeight = gridWidth*3/ratio;
	          
	          cellWidth = gridWidth;
	          cellHeight = gridHeight;
	      }

	  }
