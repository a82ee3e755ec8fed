/*
 * Takes AWT key events from the viewer and passes them through an optional global filter and
 * listener, substitute-modifier translation and hotkey matching against MacroManager packets. It
 * then forwards presses and releases to a KeyStateMachine. In direct mode handleKeyEvent forwards
 * raw codes; otherwise processKeyEvent also handles undefined-char presses and locale remapping
 * through KeyRemapper. Events that may begin a hotkey are copied into pendingEvents and held until
 * the sequence completes, fails or goes stale. Each forwarded key is mirrored on the on-screen
 * keyboard while it is visible.
 */
package com.obterel.javaclient;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;

public class KeyDispatcher
{
	/**
	 * -1 means nothing is pending. -2 means a press with no code and an undefined char (65535) was
	 * seen and the next typed char is awaited. A value of 0 or more is that char, which is put
	 * back on the matching release.
	 */
	int pendingChar = -1;
	OnScreenKeyboard keyboardPanel;

	KeyStateMachine keyProcessor;
	KeyListener keyListener;
	Locale locale;
	Object source;
	boolean awaitingRepeat = false;
	long pendingTime = 0L;
	boolean directMode;
	/**
	 * Copies of events held while a hotkey is partly matched; awaitingRepeat is true while they
	 * wait, and pendingTime is when the latest one was held.
	 */
	Vector pendingEvents = new Vector();

	Vector activeChords = null;
	/**
	 * 0 when no partial match is in progress, otherwise the time of its first step.
	 */
	long chordStartTime = 0L;

	static int dispatchCount = 0;

	public KeyDispatcher(ViewerFrame fvp, boolean directMode)
	{
		this.directMode = directMode;
		this.keyboardPanel = new OnScreenKeyboard(fvp, this);
		this.keyProcessor = new KeyStateMachine(fvp.getDeviceClient(), directMode);
	}

	public OnScreenKeyboard ensureKeyboardPanel()
	{
		if (!this.keyboardPanel.isShown()) {
			this.keyboardPanel.showKeyboard();
		}
		return this.keyboardPanel;
	}

	/**
	 * Nothing here runs on a timer. Held events go out only when this is called more than 2000 ms
	 * after the latest was held, or when a later event breaks the sequence.
	 */
	public void checkPendingTimeout()
	{
		if ((this.awaitingRepeat) && 
				(System.currentTimeMillis() - this.pendingTime > 2000L)) {
			flushPendingEvents();
		}
	}

	public synchronized boolean handleCommand(int combo)
	{
		return this.keyProcessor.sendCombo(combo);
	}

	public synchronized void sendCommand(int action, int code)
	{
		this.keyProcessor.sendKey(action, code, 0);
	}

	public void setKeyListener(KeyListener listener)
	{
		this.keyListener = listener;
	}

	public synchronized void dispatchKey(KeyEvent event, Locale locale, boolean useFilter)
	{
		this.source = event.getSource();
		this.locale = locale;

		// ID 400 is KEY_TYPED, 401 KEY_PRESSED and 402 KEY_RELEASED; typed events skip the filter,
		// the listener and hotkey matching.
		if (event.getID() != 400) 
		{
			if (useFilter && aten.Setting.SettingsRegistry.keyEventFilter != null) 
			{
				event = aten.Setting.SettingsRegistry.keyEventFilter.normalizeKeyEvent(event);
			}

			if (this.keyListener != null) 
			{
				if (event.getID() == 401) {
					this.keyListener.keyPressed(event);
				}
				else if (event.getID() == 402) {
					this.keyListener.keyReleased(event);
				}
			}

			// The listener has already seen the event; a nonzero code from the filter only keeps
			// it from reaching the key state machine.
			if (useFilter && aten.Setting.SettingsRegistry.keyEventFilter != null
					&& aten.Setting.SettingsRegistry.keyEventFilter.toKeyCode(event) != 0) 
			{
				return;
			}
		}

		// A substitute key stands for Ctrl or Alt; a key that completes a hotkey, or may begin
		// one, is held here.
		if (event.getID() != 400) {
			event = translateModifiers(event);
			if (handleChord(event) == 1)
				return;
		}

		if (this.directMode)
			handleKeyEvent(event, locale);
		else
			processKeyEvent(event, locale);
	}

	public synchronized void handleKeyEvent(KeyEvent event, Locale locale)
	{
		String action = "";
		if (event.getID() == 401) {
			action = "Pressed";
		} else if (event.getID() == 400) {
			action = "Typed";
		} else if (event.getID() == 402) {
			action = "Released";
		}

		if (event.getID() == 401) {
			int code = event.getKeyCode();

			if (code > 0) {
				aten.Setting.SettingsRegistry.keyHandler.handleKeyEvent(event, true);
				if (this.keyboardPanel.isVisible()) {
					this.keyboardPanel.keyboardPanel.updateKeyVisual(event, true);
				}

				this.keyProcessor.processKey(0, code, event, locale);
			} else {
				KeyRemapper.logEvent("skiped press", event);
			}
		}
		else if (event.getID() == 402) {
			KeyRemapper.logEvent("Before release", event);

			int code = event.getKeyCode();

			int action2 = 1;
			if (code > 0) {
				aten.Setting.SettingsRegistry.keyHandler.handleKeyEvent(event, false);
				if (this.keyboardPanel.isVisible()) {
					this.keyboardPanel.keyboardPanel.updateKeyVisual(event, false);
				}

				this.keyProcessor.processKey(action2, code, event, locale);
			}
		}
	}

	public synchronized void processKeyEvent(KeyEvent event, Locale locale)
	{
		String action = "";
		if (event.getID() == 401) {
			action = "Pressed";
		} else if (event.getID() == 400) {
			action = "Typed";
		} else if (event.getID() == 402) {
			action = "Released";
		}

		if (event.getID() == 401) {
			// A press with no key code and an undefined char is consumed and marked -2. Only the
			// Korean locale lets it continue, so that KeyRemapper can give it a code.
			if (event.getKeyCode() == 0) {
				this.pendingChar = -1;
				if (event.getKeyChar() == 65535)
				{
					this.pendingChar = -2;
					event.consume();
					if (!locale.getLanguage().equals("ko"))
					{
						return;
					}
				}
			}

			int action2 = 0;

			// A positive remap result sends the press as action 1; on release, the same result
			// gives action 0.
			if (KeyRemapper.remapKey(event, locale) > 0)
			{
				action2 = 1;
			}
			
			KeyRemapper.logEvent("After press", event);

			int code = event.getKeyCode();
			if (code > 0) {
				if (aten.Setting.SettingsRegistry.keyHandler != null)
				{
					aten.Setting.SettingsRegistry.keyHandler.handleKeyEvent(event, true);
				}
				if (this.keyboardPanel.isVisible())
				{
					this.keyboardPanel.keyboardPanel.updateKeyVisual(event, true);
				}

				this.keyProcessor.processKey(action2, code, event, locale);

				// Codes 240, 241 and 242 from the recorded source get a release sent right after
				// their press.
				if ((event.getSource() == this.source) &&
						((code == 240) || 
								(code == 242) || 
								(code == 241))) 
				{
					this.keyProcessor.processKey(1, code, event, locale);
				} else if ((code == 144) && (SystemUtils.isSolaris()))
				{
				}
			} else {
				KeyRemapper.logEvent("skiped press", event);
			}
		}
		else if (event.getID() == 400) {
			KeyRemapper.logEvent("Typed ", event);

			// The awaited typed char is recorded and sent as a press with a null locale, which
			// makes KeyStateMachine.dispatch send it straight through sendKey.
			if ((event.getKeyCode() == 0) && 
					(this.pendingChar == -2)) {
				this.pendingChar = event.getKeyChar();
				KeyRemapper.remapKey(event, locale);
				int code = event.getKeyCode();

				int action2 = 0;

				this.keyProcessor.processKey(action2, code, event, (Locale)null);
			}
		}
		else if (event.getID() == 402) {
			KeyRemapper.logEvent("Before release", event);

			int code = event.getKeyCode();

			// A release with no code and an undefined char takes the recorded char and clears it;
			// with no char recorded, the release is consumed and dropped.
			if ((event.getKeyCode() == 0) && (event.getKeyChar() == 65535)) {
				if (this.pendingChar >= 0) {
					event.setKeyChar((char)this.pendingChar);
					this.pendingChar = -1;
				}
				else {
					event.consume();
					return;
				}
			}
			int action2 = 1;

			if (KeyRemapper.remapKey(event, locale) > 0)
			{
				action2 = 0;
			}
			KeyRemapper.logEvent("After release", event);

			code = event.getKeyCode();
			if (code > 0) {
				// A release of code 154 from a JPanel has a press sent just before it.
				if ((event.getSource() instanceof JPanel) && (code == 154))
				{
					aten.Setting.SettingsRegistry.keyHandler.handleKeyEvent(event, true);
					this.keyProcessor.processKey(0, code, event, locale);
				}

				if (this.keyboardPanel.isVisible())
				{
					this.keyboardPanel.keyboardPanel.updateKeyVisual(event, false);
				}

				if (aten.Setting.SettingsRegistry.keyHandler != null)
				{
					aten.Setting.SettingsRegistry.keyHandler.handleKeyEvent(event, false);
				}

				this.keyProcessor.processKey(action2, code, event, locale);
			}
			else {
				KeyRemapper.logEvent("skiped press", event);
			}
		}
	}

	/**
	 * A key matching the configured substitute Alt code and location becomes VK_ALT (18), and one
	 * matching the substitute Ctrl becomes VK_CONTROL (17). If both match, Ctrl wins because it is
	 * checked last. The rebuilt event has char ' ' and location 2, and only a press gets the
	 * down-mask bit added.
	 */
	KeyEvent translateModifiers(KeyEvent event) {
		if (event.getSource() == this.source) {
			MacroManager keyConfig = MacroManager.getInstance();

			int modifiers = 2;

			int translatedKeyCode = 0;

			boolean modified = false;

			int modifiersMask = event.getModifiers();

			if ((event.getKeyCode() == keyConfig.getAltKeyCode()) && (event
					.getKeyLocation() == keyConfig.getAltKeyLocation()))
			{
				translatedKeyCode = 18;

				modified = true;

				if (event.getID() == 401)
				{
					// Set ALT_DOWN_MASK (0x0200)
					modifiersMask =modifiersMask | 0x200;
				}
			}

			if ((event.getKeyCode() == keyConfig.getCtrlKeyCode()) && (event
					.getKeyLocation() == keyConfig.getCtrlKeyLocation()))
			{
				translatedKeyCode = 17;

				modified = true;

				if (event.getID() == 401)
				{
					// Set CTRL_DOWN_MASK (0x0080)
					modifiersMask =modifiersMask | 0x80;
				}

			}

			if (modified) {
				event = 
						new KeyEvent((Component)event
						.getSource(), event
						.getID(), event
						.getWhen(), modifiersMask, translatedKeyCode, 
						' ', modifiers);
			}

		}

		return event;
	}

	/**
	 * Replays held events in arrival order, through the path directMode selects and with the
	 * locale of the latest dispatchKey call; they are not filtered or hotkey-matched again.
	 */
	synchronized void flushPendingEvents() {
		this.awaitingRepeat = false;

		int count = this.pendingEvents.size();
		for (int i = 0; i < count; i++) {
			if (this.directMode)
				handleKeyEvent((KeyEvent)this.pendingEvents.get(i), this.locale);
			else
				processKeyEvent((KeyEvent)this.pendingEvents.get(i), this.locale);
		}

		this.pendingEvents.clear();
	}

	/**
	 * Returns 1 when the event is consumed here. Take a hotkey A then B: A is a partial match and
	 * is held. If C follows, nothing matches, so A is replayed and then C goes on as normal. If B
	 * follows, A is discarded and the packet is triggered.
	 */
	int handleChord(KeyEvent event)
	{
		boolean release = 
				event.getID() == 402;
		int action = release ? 1 : 0;

		int chordIndex = matchChord(action, event);
		if (chordIndex >= 0) {
			this.pendingEvents.clear();
			this.awaitingRepeat = false;
			MacroManager.getInstance().triggerPacket(chordIndex);
			this.chordStartTime = 0L;
			return 1;
		}

		KeyEvent pendingEvent;
		if (chordIndex == -2) {
			pendingEvent = 
					new KeyEvent(event
					.getComponent(), event
					.getID(), event
					.getWhen(), event
					.getModifiers(), event.getKeyCode(), 
					event.getKeyChar(), event
					.getKeyLocation());

			this.pendingEvents.add(pendingEvent);
			this.awaitingRepeat = true;
			this.pendingTime = System.currentTimeMillis();
			return 1;
		}

		flushPendingEvents();

		return 0;
	}

	int matchChord(int action, KeyEvent event)
	{
		int result = -1;
		byte[] state = new byte[2];
		state[1] = 0;
		int length = 0;
		byte[] sequence = new byte[128];

		// A release sets bit 32768, so a hotkey step can require either the press or the release
		// of the same key.
		int code = KeyCodeTable.findKeyByCode(event.getKeyCode());

		if (action != 0) {
			code |= 32768;
		}

		// A sequence older than 2000 ms restarts: every packet position is reset before this key
		// is tried.
		if ((this.chordStartTime != 0L) && 
				(System.currentTimeMillis() - this.chordStartTime > 2000L))
		{
			this.chordStartTime = 0L;

			for (int i = 0; i < this.activeChords.size(); i++) {
				Packet chord = (Packet)this.activeChords.get(i);
				chord.reset();
			}
		}

		int chordIndex = findChordIndex(code);

		switch (chordIndex)
		{
		case -2:
			// The clock starts only at the first partial step, so the 2 seconds cover the whole
			// sequence.
			if (this.chordStartTime == 0L)
				this.chordStartTime = System.currentTimeMillis();
			break;
		case -1:
			this.chordStartTime = 0L;

			// No chord list may be configured
			if (this.activeChords != null) {
				for (int j = 0; j < this.activeChords.size(); j++) {
					Packet chord = (Packet)this.activeChords.get(j);
					chord.reset();
				}
			}

			break;
		default:
			if ((this.chordStartTime != 0L) &&
					(System.currentTimeMillis() - this.chordStartTime > 2000L))
			{
				this.chordStartTime = 0L;

				for (int k = 0; k < this.activeChords.size(); k++) {
					Packet chord = (Packet)this.activeChords.get(k);
					chord.reset();
				}
				chordIndex = -1;
			} else {
				dispatchCount += 1;
			}

			break;
		}

		return chordIndex;
	}

	/**
	 * Advances each packet whose next step equals keyCode and resets the rest. Returns the index
	 * of the first packet to complete, leaving later packets untouched; otherwise -2 if any packet
	 * advanced, else -1.
	 */
	int findChordIndex(int keyCode)
	{
		int match = -1;

		this.activeChords = 
				MacroManager.getInstance().getPackets();
		if ((this.activeChords == null) || (this.activeChords.size() == 0)) {
			return -1;
		}

		int firstMatchedIndex = -1;
		for (int c = 0; c < this.activeChords.size(); c++)
		{
			Packet chord = 
					(Packet)this.activeChords.get(c);
			int state = chord.position;
			int matchResult = matchSequence(chord, keyCode, state);
			if (matchResult == 0) {
				chord.reset();
			}
			else {
				match = -2;
				chord.position = matchResult;
				// The first byte of the data holds the length of a complete sequence
				if (chord.position == chord.data[0]) {
					firstMatchedIndex = this.activeChords.indexOf(chord);
					chord.reset();
					break;
				}
			}
		}

		if (firstMatchedIndex != -1) {
			match = firstMatchedIndex;
		}

		return match;
	}

	/**
	 * Each step is a big-endian int read at offset state+2, and a match advances the position by
	 * 4. With data[0] = 8 and starting from position 0, bytes 2 to 5 are read first, then bytes 6
	 * to 9, and reaching 8 completes the sequence.
	 */
	int matchSequence(Packet chord, int keyCode, int state)
	{
		byte[] sequence = chord.data;
		if (sequence == null) {
			return 0;
		}

		int length = sequence.length;
		if (chord.position > length) {
			return 0;
		}

		int nextState = 0;
		int offset = state + 2;

		if (keyCode == SystemUtils.readBigEndianInt(sequence, offset)) {
			nextState = state + 4;
			chord.codeSum += keyCode;
		}
		else {
			nextState = 0;
		}

		return nextState;
	}
}
