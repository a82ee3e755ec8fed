/*
 * Mutable holder for what belongs to one received audio stream: its player, RTP participant, data
 * source, receive stream, display component, numeric id and an active flag. It has no logic beyond
 * getters and setters. A new session starts inactive, with every object reference null and the id
 * 0.
 */
package aten.kvm2.audio;

import java.awt.Component;

import javax.media.Player;
import javax.media.protocol.DataSource;
import javax.media.rtp.Participant;
import javax.media.rtp.ReceiveStream;

/**
 * 音频流激励与播放的信息包装类
 */
public class StreamSession {
	Player player = null;

	Participant participant = null;

	DataSource dataSource = null;

	ReceiveStream receiveStream;

	/**
	 * Changed only through setActive; the constructor sets it to false.
	 */
	boolean active;

	int streamId;

	Component component = null;

	public ReceiveStream getReceiveStream() {
		return receiveStream;
	}

	public void setReceiveStream(ReceiveStream receiveStream) {
		this.receiveStream = receiveStream;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getStreamId() {
		return streamId;
	}

	public void setStreamId(int streamId) {
		this.streamId = streamId;
	}

	public Component getComponent() {
		return component;
	}

	public void setComponent(Component component) {
		this.component = component;
	}

	public StreamSession() {
		super();
		this.active = false;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public Participant getParticipant() {
		return participant;
	}

	public void setParticipant(Participant participant) {
		this.participant = participant;
	}

}
