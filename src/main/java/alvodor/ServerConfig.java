/*
 * Holder for a server's connection and descriptive settings; a null host counts as no host.
 */
package alvodor;

public class ServerConfig {
	String host = null;
	String user;
	int port;
	String password;
	String label;
	String version;
	String motd;
	int maxClients;

	boolean hasHost() {
		if (this.host == null) {
			return false;
		}
		return true;
	}
}
