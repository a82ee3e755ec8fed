package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** An extended JPanel for easier GridBagLayout usage. */
public class GridBagPanel extends JPanel
{
  /**
   * One constraints object is reused for every add; GridBagLayout copies it, so changing it
   * afterwards does not affect added components.
   */
  private GridBagConstraints constraints = new GridBagConstraints();
  /** Padding used by the no-argument constructor. */
  private static final int DEFAULT_PADDING = 2;
  /** By default, components are not stretched. */
  private static final int DEFAULT_FILL = GridBagConstraints.NONE;
  /**
   * Default anchor for every add overload that takes no anchor.
   */
  private static final int DEFAULT_ANCHOR = GridBagConstraints.WEST;
  private static final int DEFAULT_GRID_WIDTH = 1;
  private static final int DEFAULT_GRID_HEIGHT = 1;
  /**
   * Nominal weights; addComponent zeroes them in directions that are not filled.
   */
  private static final double DEFAULT_WEIGHT_X = 1.0;
  private static final double DEFAULT_WEIGHT_Y = 1.0;
  
  
  /** Just creates an empty panel. */
  public GridBagPanel()
  {
    // The same insets object is used for every component in this panel.
    this(new Insets(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING));
  }
  
  /** Use this if you want different padding. */
  public GridBagPanel(Insets insets)
  {
    // The layout is fixed; the addComponent methods assume GridBagLayout.
    super(new GridBagLayout());
    
    // Overwritten on every add anyway, since every overload passes an anchor.
    constraints.anchor = DEFAULT_ANCHOR;
    
    constraints.insets = insets;
  }
  
  
  /** Adds a component without stretching it. */
  public void addComponent(JComponent component, int row, int column)
  {
    addComponent(component, row, column, DEFAULT_GRID_WIDTH, DEFAULT_GRID_HEIGHT, 
      DEFAULT_ANCHOR, DEFAULT_FILL, DEFAULT_WEIGHT_X, DEFAULT_WEIGHT_Y);
  }
  
  /** Adds a component spanning the given cells without stretching it. */
  public void addComponent(JComponent component, int row, int column,
    int width, int height)
  {
    addComponent(component, row, column, width, height, 
      DEFAULT_ANCHOR, DEFAULT_FILL, DEFAULT_WEIGHT_X, DEFAULT_WEIGHT_Y);
  }

  /**
   * Adds a single-cell component with a chosen anchor and no stretching.
   */
  public void addComponent(JComponent component, int row, int column,
    int anchor)
  {
    addComponent(component, row, column, DEFAULT_GRID_WIDTH, DEFAULT_GRID_HEIGHT, 
      anchor, DEFAULT_FILL, DEFAULT_WEIGHT_X, DEFAULT_WEIGHT_Y);
  }

  /**
   * Adds a spanning component with a chosen anchor and no stretching.
   */
  public void addComponent(JComponent component, int row, int column,
    int width, int height, int anchor)
  {
    addComponent(component, row, column, width, height, 
      anchor, DEFAULT_FILL, DEFAULT_WEIGHT_X, DEFAULT_WEIGHT_Y);
  }
  
  
  /** Adds a component stretched horizontally. */
  public void addFilledComponent(JComponent component, int row, int column)
  {
    addComponent(component, row, column, DEFAULT_GRID_WIDTH, DEFAULT_GRID_HEIGHT, 
      DEFAULT_ANCHOR, GridBagConstraints.HORIZONTAL, DEFAULT_WEIGHT_X, DEFAULT_WEIGHT_Y);
  }

  /**
   * Single cell with a chosen fill mode and default weights.
   */
  public void addFilledComponent(JComponent component, int row, int column,
    int fillMode)
  {
    addComponent(component, row, column, DEFAULT_GRID_WIDTH, DEFAULT_GRID_HEIGHT, 
      DEFAULT_ANCHOR, fillMode, DEFAULT_WEIGHT_X, DEFAULT_WEIGHT_Y);
  }

  /**
   * Spanning component with a chosen fill mode and default weights.
   */
  public void addFilledComponent(JComponent component, int row, int column,
    int width, int height, int fillMode)
  {
    addComponent(component, row, column, width, height, 
      DEFAULT_ANCHOR, fillMode, DEFAULT_WEIGHT_X, DEFAULT_WEIGHT_Y);
  }

  /**
   * Full control of fill and weights; the anchor stays the default.
   */
  public void addFilledComponent(JComponent component, int row, int column,
    int width, int height, int fillMode, double weightx, double weighty)
  {
    addComponent(component, row, column, width, height, 
      DEFAULT_ANCHOR, fillMode, weightx, weighty);
  }
  
  
  /** Allows for fully customizing component with GridBagConstraints constants.
   * @param component To add.
   * @param y Grid row.
   * @param x Grid column.
   * @param width Number of columns to span.
   * @param height Number of rows to span.
   * @param anchor Where to place when the component is smaller. 
   * @param fill Which directions to stretch the component in; weights are
   * only applied in stretched directions.
   * @param weightx Horizontal weight.
   * @param weighty Vertical weight.
   */
  public void addComponent(JComponent component, int y, int x, int width,
    int height, int anchor, int fill, double weightx, double weighty)
  {
    // The arguments are y then x (row, column), the reverse of gridx and gridy.
    constraints.gridx = x;
    constraints.gridy = y;
    constraints.gridwidth = width;
    constraints.gridheight = height;
    constraints.anchor = anchor;
    
    // Weights are kept only in stretched directions, so unfilled components take no spare space;
    // e.g. HORIZONTAL with 1.0, 1.0 becomes weightx 1.0, weighty 0.
    switch(fill)
    {
      case GridBagConstraints.VERTICAL:
        constraints.weightx = 0;
        constraints.weighty = weighty;
        
        break;

      case GridBagConstraints.HORIZONTAL:
        constraints.weightx = weightx;
        constraints.weighty = 0;
        
        break;

      case GridBagConstraints.BOTH:
        constraints.weightx = weightx;
        constraints.weighty = weighty;
        
        break;

      case GridBagConstraints.NONE:
        constraints.weightx = 0;
        constraints.weighty = 0;
        
        break;

      // An unknown fill value keeps whatever weights the previous add left in the shared
      // constraints.
      default:
        break;
    }
    
    constraints.fill = fill;
    
    // Add copies the constraints, so later changes to them do not move this component.
    add(component, constraints);
  }
}
