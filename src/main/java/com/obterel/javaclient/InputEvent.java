package com.obterel.javaclient;

import java.util.Vector;

/**
 * A message-board event between the product and the message center. Types: 1 user list,
 * 2 text message, 3 user online state, 4 view-only state, 5 exclusive state, 6 last-access state.
 */
public class InputEvent
{
    public int type;
    public String text;
    /** The device's users (ConnectionInfo), the first entry being "All Users". */
    public Vector users;
    /** The chosen recipients (ConnectionInfo) of a text message. */
    public Object[] recipients;
    /** The user the event is about, or the sender's id. */
    public int userId;
    public ConnectionInfo user;
    /** On/off value of a type 3, 4 or 5 change. */
    public int flag;
    /** 0 from a viewer, 1 from another user, 2 a direct message. */
    public int messageType;
}
