/*
 * Walks a window's component tree, records each translatable text as a TextEntry (frame and dialog
 * titles, labels, button texts and tooltips, menus, table headers, tab titles, titled borders, and
 * one marker per combo box), and later passes each recorded original through AppState's translate
 * and writes the result back. register stores the entries per container, so later passes over a
 * registered container translate from the texts captured at registration rather than from already
 * translated ones. Combo box items are mapped back to their originals through comboOriginals
 * instead.
 */
package com.obterel.javaclient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//Responsible for collecting all text labels from a Swing window 
//and then replacing them with their translations.
//All updates are immediate... without the need to send window update
//events.
public class TextTranslator {

   /**
    * Maps each registered container to its Vector of TextEntry, in registration order; entries are
    * kept until unregister.
    */
   Map savedComponents = new LinkedHashMap();

   /**
    * Maps each combo box to a map from its displayed item text to the original item text.
    */
   private Map comboOriginals = new WeakHashMap();
   
   /**
    * The order of the tests matters: labels, buttons, combo boxes and tables are matched before
    * the generic Container branch, so their children are not walked, except for JMenu. An
    * exception ends the walk of the container where it occurred and is printed, and entries
    * already added stay.
    */
   private void collectTexts(Container container, Vector savedComponents ) {
      try {
         String T = null;
         if ( container instanceof Frame ) {
            T = ((Frame)container).getTitle();
         }
         if ( container instanceof Dialog ) {
            T = ((Dialog)container).getTitle();
         }
         if ( T != null ) {
            TextEntry e1 = new TextEntry(this);
         	e1.component = container;
         	e1.originalText = T;
         	savedComponents.add(e1);
         }
         Component [] components = container.getComponents();
         // A menu's items sit in its popup, not among its own children, so getMenuComponents
         // supplies them.
         if ( container instanceof JMenu ) components = ((JMenu)container).getMenuComponents();
         for ( int i = 0; i < components.length; i++ ) {
        	if ( components[i] instanceof JLabel ) {
               TextEntry e1 = new TextEntry(this);
        	   e1.component = components[i];
        	   e1.originalText = ((JLabel)components[i]).getText();
        	   savedComponents.add(e1);
        	} else if ( components[i] instanceof AbstractButton ) {
               TextEntry e1 = new TextEntry(this);
        	   e1.component = components[i];
        	   e1.originalText = ((AbstractButton)components[i]).getText();
        	   e1.tooltipText = ((AbstractButton)components[i]).getToolTipText();
        	   savedComponents.add(e1);
        	   // JMenu is an AbstractButton, so it is recorded here and then walked for its items.
        	   if ( components[i] instanceof JMenu ) collectTexts((Container)components[i],savedComponents);
        	} else if ( components[i] instanceof JComboBox ) {
               TextEntry e1 = new TextEntry(this);
               e1.component = components[i];
               // Placeholder text only; the items themselves are translated one by one in
               // applyTexts.
               e1.originalText = "combo";
               savedComponents.add(e1);
        	} else if ( components[i] instanceof JTable ) {
	             JTable table = (JTable)components[i];
	             TableColumnModel tcm = table.getColumnModel();
	             int colCount = tcm.getColumnCount();
	             for ( int j = 0; j < colCount; j++ ) {
	                 TableColumn tableColumn = tcm.getColumn(j);
	                 TextEntry e1 = new TextEntry(this);
	                 e1.component = tableColumn;
	                 Object obj = tableColumn.getHeaderValue();
	                 // Non-string headers leave originalText null, and hasText later makes
	                 // applyTexts skip them.
	                 if ( obj instanceof String ) {
	                     e1.originalText = (String)obj;
	        	   }
	                 savedComponents.add(e1);
	             }
         	} else if ( components[i] instanceof JTabbedPane ) {
        	   JTabbedPane tabbedPane = (JTabbedPane) components[i];
        	   int count2 = tabbedPane.getTabCount();
        	   for ( int j = 0; j < count2; j++ ) {
                   TextEntry e1 = new TextEntry(this);
                   e1.component = tabbedPane;
                   e1.originalText = tabbedPane.getTitleAt(j);
                   // One entry per tab, all pointing at the same pane and told apart by tabIndex.
                   e1.tabIndex = j;
                   savedComponents.add(e1);
        	   }
        	   collectTexts((Container)components[i],savedComponents);
        	} else if ( components[i] instanceof JPanel || components[i] instanceof JScrollPane ) {
        	   Border b = null;
        	   if ( components[i] instanceof JPanel ) b = ((JPanel)components[i]).getBorder();
        	   if ( components[i] instanceof JScrollPane ) b = ((JScrollPane)components[i]).getBorder();
        	   if ( b instanceof TitledBorder ) {
                  TextEntry e1 = new TextEntry(this);
                  // The border object itself is the target, since the title lives there.
                  e1.component = b;
                  e1.originalText = ((TitledBorder)b).getTitle();
                  savedComponents.add(e1);
        	   }
        	   collectTexts((Container)components[i],savedComponents);
        	} else if ( components[i] instanceof Container ) {
        	   collectTexts((Container)components[i],savedComponents);
        	} 
        }
      } catch ( Exception e ) {
    	 System.out.println(e); 
      }
   }

   public void register( Container component )  
   {
	  Vector v = new Vector();
      collectTexts(component,v);
      savedComponents.put(component,v);
   }

   public void unregister( Container component )
   {
      savedComponents.remove(component);
   }

   public void translateContainer( Container container )
   {
      // An unregistered container is scanned afresh on every call and not stored, so its current,
      // possibly already translated, texts are what get translated.
      Vector v = (Vector) savedComponents.get(container);
      if ( v == null ) {
    	 v = new Vector();
    	 collectTexts(container,v);
      }
      applyTexts(v);
   }
   
   /**
    * Treats null, empty, a single space and a single dot as no text, so such placeholders are
    * never translated.
    */
   private boolean hasText( String text )
   {
      if ( text == null ) return false;
	  if ( text.equals("")) return false;
	  if ( text.equals(" ")) return false;
	  if ( text.equals(".")) return false;
	  return true;
   }
   
   /**
    * Applies each entry in order; an exception ends the pass with nothing reported, leaving later
    * entries as they were.
    */
   void applyTexts(Vector v) {
	    try {
	          int size = v.size();
	          for ( int i = 0; i < size; i++ ) {
	             TextEntry e1 = (TextEntry) v.get(i) ;
	             if ( e1.component instanceof JComboBox ){
	                 JComboBox combo = (JComboBox)e1.component;
	                 int itemCount = combo.getItemCount();
	                 ItemListener [] il = combo.getItemListeners();
	                 int sel = combo.getSelectedIndex();
	                 // Item listeners are detached while items are replaced and the selection
	                 // restored, so the rebuild sends them no item events, and they are reattached
	                 // afterwards.
	                 for ( int j = 0; j < il.length; j++ ) combo.removeItemListener(il[j]);
	                 Map originals = (Map) comboOriginals.get(combo);
	                 if ( originals == null ) {
	                    originals = new HashMap();
	                    comboOriginals.put(combo,originals);
	                 }
	                 for ( int j = 0; j < itemCount; j++ ) {
	                     Object obj = combo.getItemAt(j);
	                     if ( obj instanceof String ) {
	                        // originals maps displayed text back to the first text seen. On the
	                        // first pass 'Open' is not a key, so it is its own original; it is
	                        // translated to, say, 'Ouvrir', and 'Ouvrir' -> 'Open' is stored.
	                        // Later passes look up 'Ouvrir' and translate from 'Open' again.
	                        String orig = (String) originals.get(obj);
	                        if ( orig == null ) orig = (String)obj;
	                        String str = AppState.getInstance().translate(orig);
	                        originals.put(str,orig);
	                        combo.removeItemAt(j);
	                        combo.insertItemAt(str,j);
	                     }
	                 }
	                 // Restores the index saved before the rebuild, which is -1 when nothing was
	                 // selected.
	                 combo.setSelectedIndex(sel);
	                 for ( int j = 0; j < il.length; j++ ) combo.addItemListener(il[j]);
	             } else {
	                 String translatedText = null, translatedToolTipText = null;
	                 boolean ok = false;
	                 // translatedText stays null when the original has no text, and ok records
	                 // whether either text was translated.
	                 if ( hasText(e1.originalText) ) {
	                	translatedText = AppState.getInstance().translate(e1.originalText);
	                    ok = true;
	                 }
	                 if ( !hasText(e1.tooltipText)) {
	                    translatedToolTipText = null;
	                 } else {
	                   translatedToolTipText = AppState.getInstance().translate(e1.tooltipText);
	                   ok = true;
	                 }
	                 if ( ok ) {
	                    if ( e1.component instanceof JLabel ) { 
	                        ((JLabel)e1.component).setText(translatedText);
	                    } else if ( e1.component instanceof AbstractButton ) {
	                        // Button text is replaced only when there was one, but the tooltip is
	                        // always set, and it becomes null when the button had none.
	                        if ( translatedText != null )
	                    	   ((AbstractButton)e1.component).setText(translatedText);
	                        ((AbstractButton)e1.component).setToolTipText(translatedToolTipText);
	                    } else if ( e1.component instanceof JTabbedPane ) {
	                        JTabbedPane tabbedPane = (JTabbedPane) e1.component;
	                        tabbedPane.setTitleAt(e1.tabIndex,translatedText);
	                    } else if ( e1.component instanceof TitledBorder ) {
	                        TitledBorder tb = (TitledBorder) e1.component;
	                        tb.setTitle(translatedText);
	                    } else if ( e1.component instanceof TableColumn ) {
	                        TableColumn tc = (TableColumn)e1.component;
	                        Object obj = tc.getHeaderValue();
	                        // Only string headers are replaced; other header values are set back
	                        // unchanged.
	                        if ( obj instanceof String ) obj = translatedText;
	                        tc.setHeaderValue(obj);
	                    } else if ( e1.component instanceof Frame ) {
	                        ((Frame)e1.component).setTitle(translatedText);
	                    } else if ( e1.component instanceof Dialog ) {
	                        ((Dialog)e1.component).setTitle( translatedText);
	                    } else if ( e1.component instanceof Dialog ) {
	                        ((Dialog)e1.component).setTitle(translatedText);
	                    } 
	                 }
	             }
	         }
	   } catch ( Exception e ) {
	    	    
	   }
   }
  
   /**
    * Re-applies translations to every registered container in registration order, using the stored
    * originals; containers that were never registered are untouched.
    */
   public void translateAll() {
      Set set = savedComponents.entrySet();
      Iterator iterator = set.iterator();
      while ( iterator.hasNext() ) {
          Map.Entry entry=(Map.Entry)iterator.next();
          Container container = (Container) entry.getKey();
          Vector v = (Vector) entry.getValue();
          applyTexts(v);
      }
   }
   
}
