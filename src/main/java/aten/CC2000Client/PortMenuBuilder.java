/*
 * Builds a Swing menu of device ports and drives port switching from it. The constructors group
 * decoded DevicePort records into runs of consecutive ports that share an IP address. buildMenu
 * turns each run into a station submenu and fills the dongle-id map that every later lookup
 * depends on, so it must run before any selection, switching or notification handling. Menu clicks
 * and relative switches go through activate. activate either reopens a port on the current
 * connection or sends a type-0 packet carrying the UI state so a new viewer opens. onPortChanged,
 * handleAccessReply and onSwitchRequest apply device-side changes to the shared currentItem, the
 * enabled states, the title and the status display.
 */
package aten.CC2000Client;

import aten.BinaryCodec;
import aten.ClientPort;
import aten.DevicePort;
import aten.Macro.MacroData;
import aten.Macro.MacroManager;
import aten.Macro.MacroModFrame;
import aten.Macro.PortAccessData;
import aten.OSDToolBar.OSDToolBar;
import aten.OSDToolBar.SoftKeyboardManager;
import aten.Setting.CC2KMacroData;
import aten.Setting.SettingsRegistry;
import aten.Setting.VideoViewController;
import aten.utils.ByteArrayKey;
import aten.utils.ImageLoader;
import aten.utils.ModeStore;
import aten.utils.OSDPanel;
import aten.utils.PopupTip;
import aten.utils.Data.ChangePortUIData;
import aten.utils.Data.DataConversion;
import aten.utils.Data.ViewerIniData;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * Registers itself as the ActionListener of every plain port item and every slot item it creates,
 * so all clicks arrive at actionPerformed.
 */
public class PortMenuBuilder implements ActionListener {
    ImageIcon stationIcon = ImageLoader.loadImageIcon("stationon.gif");
    ImageIcon portIcon = ImageLoader.loadImageIcon("porton.gif");
    ImageIcon bladeIcon = ImageLoader.loadImageIcon("blade.gif");
    ImageIcon bladeInIcon = ImageLoader.loadImageIcon("bladein.gif");
    ImageIcon slotIcon = ImageLoader.loadImageIcon("slot.gif");

    /**
     * Maps a ByteArrayKey of a port's dongleId to its DevicePortMenuItem, or to its DevicePortMenu
     * for blade ports. Only buildMenu fills it, and a later port with the same dongle id replaces
     * the earlier entry. Slot items are never stored here; they are reached through their blade
     * menu.
     */
    HashMap itemsByDongle = new HashMap();
    /**
     * Vector of Vectors of DevicePort. Only adjacent ports with equal ipAddr share a Vector, so
     * the same IP appearing again after a different one starts a separate group.
     */
    Vector rootGroups = new Vector();
    /**
     * Holds every plain item, blade menu and slot item, so enableAllItems can reset them all.
     */
    Vector allItems = new Vector();
    public ClientProtocolThread transport = null;
    /**
     * Either a DevicePortMenuItem (plain or slot) or a DevicePortMenu; sendSlot, handleAccessReply
     * and switchRelative read it.
     */
    private Object currentItem = null;
    /**
     * Stored without the [S]/[P] prefix, so refreshTitle can apply the prefix again from the
     * current flags.
     */
    private String currentTitle = "";
    /**
     * Set only when a constructor finishes; the early returns in the byte-array constructor leave
     * it pointing at the previous builder.
     */
    public static PortMenuBuilder instance = null;

    /**
     * Decodes records from list[start, start+len). A record is read only while at least 32 bytes
     * remain, and the loop relies on setBytes moving idx[0] past each record. For example, with
     * start 10 and len 64, a new record begins only while idx[0] is 42 or less.
     */
    public PortMenuBuilder(ClientProtocolThread transport, byte[] list, int start, int len) {
        this.transport = transport;
        itemsByDongle.clear();
        if (list == null) {
            return;
        }
        // An out-of-range slice builds no groups, so buildMenu would return an empty menu.
        if (start + len > list.length) {
            return;
        }

        // One-element array so setBytes can advance the shared read position.
        int[] idx = new int[1]; //data read index
        idx[0] = start;
        Vector group = null;
        DevicePort prev = null;
        while ((idx[0] + 32) <= (start + len)) {
            DevicePort port = new DevicePort();
            port.setBytes(list, idx);
            // prev changes only when a group starts, so each port is compared with the first port
            // of the current group.
            if (group != null && ByteArrayKey.arraysEqual(prev.ipAddr, port.ipAddr)) { //add to previous vector
                group.add(port);
            } else { //this is new IP group
                group = new Vector();
                rootGroups.add(group);
                group.add(port);
                prev = port;
            }
        }
        instance = this;
    }

    /**
     * Same grouping as the byte-array constructor, applied to already decoded DevicePort objects.
     */
    public PortMenuBuilder(ClientProtocolThread transport, Vector list) {
        this.transport = transport;
        itemsByDongle.clear();
        allItems.clear();
        Vector group = null;
        DevicePort prev = null;
        for (int i = 0; i < list.size(); i++) {
            DevicePort port = (DevicePort) list.elementAt(i);
            if (group != null && ByteArrayKey.arraysEqual(prev.ipAddr, port.ipAddr)) {
                //add to previous vector
                group.add(port);
            } else { //this is new IP group
                group = new Vector();
                rootGroups.add(group);
                group.add(port);
                prev = port;
            }
        }
        instance = this;
    }

    /**
     * Creates one submenu per IP group, titled with the first port's devName. A port with both
     * hotKeyBladeServer and strBladeNumberList set becomes a nested blade menu of slot items; any
     * other port becomes a clickable item. Calling this twice adds duplicate entries to allItems.
     */
    public JMenu buildMenu() {
        JMenu menu = new JMenu("Root Devices");
        for (int i=0; i<rootGroups.size(); i++) {
            Vector group = (Vector)rootGroups.elementAt(i);
            JMenu submenu = null;
            for (int j=0; j<group.size(); j++) {
                DevicePort port = (DevicePort)group.elementAt(j);
                if (submenu == null) {
                    submenu = new JMenu(port.devName);
                    submenu.setIcon(stationIcon);
                    submenu.setHorizontalTextPosition(SwingConstants.TRAILING);
                    menu.add(submenu);
                }
                JMenuItem mi = null;
                if (port.hotKeyBladeServer != null && port.strBladeNumberList != null) {
                    mi = createBladeMenu(port);
                    ((DevicePortMenu)mi).children = group;
                    mi.setIcon(bladeIcon);
                } else {
                    DevicePortMenuItem item = new DevicePortMenuItem(port.portName, this.portIcon, port);
                    item.addActionListener(this);
                    // Plain items share the same group Vector, so any port in a station resolves
                    // to the same list.
                    item.group = group;
                    mi = item;
                }
                submenu.add(mi);
                this.allItems.add(mi);
                // The blade menu is the one stored here, not its slot items.
                itemsByDongle.put(new ByteArrayKey(port.dongleId), mi);
            }
        }
        return menu;
    }

    /**
     * Splits the comma list into one slot item each: "1,2,5" gives Slot 1, Slot 2 and Slot 5. All
     * slots share the blade's DevicePort and a Vector of the slot strings, which is a different
     * group from the station's DevicePort group.
     */
    private DevicePortMenu createBladeMenu(DevicePort port) {
        DevicePortMenu blademenu = new DevicePortMenu(port.portName, port);
        String[] slots = port.strBladeNumberList.split(",");
        Vector group = new Vector();
        for (int i=0; i<slots.length; i++) {
            DevicePortMenuItem smi = new DevicePortMenuItem("Slot "+slots[i], this.slotIcon, port);
            smi.addActionListener(this);
            smi.group = group;
            group.add(slots[i]);
            smi.slotNumber = slots[i];
            smi.hotKeyBladeServer = port.hotKeyBladeServer;
            blademenu.add(smi);
            allItems.add(smi);
        }
        return blademenu;
    }

    /**
     * Plain and slot items are re-enabled. Blade menus are never disabled here; only their icon
     * goes back from the in-use icon to the normal one.
     */
    private void enableAllItems() {
        for (int i=0; i<allItems.size(); i++) {
            Object menuitem = allItems.elementAt(i);
            if (menuitem instanceof DevicePortMenuItem) {
                ((DevicePortMenuItem)menuitem).setEnabled(true);
            } else if (menuitem instanceof DevicePortMenu) {
                ((DevicePortMenu)menuitem).setIcon(bladeIcon);
            }
        }
    }

    /**
     * Returns false for null or foreign objects without touching the UI. Otherwise it clears every
     * state first, so exactly the chosen item ends up disabled and at most one blade shows the
     * in-use icon. A slot item finds its blade through the shared dongle id, and its title reads,
     * for example, "Srv: slot 3".
     */
    private boolean selectItem(Object menuitem) {
        if (!isMenuItem(menuitem)) {
            return false;
        }
        this.enableAllItems();
        DevicePortMenu blade = null;
        if (menuitem instanceof DevicePortMenuItem) {
            DevicePortMenuItem si = (DevicePortMenuItem)menuitem;
            si.setEnabled(false);
            if (si.slotNumber != null) {
                Object mi = this.itemsByDongle.get(new ByteArrayKey(si.port.dongleId));
                if (mi instanceof DevicePortMenu) {
                    blade = (DevicePortMenu)mi;
                }
                this.showTitle(si.port.portName+": slot "+si.slotNumber);
            } else {
                this.showTitle(si.port.portName);
            }
        } else if (menuitem instanceof DevicePortMenu) {
            blade = (DevicePortMenu)menuitem;
            this.showTitle(blade.port.portName);
        }
        if (blade != null) {
            blade.setIcon(bladeInIcon);
        }
        return true;
    }

    /**
     * Returns null both for unknown ids and for ids that map to a plain port item.
     */
    private DevicePortMenu findBladeMenu(byte[] did) {
        Object mi = itemsByDongle.get(new ByteArrayKey(did));
        if (mi == null) {
            return null;
        } else if (!(mi instanceof DevicePortMenu)) {
            return null;
        }
        return (DevicePortMenu)mi;
    }

    /**
     * Null when the dongle id is not a blade or none of its slots matches strSlot.
     */
    private DevicePortMenuItem findSlotItemByDid(byte[] did, String strSlot) {
        DevicePortMenu blade = findBladeMenu(did);
        return findSlotMenuItem(blade, strSlot);
    }

    public DevicePort getPortByDid(byte[] did) {
        Object mi = this.itemsByDongle.get(new ByteArrayKey(did));
        return portOf(mi);
    }

    /**
     * A slot item yields its blade's DevicePort, because slots carry the blade port.
     */
    private DevicePort portOf(Object menuitem) {
        if (menuitem == null) {
            return null;
        }
        DevicePort port = null;
        if (menuitem instanceof DevicePortMenuItem) {
            port = ((DevicePortMenuItem)menuitem).port;
        } else if (menuitem instanceof DevicePortMenu) {
            port = ((DevicePortMenu)menuitem).port;
        }
        return port;
    }

    /**
     * Both kinds of entry return the station's DevicePort group; unknown ids give null.
     */
    private Vector getGroupByDid(byte[] did) {
        Object mi = itemsByDongle.get(new ByteArrayKey(did));
        if (mi == null) {
            return null;
        }
        Vector group = null;
        if (mi instanceof DevicePortMenuItem) {
            group = ((DevicePortMenuItem)mi).group;
        } else if (mi instanceof DevicePortMenu) {
            group = ((DevicePortMenu)mi).children;
        }
        return group;
    }
    
    private boolean isMenuItem(Object menuitem) {
        return (menuitem instanceof DevicePortMenuItem) || (menuitem instanceof DevicePortMenu);
    }

    /**
     * Steps through AppState.ports relative to the current port: 1000 jumps to the last port,
     * -1000 to the first, and any other value is an offset that wraps around. With 5 ports, index
     * 4 plus 1 gives 5 % 5 = 0, and index 0 minus 1 gives -1, which becomes 4. An empty list makes
     * the modulo throw ArithmeticException.
     */
    public void switchRelative(int i) {
        Vector ports = aten.AppState.ports;
        int idx = ports.indexOf(this.portOf(this.currentItem));
        int curIdx = idx;
        // An unknown current port counts as index 0 for the offset, but curIdx stays -1, so the
        // equality check below never stops the switch.
        if (idx < 0) {
            idx = 0;
        }
        int newidx = 0;
        if (i == 1000) {
            newidx = ports.size() - 1;
        } else if (i == (-1000)) {
            newidx = 0;
        } else {
            newidx = idx + i;
        }
        newidx = newidx % ports.size();
        if (newidx < 0) {
            newidx += ports.size();
        }
        if (curIdx == newidx) { //already on that port
            return;
        }
        DevicePort port = (DevicePort)ports.elementAt(newidx);
        //continue to switch
        ByteArrayKey key = new ByteArrayKey(port.dongleId);
        // A port that is not in the map yields null, which activate ignores.
        Object mi = this.itemsByDongle.get(key);
        this.activate(mi, true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast holds because only DevicePortMenuItem instances register this listener.
        Object menuitem = (DevicePortMenuItem) e.getSource();
        this.activate(menuitem, true);
    }
    
    /**
     * manualswitch true means the user asked for the switch, so the port is opened here. False
     * means the device already switched, so only the UI, the macros and the state follow. readPort
     * fills a 16-byte dongle id and an 8-byte port id, and a negative result aborts before
     * currentItem changes.
     */
    private void activate(Object menuitem, boolean manualswitch) {
        if (!isMenuItem(menuitem)) {
            return;
        }
        //get cur port
        byte[] orgDid = new byte[16];
        byte[] orgPid = new byte[8];
        ClientPort port = (ClientPort)this.transport.getFrames().elementAt(0);
        if (port.readPort(orgDid, orgPid) < 0) {
            return;
        }
        
        DevicePort currentPort = this.getPortByDid(orgDid);
        if (currentPort == null) {
            return;
        }
        
        //get switchto port
        DevicePort switchToPort = this.portOf(menuitem);
        if (switchToPort == null) {
            return;
        }

        CC2000ClientHandler.getInstance().showText(0, "execMenu "+switchToPort.strIp+", port "+switchToPort.strPortId+", modulename:"+switchToPort.strModuleName);

        // Set before the path is chosen, so even the new-viewer path records the target.
        this.currentItem = menuitem;
        boolean switchSlot = false;
        boolean switchLocal = true;
        // A module name containing KN1000 or CN8000 always takes the new-viewer path, even on the
        // same IP.
        if (switchToPort.strModuleName != null) {
            if ((switchToPort.strModuleName.indexOf("KN1000") >= 0) || (switchToPort.strModuleName.indexOf("CN8000") >= 0)) {
                switchLocal = false;
            }
        }
        SettingsRegistry.settingListener.showText(0, "internalchange:"+switchLocal+", CC2000Values.nVT:"+aten.AppState.model);
        if (switchLocal && !isSpecialMode(aten.AppState.model) && ByteArrayKey.arraysEqual(currentPort.ipAddr, switchToPort.ipAddr)) {
            SettingsRegistry.settingListener.showText(0, "internal change port.");
            // Selecting the blade menu itself opens the port without slot data and never sends a
            // slot packet.
            if (menuitem instanceof DevicePortMenu) {
                if (manualswitch) {
                    port.openPort(switchToPort.dongleId, switchToPort.portId, null, null, null);
                    this.showMessage(false, "");
                }
            } else {
                if (manualswitch) {
                    CC2000ClientHandler.getInstance().showText(0, "changePort 1");
                    // Slot items pass their hot key and slot number so the device can select the
                    // blade slot.
                    port.openPort(switchToPort.dongleId, switchToPort.portId, null, ((DevicePortMenuItem) menuitem).hotKeyBladeServer, ((DevicePortMenuItem) menuitem).slotNumber);
                    this.showMessage(false, "");
                }
                switchSlot = true;
            }
            this.selectItem(menuitem);
            //sync macros
            this.syncSysMacros();
            if (switchSlot && manualswitch) {
                this.sendSlot();
            }
            return;
        }

        SettingsRegistry.settingListener.showText(0, "Launch new viewer");
        DevicePortMenuItem firstmi = null;
        this.showMessage(false, "");

        // firstmi carries a slot item's slot data into the UI packet; it stays null for blade
        // menus.
        if (menuitem instanceof DevicePortMenuItem) {
            firstmi = (DevicePortMenuItem)menuitem;
        }

        try {
            ModeStore.save(SettingsRegistry.videoSettings);
            CC2000ClientHandler.getInstance().showText(0, "parser.sendCmd");
            // Channel 0 with the target dongle id. buildUiPacketFor returns null if serialization
            // fails, and buildPacket receives that null.
            this.transport.sendPacket(0, BinaryCodec.buildPacket(switchToPort.dongleId, buildUiPacketFor(port, firstmi)));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Acts only when the current item is a slot item of a blade port. The slot string is parsed as
     * decimal and masked to 8 bits, so "260" is sent as 4. A non-numeric slot throws
     * NumberFormatException before the try block. The data goes out on packet type 25.
     */
    public void sendSlot() {
        DevicePort port = this.portOf(this.currentItem);
        if (port == null) {
            return;
        }
        DevicePortMenuItem mi = null;
        if (port.hotKeyBladeServer != null && port.strBladeNumberList != null) {
            if (!(this.currentItem instanceof DevicePortMenuItem)) {
                return;
            }
            mi = (DevicePortMenuItem)this.currentItem;
        } else {
            return;
        }

        PortAccessData data = new PortAccessData();
        data.status = (short)0x01;
        data.did = port.dongleId;
        data.dip = port.strIp;
        data.slot = (short)(Integer.parseInt(mi.slotNumber, 10) & 0xFF);
        CC2000ClientHandler.getInstance().showText(0, "Send slot"+mi.slotNumber);
        try {
            ModeStore.save(SettingsRegistry.videoSettings);
            this.transport.sendPacket(25, aten.utils.Data.DataConversion.getBytes(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the current dongle id to map to a plain item. On the same station it opens the port
     * and swaps the enabled state between the two items; otherwise it sends the UI packet with no
     * slot data.
     */
    private void switchToItem(DevicePortMenuItem item) {
        byte[] orgDid = new byte[16];
        byte[] orgPid = new byte[8];
        ClientPort port = (ClientPort)this.transport.getFrames().elementAt(0);
        if (port.readPort(orgDid, orgPid) < 0) {
            return;
        }
        //get cur port
        DevicePortMenuItem curitem = (DevicePortMenuItem)itemsByDongle.get(new ByteArrayKey(orgDid));
        DevicePort curport = curitem.port;
        DevicePort newport = item.port;
        this.currentItem = item;
        if (!this.isSpecialMode(aten.AppState.model) && ByteArrayKey.arraysEqual(curport.ipAddr, newport.ipAddr)) { //same station
            this.showTitle(newport.portName);
            port.openPort(newport.dongleId, newport.portId, null, null, null);
            item.setEnabled(false);
            curitem.setEnabled(true);
        } else {
            try {
                ModeStore.save(SettingsRegistry.videoSettings);
                this.transport.sendPacket(0, BinaryCodec.buildPacket(item.port.dongleId, this.buildUiPacket(port)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adding 0x100 keeps the leading zero: 0x0A becomes 0x10A, giving "10a", and the substring
     * leaves "0a". An empty array gives "".
     */
    private String toHex(byte[] idata) {
        String hdata = "";
        int i = 0;
        for (i = 0; i < idata.length; i++) {
            hdata += Integer.toString((idata[i] & 0xFF) + 0x100, 16).substring(1);
        }
        return hdata;
    }

    /**
     * Matches slot strings exactly, so "01" does not match "1".
     */
    private DevicePortMenuItem findSlotMenuItem(DevicePortMenu blade, String slot) {
        if (blade == null) {
            return null;
        }
        Component[] menuitems = blade.getMenuComponents();
        for (int i=0; i<menuitems.length; i++) {
            if (!(menuitems[i] instanceof DevicePortMenuItem)) {
                continue;
            }
            if (!((DevicePortMenuItem)menuitems[i]).slotNumber.equals(slot)) {
                continue;
            }
            return (DevicePortMenuItem)menuitems[i];
        }
        return null;
    }

    /**
     * When the ini data carries a blade number list, a blade menu entry is narrowed to that slot.
     * If no slot matches, the item becomes null, selectItem fails, and currentItem stays
     * unchanged.
     */
    public void selectByDid(byte[] did) {
        String strBlade = null;
        if (ViewerIniData.uiData != null) {
            strBlade = ViewerIniData.uiData.strBladeNumberList;
        }
        Object item = this.itemsByDongle.get(new ByteArrayKey(did)); //menu item
        if (item == null) {
            return;
        }
        if (item instanceof DevicePortMenu && strBlade != null) {
            item = findSlotMenuItem((DevicePortMenu)item, strBlade);
        }
        if (!selectItem(item)) {
            return;
        }
        this.currentItem = item;
    }

    /**
     * The dongle id that readPort reports is treated as the old port and its plain item is
     * re-enabled. The new id must map to a plain item; blade ids stop here, after the old item has
     * already been re-enabled.
     */
    public void onPortChanged(byte[] did) {
        byte[] orgDid = new byte[16];
        byte[] orgPid = new byte[8];
        ClientPort port = (ClientPort)this.transport.getFrames().elementAt(0);
        if (port.readPort(orgDid, orgPid) >= 0) {
            Object oldItem = itemsByDongle.get(new ByteArrayKey(orgDid));
            if (oldItem instanceof DevicePortMenuItem) {
                ((DevicePortMenuItem)oldItem).setEnabled(true);
            }
        }
        CC2000ClientHandler.getInstance().showText(0, "old,"+this.toHex(orgDid)+",new:"+toHex(did));
        Object newItem = itemsByDongle.get(new ByteArrayKey(did));
        DevicePortMenuItem ni = (newItem instanceof DevicePortMenuItem) ? (DevicePortMenuItem)newItem : null;
        if (ni == null) {
            return;
        }

        this.currentItem = ni;
        this.showTitle(ni.port.portName);
        
        //enable same group items and dis-able the current items
        for (int i=0; i<rootGroups.size(); i++) {
            Vector group = (Vector)rootGroups.elementAt(i);
            // Only the first group whose first port shares the new IP is re-enabled. Entries that
            // are not plain port items are skipped.
            DevicePort port2 = (DevicePort)group.elementAt(0);
            if (!ByteArrayKey.arraysEqual(port2.ipAddr, ni.port.ipAddr)) {
                continue;
            }
            for (int j=0; j<group.size(); j++) {
                DevicePort port3 = (DevicePort)group.elementAt(j);
                Object groupItem = itemsByDongle.get(new ByteArrayKey(port3.dongleId));
                if (!(groupItem instanceof DevicePortMenuItem)) {
                    continue;
                }
                DevicePortMenuItem mi = (DevicePortMenuItem)groupItem;
                mi.setEnabled(true);
                CC2000ClientHandler.getInstance().showText(0, "enable_key:"+this.toHex(port3.dongleId)+",Item:"+this.toHex(mi.port.dongleId));
            }
            break;
        }
        
        // Runs after the group loop, which may have re-enabled this same item, so the new port
        // always ends up disabled.
        ni.setEnabled(false);
        CC2000ClientHandler.getInstance().showText(0, "disable Item:"+this.toHex(ni.port.dongleId));
    }
    
    /**
     * Returns only direct plain-item children; items inside nested blade menus are not searched.
     */
    private DevicePortMenuItem findFirstItem(JMenu menu) {
        Component[] items = menu.getMenuComponents();
        for (int i=0; i<items.length; i++) {
            if (!(items[i] instanceof DevicePortMenuItem)) {
                continue;
            }
            return (DevicePortMenuItem)items[i];
        }
        return null;
    }

    /**
     * Returns -1 for null, non-PortAccessData or no plain/slot current item; 0 when the reply is
     * handled or does not apply to a blade port; -2 when the slot is not listed. For example, with
     * list "1,2,3" and current slot "1", a reply for slot 2 activates Slot 2 without reopening the
     * port, and a reply for slot 7 re-enables everything and returns -2.
     */
    public int handleAccessReply(Object apinfo) {
        if (apinfo == null) {
            return -1;
        }
        if (!(apinfo instanceof PortAccessData)) {
            return -1;
        }
        if (this.currentItem == null) {
            return -1;
        }
        if (!(this.currentItem instanceof DevicePortMenuItem)) {
            return -1;
        }
        PortAccessData pInfo = (PortAccessData)apinfo;

        DevicePort curport = this.portOf(this.currentItem);
        if (curport.hotKeyBladeServer == null || curport.strBladeNumberList == null) {
            return 0;
        }
        if (!ByteArrayKey.arraysEqual(pInfo.did, curport.dongleId)) {
            return 0;
        }

        String[] slots = curport.strBladeNumberList.split(",");
        CC2000ClientHandler.getInstance().showText(0, "recv slot:"+pInfo.slot+", cur slot:"+curport.strBladeNumberList);
        for (int i=0; i<slots.length; i++) {
            if (Integer.parseInt(slots[i], 10) != pInfo.slot) {
                continue;
            }
            //Found the current slot
            if (Integer.parseInt((((DevicePortMenuItem)this.currentItem).slotNumber), 10) == pInfo.slot) { //same slot
                if (this.currentItem instanceof DevicePortMenuItem) {
                    ((DevicePortMenuItem)this.currentItem).setEnabled(false);
                }
                showStatus(false, "");
            } else { //switched to another slot
                DevicePortMenuItem item = this.findSlotItemByDid(pInfo.did, slots[i]);
                this.activate(item, false);
            }
            return 0;
        }

        CC2000ClientHandler.getInstance().showText(0, "No access right for slot "+pInfo.slot+", so enable all.");
        this.enableAllItems();
        this.showStatus(true, "No access right for slot "+pInfo.slot+".");
        return -2;
    }


    /**
     * Delay defaults to 1 and rises to 5000 only when the entry's group holds more than one
     * element, that is, a station with several ports. Unknown dongle ids keep 1.
     */
    public void markSwitching(byte[] dongleId) {
        aten.AppState.switchDelay = 1;
        JMenuItem mi = (JMenuItem)this.itemsByDongle.get(new ByteArrayKey(dongleId));
        Vector group = null;
        if (mi == null) {
            return;
        }
        if (mi instanceof DevicePortMenuItem) {
            group = ((DevicePortMenuItem)mi).group;
        } else if (mi instanceof DevicePortMenu) {
            group = ((DevicePortMenu)mi).children;
        } else {
            return;
        }
        int n = 0;
        if (group != null) {
            n = group.size();
        }
        if (n > 1) {
            aten.AppState.switchDelay = 5000;
        }
    }

    /**
     * Re-renders the last title, for example after the ini flags change.
     */
    public void refreshTitle() {
        this.showTitle(this.currentTitle);
    }

    /**
     * When nFlags bit 0 is set, bit 1 picks the prefix: nFlags 1 gives "[S] Name" and nFlags 3
     * gives "[P]Name" (no space). The OSD panel is always updated; the popup tip is shown only
     * when the OSD panel is hidden.
     */
    private void showTitle(String title) {
        this.currentTitle = title;
        if (ViewerIniData.uiData != null && (ViewerIniData.uiData.nFlags & 1) != 0) {
            if ((ViewerIniData.uiData.nFlags & 2) == 0) {
                title = "[S] " + title;
            } else {
                title = "[P]" + title;
            }
        }
        ((OSDPanel) aten.AppState.osdPanel).updateText(title);
        if (aten.AppState.osdPanel.isVisible()) {
            ((PopupTip) aten.AppState.popupTip).updateText(title);
            aten.AppState.popupTip.setVisible(false);
        } else {
            ((PopupTip) aten.AppState.popupTip).showText(title);
            this.showStatus(false, "");
        }
    }

    /**
     * A disabled shell overrides the arguments, so the status panel always shows "Port disabled".
     * The message tip gets a duration argument of -1 here, unlike the 3000 that showMessage uses.
     */
    public static void showStatus(boolean show, String text) {
        if (!CC2000ClientShell.isEnabled()) {
            show = true;
            text = "Port disabled";
        }
        aten.AppState.statusPanel.setVisible(show);
        OSDToolBar.getInstance().setNoSignal(show);
        if (show) {
            ((PopupTip) aten.AppState.messageTip).showTextFor(text, -1);
            aten.AppState.popupTip.setVisible(false);
        } else {
            aten.AppState.messageTip.setVisible(false);
        }
    }

    /**
     * Hiding only affects the message tip; the status panel and the toolbar no-signal state are
     * left as they are.
     */
    public static void showMessage(boolean show, String text) {
        if (show) {
            ((PopupTip) aten.AppState.messageTip).showTextFor(text, 3000);
        } else {
            aten.AppState.messageTip.setVisible(false);
        }
    }

    /**
     * vt values 100 and 101 make activate and switchToItem skip the same-station path.
     */
    public static boolean isSpecialMode(int vt) {
        if ((vt == 100) || (vt == 101)) {
            return true;
        }
        return false;
    }

    /**
     * Converts the did string with the platform default charset and forwards the first four bytes
     * of the port id as an int.
     */
    public void switchByDid(int status, String did) {
        DevicePort port = this.getPortByDid(did.getBytes());
        if (port == null) {
            return;
        }
        this.onSwitchRequest(status, BinaryCodec.bytesToInt(port.portId, 0));
    }

    /**
     * Ignored unless device 0's frame is visible and readPort succeeds. Status -1 or -2 decodes
     * portId as a cascade id; status 0 or higher treats status and portId as zero-based numbers.
     * Any other status finds no port and shows the "switched by other users" message with an empty
     * port label.
     */
    public void onSwitchRequest(int status, int portId) {
        CC2000ClientHandler.getInstance().showText(0, "st" + '=' + status + ", p" + '=' + Integer.toHexString(portId));
        VideoViewController ctrl = CC2000ClientHandler.getInstance().getDevice(0);
        if (ctrl == null) {
            return;
        }
        JFrame frame = ctrl.getTopFrame();
        if (frame == null || !frame.isVisible()) {
            return;
        }

        byte[] orgDid = new byte[16];
        byte[] orgPid = new byte[8];
        ClientPort port = (ClientPort)this.transport.getFrames().elementAt(0);
        if (port.readPort(orgDid, orgPid) < 0) {
            return;
        }
        CC2000ClientHandler.getInstance().showText(0, "didOrg="+new String(orgDid)+"pidOrg="+DataConversion.convertBytes2HexString(orgPid));

        //get port from group
        Vector group = getGroupByDid(orgDid);
        if (group == null) {
            return;
        }
        DevicePort port2 = getPortByDid(orgDid);
        if (port2 == null) {
            return;
        }

        DevicePort port3 = null;
        String strPid = "";
        if (status == -1 || status == -2) { //cascade status
            byte[] newId = new byte[8];
            // Unused tail bytes stay 0xFF, so only the first four bytes identify the cascade port.
            for (int i=0; i<8; i++) {
                newId[i] = (byte)0xFF;
            }
            byte[] newPid = BinaryCodec.intToBytes(portId);
            System.arraycopy(newPid, 0, newId, 0, 4);
            if ((newPid[0] & 0xFF) == 0xFF) { //invalid
                CC2000ClientHandler.getInstance().showText(0, "invalid new 4140 pid="+DataConversion.convertBytes2HexString(newId));
                return;
            }
            if ((newPid[1] & 0xFF) == 0xFF) {
                // Builds the one-based label: a second byte of 0xFF gives a single number, so
                // first byte 2 gives "03"; bytes 2 and 4 give "03-05".
                strPid = padNumber(newPid[0]+1, 2);
            } else {
                strPid = padNumber(newPid[0]+1, 2)+"-"+padNumber(newPid[1]+1, 2);
            }
            CC2000ClientHandler.getInstance().showText(0, "new 4140 pid="+DataConversion.convertBytes2HexString(newId));
            port3 = findPortByPortId(group, newId);
        } else if (status >= 0) { //single status
            // Status 0 with portId 4 gives "01-05".
            strPid = padNumber(status+1, 2)+"-"+padNumber(portId+1, 2);
            byte[] newId = null;
            if (aten.AppState.model == 7) {
                newId = new byte[8];
                // Model 7 keeps the first six bytes of the current port id and replaces the last
                // two with the hex-decoded digits, so "0105" becomes bytes 0x01 and 0x05.
                String pidBytes = padNumber(status+1, 2)+padNumber(portId+1, 2);
                System.arraycopy(orgPid, 0, newId, 0, 6);
                System.arraycopy(aten.utils.Data.DataConversion.convertHexString2Bytes(pidBytes), 0, newId, 6, 2);
                port3 = findPortByPortId(group, newId);
            } else {
                // Other models compare the ASCII digits "0105" against the last four bytes of each
                // dongle id.
                newId = buildPortId(orgDid, status+1, portId+1);
                port3 = findPortByTail(group, newId);
            }
        }
        if (port3 == null) { //not found, enable all
            enableAllItems();
            showStatus(true, "Current port is switched to ["+strPid+"] by other users.");
        } else {
            CC2000ClientHandler.getInstance().showText(0, "did="+new String(port2.dongleId)+", did2="+new String(port3.dongleId));
            // The device reports the port this viewer is already on. For non-blade ports the
            // status is cleared and the item disabled. The selection is redone only when
            // currentItem points at a different dongle.
            if (ByteArrayKey.arraysEqual(port2.dongleId, port3.dongleId)) { //the same, hide
                if (port2.hotKeyBladeServer == null || port2.strBladeNumberList == null) {
                    showStatus(false, "");
                    if (this.currentItem instanceof DevicePortMenuItem) {
                        ((DevicePortMenuItem)this.currentItem).setEnabled(false);
                        CC2000ClientHandler.getInstance().showText(0, "enable "+portOf(this.currentItem).strBladeNumberList);
                    }
                }
                if (ByteArrayKey.arraysEqual(port2.dongleId, portOf(this.currentItem).dongleId)) {
                    CC2000ClientHandler.getInstance().showText(0, "portChg not set slot="+portOf(this.currentItem).strBladeNumberList);
                } else {
                    this.selectByDid(port2.dongleId);
                    CC2000ClientHandler.getInstance().showText(0, "portChg set slot="+portOf(this.currentItem).strBladeNumberList);
                }
            } else { //different, switch to port3
                ByteArrayKey key = new ByteArrayKey(port3.dongleId);
                Object mi = this.itemsByDongle.get(key);
                // Another port on the same station was reached, so the UI follows without
                // reopening a port.
                this.activate(mi, false);
            }
        }
    }

    /**
     * Compares bytes 12–15 of each dongle id with tail, so dongle ids must be at least 16 bytes
     * long; the first match wins.
     */
    private DevicePort findPortByTail(Vector group, byte[] tail) {
        DevicePort found = null;
        for (int i=0; i<group.size(); i++) {
            DevicePort port = (DevicePort)group.elementAt(i);
            byte[] lastbyte = new byte[4];
            System.arraycopy(port.dongleId, 12, lastbyte, 0, 4);
            if (ByteArrayKey.arraysEqual(lastbyte, tail)) {
                found = port;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the first port whose portId equals pid, or null.
     */
    private DevicePort findPortByPortId(Vector group, byte[] pid) {
        DevicePort found = null;
        for (int i=0; i<group.size(); i++) {
            DevicePort port = (DevicePort)group.elementAt(i);
            if (ByteArrayKey.arraysEqual(pid, port.portId)) {
                found = port;
                break;
            }
        }
        return found;
    }

    /**
     * Left-pads with zeros or keeps the last d digits: (5,2) gives "05" and (123,2) gives "23".
     */
    public static String padNumber(int value, int d) {
        String str = Integer.toString(value, 10);
        int len = str.length();
        if (len < d) {
            for (int i=len; i<d; i++) {
                str = "0" + str;
            }
        } else if (len > d) {
            str = str.substring(len-d);
        }
        return str;
    }

    /**
     * mpid 1 and vpid 5 give the ASCII bytes '0','1','0','5', matching the tail format that
     * findPortByTail expects.
     */
    private byte[] buildPortId(byte[] did, int mpid, int vpid) {
        byte[] pid = new byte[4];
        byte[] mstr = padNumber(mpid, 2).getBytes();
        byte[] vstr = padNumber(vpid, 2).getBytes();
        System.arraycopy(mstr, 0, pid, 0, 2);
        System.arraycopy(vstr, 0, pid, 2, 2);
        return pid;
    }

    /**
     * Same packet with no slot data.
     */
    public byte[] buildUiPacket(ClientPort port) {
        return buildUiPacketFor(port, null);
    }

    /**
     * Builds a 14-byte header (4 header bytes from the port, popup tip and OSD panel
     * visibility and location) followed by the serialized UI state.
     */
    private byte[] buildUiPacketFor(ClientPort port, DevicePortMenuItem item) {
        int pos = 0;
        byte[] header = new byte[14];
        // Layout: bytes 0–3 location, 4 tip visibility, 5–8 tip x and y, 9 OSD visibility, 10–13
        // OSD x and y. Coordinates are cast to short, so values outside the short range wrap.
        System.arraycopy(port.getLocationBytes(), 0, header, pos, 4);
        pos += 4;
        int tipVisible = 0;
        if (aten.AppState.popupTip.isVisible()) {
            tipVisible = 1;
        }
        header[pos] = (byte)tipVisible;
        pos++;
        Point tipLocation = aten.AppState.popupTip.getLocation();
        BinaryCodec.putShort(header, pos, (short)tipLocation.x);
        pos += 2;
        BinaryCodec.putShort(header, pos, (short)tipLocation.y);
        pos += 2;
        int osdVisible = 0;
        if (aten.AppState.osdPanel.isVisible()) {
            osdVisible = 1;
        }
        header[pos] = (byte)osdVisible;
        pos++;
        Point osdLocation = aten.AppState.osdPanel.getLocation();
        BinaryCodec.putShort(header, pos, (short)osdLocation.x);
        pos += 2;
        BinaryCodec.putShort(header, pos, (short)osdLocation.y);
        pos += 2;

        ChangePortUIData data = new ChangePortUIData();
        data.toolBar = OSDToolBar.getInstance().getState();
        data.softKbUIData = SoftKeyboardManager.getInstance().getUIData();
        data.macroUIData = MacroModFrame.getInstance().getUIData();
        if (item != null) {
            data.hotKeyBladeServer = item.hotKeyBladeServer;
            data.strBladeNumberList = item.slotNumber;
        }
        VideoViewController ctrl = CC2000ClientHandler.getInstance().getDevice(0);
        if (ctrl != null) {
            JFrame frame = ctrl.getTopFrame();
            if (frame != null && frame.isVisible()) {
                if (frame.isUndecorated()) {
                    // An undecorated frame sends 65535 for both X and Y and leaves width and
                    // height unset.
                    data.nFrmX = 65535;
                    data.nFrmY = 65535;
                } else {
                    data.nFrmX = frame.getX();
                    data.nFrmY = frame.getY();
                    data.nFrmW = frame.getWidth();
                    data.nFrmH = frame.getHeight();
                }
            }
        }
        byte[] packet = null;
        try {
            byte[] uiBytes = DataConversion.getBytes(data);
            packet = new byte[uiBytes.length + header.length];
            System.arraycopy(header, 0, packet, 0, header.length);
            System.arraycopy(uiBytes, 0, packet, header.length, uiBytes.length);
        } catch (Exception e) {
            // On failure the error is reported and null is returned to the caller.
            this.transport.reportError(e);
        }
        return packet;
    }

    /**
     * Note: update macros for new port
     */
    public void syncSysMacros() {
        // Looks up the current port's nSysMacroId among MacroManager's other macros and pushes
        // that macro's keys to device 0 as CC2KMacroData. An id of 0 or below, or an id with no
        // matching macro, pushes nothing, so the previous items remain.
        CC2000ClientHandler.getInstance().showText(0, "begin update sysmacro 1");

        byte[] orgDid = new byte[16];
        byte[] orgPid = new byte[8];
        ClientPort port = (ClientPort)this.transport.getFrames().elementAt(0);
        if (port.readPort(orgDid, orgPid) < 0) {
            return;
        }

        DevicePort device = this.portOf(this.itemsByDongle.get(new ByteArrayKey(orgDid)));
        if (device == null) {
            return;
        }
        CC2000ClientHandler.getInstance().showText(0, "mac idx:"+device.nSysMacroId);
        if (device.nSysMacroId <= 0) {
            return;
        }
        CC2000ClientHandler.getInstance().showText(0, "update sysmacro 2: has macro");
        MacroManager macromanager = MacroManager.getInstance();
        Vector sysdata = macromanager.getOtherMacros();
        MacroData targetmd = null;
        for (int i=0; i<sysdata.size(); i++) {
            MacroData md = (MacroData)sysdata.elementAt(i);
            if (md.getMacroId() == device.nSysMacroId) {
                targetmd = md;
                break;
            }
        }
        if (targetmd != null) {
            CC2000ClientHandler.getInstance().showText(0, "sysmacroIdx="+targetmd.getMacroId()+",did="+DataConversion.convertBytes2HexString(orgDid));
            Vector keydata = targetmd.getMacrokey();
            // One-element arrays act as out parameters for readKeyData and are reused for every
            // key. Entries for which readKeyData returns -1 are skipped.
            int[] keycode = new int[1];
            int[] keylocation = new int[1];
            int[] keystate = new int[1];
            Vector menuitems = new Vector();
            for (int i=0; i<keydata.size(); i++) {
                Object keyobj = keydata.elementAt(i);
                if (macromanager.readKeyData(keyobj, keycode, keylocation, keystate) == -1) {
                    continue;
                }
                CC2KMacroData md = new CC2KMacroData();
                md.keycode = keycode[0];
                md.keylocation = keylocation[0];
                md.state = keystate[0];
                menuitems.add(md);
                CC2000ClientHandler.getInstance().showText(0, "add "+i+",keycode="+md.keycode+",location="+md.keylocation+",state="+md.state);
            }
            CC2000ClientHandler.getInstance().getDevice(0).setMenuItems(menuitems);
        }
    }
    
}
