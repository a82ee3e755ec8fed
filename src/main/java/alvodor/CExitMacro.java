/*
 * Dialog for picking an exit macro from a list received as bytes and sending the choice back
 * through ClientFrame.session. The caller passes a buffer to loadMacros, which decodes the current
 * macro name and up to ten 64-byte entries into the combo and preselects the current one. Save
 * sends the selected text with sendMacro and closes; Cancel just closes. The constructor calls
 * session.prepare and registers the window with ClientFrame.windowRegistry.
 */
package alvodor;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class CExitMacro extends JDialog {

   /**
    * Receives the 64-byte current macro name from the front of the buffer given to loadMacros.
    */
   byte macroData[] = new byte[64];
   String macroName;
   int macroCount;
   /**
    * Ten fixed 64-byte slots; macroCount says how many the last loadMacros filled.
    */
   byte macroEntries[][];
   private JButton cancelButton;
   private JButton saveButton;
   private JComboBox macroCombo;
   private JLabel titleLabel;

   public CExitMacro(Frame parent, boolean modal) {
      super(parent, modal);
      initComponents();
      this.setLocationRelativeTo(parent);
      macroEntries = new byte[10][];

      for (int i = 0; i < 10; i++) {
         macroEntries[i] = new byte[64];
      }

      ClientFrame.session.prepare();
      ByteUtil.bindButtons(getRootPane(), saveButton, cancelButton);
      ClientFrame.windowRegistry.register(this);
   }

   /**
    * Layout read from offset: 64 bytes of current name, a 4-byte count, then 64-byte entries. The
    * buffer needs at least offset + 64 bytes or the first copy throws.
    */
   void loadMacros(byte[] data, int offset,
           int length) {
      System.arraycopy(data, offset,
              macroData, 0,
              macroData.length);

      offset += macroData.length;
      macroName = ByteUtil.decodeString(macroData, 0, macroData.length);
      macroCount = ByteUtil.readInt(data, offset);
      offset += 4;

      // The count is clamped to 0..10 and to the entries that fit. Example: a 260-byte buffer at
      // offset 0 with count 5 leaves (260 - 68) / 64 = 3, so 3 entries load; a negative count
      // loads none.
      int available = Math.max(0, (data.length - offset) / macroEntries[0].length);
      macroCount = Math.max(0, Math.min(macroCount,
              Math.min(macroEntries.length, available)));

      for (int i = 0; i < macroCount; i++) {
         System.arraycopy(data, offset,
                 macroEntries[i], 0,
                 macroEntries[i].length);
         offset += macroEntries[i].length;
      }

      macroCombo.removeAllItems();
      macroCombo.addItem(Localizer.getInstance().translate("None"));
      // Index 0 is the "None" entry, kept when no entry matches the current name; with duplicate
      // names the last match wins, shifted by one for "None".
      int ind = 0;

      for (int i = 0; i < macroCount; i++) {
         String macro = ByteUtil.decodeString(macroEntries[i], 0, 64);
         macroCombo.addItem(macro);

         if (macro.equals(macroName)) {
            ind = i + 1;
         }
      }

      macroCombo.setSelectedIndex(ind);
   }

   private void initComponents() {
      titleLabel = new JLabel();
      macroCombo = new JComboBox();
      saveButton = new JButton();
      cancelButton = new JButton();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Exit Macro");
      titleLabel.setText("Exit Macro:");

      saveButton.setText("Save");
      saveButton.addActionListener(new ExitMacroBListener(this));

      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new ExitMacroAListener(this));

      org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(layout.createParallelGroup(1)
         .add(layout.createSequentialGroup()
         .add(layout.createParallelGroup(1)
         .add(layout.createSequentialGroup()
         .addContainerGap()
         .add(titleLabel)
         .addPreferredGap(0,
         60,
         32767)
         .add(macroCombo,
         -2,
         123,
         -2))
         .add(layout.createSequentialGroup()
         .add(24,
         24,
         24)
         .add(saveButton,
         -2,
         98,
         -2)
         .addPreferredGap(0,
         24,
         32767)
         .add(cancelButton,
         -2,
         101,
         -2)))
         .add(54,
         54,
         54)));

      layout.setVerticalGroup(layout.createParallelGroup(1)
         .add(layout.createSequentialGroup()
         .addContainerGap()
         .add(layout.createParallelGroup(3)
         .add(titleLabel)
         .add(macroCombo,
         -2,
         -1,
         -2))
         .add(18,
         18,
         18)
         .add(layout.createParallelGroup(3)
         .add(saveButton)
         .add(cancelButton))
         .addContainerGap(20,
         32767)));

      pack();
   }

   final void onCancel(ActionEvent e) {
      dispose();
   }

   /**
    * Sends the selected text in the platform default charset, so choosing "None" sends its
    * translated text. The combo holds no items until loadMacros runs, so that must come first.
    */
   final void onSave(ActionEvent e) {

      byte[] tgt = ((String)macroCombo.getSelectedItem()).getBytes();
      ClientFrame.session.sendMacro(tgt, 0, tgt.length);
      dispose();
   }

   public static void main(String args[]) {
      // invokeLater runs ExitMacroLauncher later on the event dispatch thread.
      EventQueue.invokeLater(new ExitMacroLauncher());
   }

}
