package aten.Macro;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The extension check is case-sensitive, so "x.MCR" is rejected.
 */
class MacroFileFilter extends FileFilter
{
  final MacroModFrame frame;

  MacroFileFilter(MacroModFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public boolean accept(File file)
  {
    return(file.isDirectory() || file.getName().endsWith(".mcr"));
  }

  @Override
  public String getDescription()
  {
    return "Macro Files (*.mcr)";
  }
}
