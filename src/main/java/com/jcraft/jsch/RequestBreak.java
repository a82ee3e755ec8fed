package com.jcraft.jsch;

/**
 * The "break" channel request of RFC 4335, which JSch has no request for: it lives in JSch's
 * package to build the request the way JSch's own requests (such as its signal request) do.
 * plugin/SSH2 sends it for "Send Break".
 */
public class RequestBreak extends Request {
	/** Length of the break in milliseconds. */
	private static final int BREAK_LENGTH = 500;

	public static void send(Session session, Channel channel) {
		try {
			new RequestBreak().request(session, channel);
		} catch (Exception e) {
			System.err.println("break: " + e);
		}
	}

	@Override
	void request(Session session, Channel channel) throws Exception {
		super.request(session, channel);
		Buffer buf = new Buffer();
		Packet packet = new Packet(buf);
		packet.reset();
		buf.putByte((byte) Session.SSH_MSG_CHANNEL_REQUEST);
		buf.putInt(channel.getRecipient());
		buf.putString(Util.str2byte("break"));
		buf.putByte((byte) (waitForReply() ? 1 : 0));
		buf.putInt(BREAK_LENGTH);
		write(packet);
	}
}
