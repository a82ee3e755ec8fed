package com.obterel.javaclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** A message from the device brings the message board up with the users and the text. */
class MessageCenterTest {

    @Test
    void showsTheDevicesUsersAndMessages() throws Exception {
        ClientContext.initialize();
        MessageCenter center = new MessageCenter(new ViewerFrame());
        Vector users = new Vector();
        users.add(new ConnectionInfo(255, "All Users", ConnectionInfo.MODE_MASTER));
        users.add(new ConnectionInfo(3, "alice", 2));
        InputEvent list = new InputEvent();
        list.type = 1;
        list.users = users;
        center.addMessage(list);
        assertEquals("1 user(s)", center.getSummary());

        InputEvent text = new InputEvent();
        text.type = 2;
        text.text = "alice:\r\nhello\r\n";
        center.addMessage(text);
        assertTrue(center.isVisible());
        assertTrue(center.needsReset());
        assertTrue(center.history.getText().contains("hello"));
        assertEquals(2, center.userList.getModel().getSize());
        assertEquals("alice: hello", center.getSummary());
        center.dispose();
    }
}
