/*
 * Holds a named macro with two keystroke vectors, steps and params, and the integers kind, mode,
 * repeat, count and speed. The copy constructor gives the new macro its own vectors with the same
 * elements, so adding or removing strokes in the copy leaves the source unchanged. setMode stores
 * the mode and, when its flag is true, asks the shared HotkeyManager to refresh.
 */
package alvodor;

import java.io.Serializable;
import java.util.Vector;

public class Macro implements Serializable
{
   String name;
   int kind;
   Vector steps;
   Vector params;
   private int mode;
   int repeat;
   int count;
   int speed;

   /**
    * Leaves name null, so getName returns null until setName is called.
    */
   public Macro()
   {
      steps = new Vector();
      params = new Vector();
      count = 0;
      speed = 0;
      repeat = 0;
      mode = 0;
   }

   public Macro(String name)
   {
      this.name = name;
      kind = 0;
      steps = new Vector();
      params = new Vector();
      repeat = 0;
      mode = 0;
      count = 0;
      speed = 0;
   }

   public Macro(Macro x)
   {
      name = x.getName();
      kind = x.kind;
      mode = x.mode;
      repeat = x.repeat;
      count = x.count;
      speed = x.speed;
      steps = new Vector(x.getSteps());
      params = new Vector(x.getParams());
   }

   /**
    * Both text methods format their vector through HotkeyManager.getKeyString.
    */
   String stepsText()
   {
      return HotkeyManager.getKeyString(steps);
   }

   String paramsText()
   {
      return HotkeyManager.getKeyString(params);
   }

   public String getName()
   {
      return name;
   }

   public void setName(String s)
   {
      name = s;
   }

   void setSteps(Vector nstrokes)
   {
      steps = nstrokes;
   }

   Vector getSteps()
   {
      return steps;
   }

   void setParams(Vector nstrokes)
   {
      params = nstrokes;
   }

   Vector getParams()
   {
      return params;
   }

   void setMode(int mode, boolean flag)
   {
      this.mode = mode;

      if(flag)
      {
         HotkeyManager hotkeymanager = HotkeyManager.getInstance();
         hotkeymanager.refresh();
      }
   }

   int getMode()
   {
      return mode;
   }
}
