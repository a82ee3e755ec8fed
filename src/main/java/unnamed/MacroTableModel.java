/*
 * Presents a Vector of Macro objects as a six-column Swing table, filterable by name or macro
 * text. setFilter sets each macro's hidden flag, then fireTableDataChanged rebuilds visibleRows,
 * which maps each displayed row to its Vector position. Row counts and cell reads and writes go
 * through that map only while filtering is on. Edits write straight into the Macro objects, and
 * toggling Enable makes MacroManager rebuild.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import aten.Macro.ColumnInfo;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * MacroTableModel shows the macros of a Vector in a table, optionally filtered.
 */
class MacroTableModel extends AbstractTableModel
{
  /**
   * Titles, widths and alignments, indexed by the COL_ constants below. The array is static, so
   * every instance shares it.
   */
  public static final ColumnInfo[] COLUMNS = {
    new ColumnInfo(" ", 0,      SwingConstants.LEFT),// mark
    new ColumnInfo("Enable", 60,  SwingConstants.LEFT),// enabled
    new ColumnInfo("Name", 100, SwingConstants.LEFT),// macro name
    new ColumnInfo("Hotkey", 80, SwingConstants.LEFT),// hotkey
    new ColumnInfo("Macro",  80, SwingConstants.LEFT),// event
    new ColumnInfo("Playback Mode", 160, SwingConstants.LEFT),// wait mode
  };

  public static final int COL_MARK = 0;
  public static final int COL_ENABLE = 1;
  public static final int COL_NAME = 2;
  public static final int COL_HOTKEY = 3;
  public static final int COL_MACRO = 4;
  public static final int COL_MODE = 5;

  String filterText = "";
  int filterColumn = 0;
  boolean filtering = false;
  /**
   * Filled only while filtering; keys count up from 0 in Vector order.
   */
  Map visibleRows = new LinkedHashMap(); // visible row -> model row

  public static final String PLAYBACK_MODES[] = {
		  "NoWait", "TimeCtrl"
  };


  /**
   * The filter text is compiled as a regular expression after lowercasing, so characters like "("
   * or "*" act as regex syntax; a pattern that does not compile is matched as literal text.
   */
  void setFilter(int column, String filter )
  {
    filterText = filter;
    filterColumn = column;
    if( filterText ==  "" ) filtering = false;
    else                    filtering = true;

    if(!filtering)
    {
      for( int i=0; i< macros.size(); i++ )
      {
        Macro macro = (Macro)macros.get(i);
        macro.hidden = 0;
      }
    }
    else
    {
      for( int i=0; i < macros.size(); i++ )
      {
        String record = "";
        Macro macro = (Macro)macros.get(i);
        // column 0 filters by name, any other by macro text
        if( filterColumn == 0 )
          record = macro.name ;
        else
          record = macro.getMacroText();
        String recordlowercase = record.toLowerCase();
        String filterTextlowercase = this.filterText.toLowerCase();
        Pattern pattern;
        try {
          pattern = Pattern.compile(filterTextlowercase);
        } catch (PatternSyntaxException e) {
          pattern = Pattern.compile(Pattern.quote(filterTextlowercase));
        }
        Matcher matcher = null;
        if( recordlowercase != null )
        {
          matcher = pattern.matcher(recordlowercase);
        }
        // For example, filter "Ab" on column 0 becomes "ab" and matches a macro named "MyAbc",
        // which stays shown. A name without "ab" gets hidden = 1.
        if( matcher != null && matcher.find() )
        {
          macro.hidden = 0;
        }
        else
        {
          macro.hidden = 1;
        }
      }
    }
    // Must come after the hidden updates, because the override below rebuilds visibleRows from
    // those flags.
    fireTableDataChanged();
  }

  protected Vector macros;
  boolean nameEditable = true;

  MacroModFrame frame;

  public MacroTableModel(MacroModFrame frame)
  {
    super();
    this.frame = frame;
  }

  /**
   * The Vector is kept by reference, so its other holders see edits made through the table.
   */
  public void setMacros(Vector macros)
  {
    this.macros = macros;
    fireTableDataChanged();
  }

  @Override
  public int getRowCount()
  {
    if(filtering) return visibleRows.size();
    return macros.size();
  }

  @Override
  public int getColumnCount()
  {
    return COLUMNS.length;
  }

  @Override
  public String getColumnName(int column)
  {
    return COLUMNS[column].name;
  }

  /**
   * Renames the entry in the static COLUMNS array, so the new title appears in every
   * MacroTableModel.
   */
  void setColumnName(int column, String name )
  {
    MacroTableModel.COLUMNS[column].name = name;
  }

  void setNameEditable(boolean nameEditable)
  {
    this.nameEditable = nameEditable;
  }

  /**
   * Hotkey and Macro cells are always read-only, and Name follows nameEditable. Mark, Enable and
   * Playback Mode cells are editable.
   */
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    if(columnIndex == COL_HOTKEY ||columnIndex == COL_MACRO)
    {
      return false;
    }
    else if(columnIndex == COL_NAME) return nameEditable;
    else return true;
  }

  /**
   * Maps a displayed row to a Vector index. With macros A, B (hidden) and C and a filter on,
   * visibleRows is 0 to 0 and 1 to 2, so row 1 becomes 2. Without filtering, or when the row has
   * no entry, it is returned unchanged.
   */
  int toModelRow(int row )
  {
    if( filtering)
    {
      Integer mrow = (Integer)visibleRows.get( new Integer(row));
      if( mrow != null )
        row= mrow.intValue();
    }
    return row;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // Rows outside the current count give an empty string for every column.
    if(rowIndex >= 0 && rowIndex < getRowCount())
    {
      int row = toModelRow(rowIndex);
      Macro macroData = (Macro)macros.elementAt(row);
      switch(columnIndex)
      {
        case COL_MARK:
          return new Integer(0);
        case COL_ENABLE:
          return (macroData.getState() == 0) ? Boolean.FALSE : Boolean.TRUE;
        case COL_NAME:
          return macroData.name;
        case COL_HOTKEY:
          return macroData.getHotkeyText();
        case COL_MACRO:
          return macroData.getMacroText();
        case COL_MODE:
          // playMode indexes PLAYBACK_MODES, so 0 shows NoWait and 1 shows TimeCtrl.
          return PLAYBACK_MODES[macroData.playMode];
      }
    }
    return "";
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    if(rowIndex < 0 || rowIndex >= getRowCount())
    {
      return;
    }
    int row = toModelRow(rowIndex);
    Macro macroData = (Macro)macros.elementAt(row);

    // Runs before the switch, so value must be non-null for every column.
    String argument = value.toString();
    switch(columnIndex)
    {
      case COL_ENABLE:
        // value must be a Boolean here. Either branch makes MacroManager rebuild and mark itself
        // dirty.
        if((Boolean)value) macroData.setState(1,true);
        else macroData.setState(0,true);
        break;

      case COL_NAME:
        String name = null;
        name =  argument;
        if(name == null)
        {
        	if( frame != null )
              frame.showError(argument+" is not valid");
          return;
        }
        // On a clash the old name stays. The message appears only if a frame was supplied.
        if(MacroManager.getInstance().hasNameConflict(macros,macroData,name))
        {
          if( frame != null )
            frame.showError("Name \""+argument+"\" already exits!");
          return;
        }
        else
        {
          macroData.name = name;
        }
        break;
      case COL_MODE:
    	  int row1 = 0;
    	  // Finds the mode whose label equals the text. Text that matches no label leaves playMode
    	  // unchanged.
    	  for( row1=0; row1 < PLAYBACK_MODES.length; row1++ )
       	  {
    		  if( argument.equals(PLAYBACK_MODES[row1]) )
    		  {
    			  macroData.playMode = row1;
    			  break;
    		  }
       	  }
       	  return;
      default:
        break;
    }
  }

  @Override
  public void fireTableDataChanged()
  {
    // visibleRows is rebuilt before listeners are told, so any getRowCount they call sees the new
    // filtered count.
    visibleRows.clear();
    int k = 0;
    if(filtering )
    {
      for(int ii=0; ii< macros.size(); ii++ )
      {
        Macro macroData = (Macro)macros.get(ii);
        if(macroData.hidden == 0)
        {
          visibleRows.put(new Integer(k++),new Integer(ii));
        }
      }
    }
    super.fireTableDataChanged();
  }

  }
