/*
 * Stand-in for the floating licence server program (the network licence service the client
 * reserves, renews and frees licences at); the real program is not available here. It answers
 * the version request and refuses every licence: it has no licence to give.
 */
package stubs.licenceserver;

import org.w3c.dom.Element;

import stubs.coreserver.CoreServer;
import stubs.coreserver.Reply;
import stubs.coreserver.Session;
import stubs.coreserver.StandInFault;

/**
 * The licence server stand-in: a core-protocol SOAP service (method "session", no login, no
 * session id) answering {@code <licenseserver op="version|reserve|renew|free"/>}.
 * {@code LicenceServer PORT} listens on 127.0.0.1:PORT.
 */
public class LicenceServer
{
	/** The protocol version the client expects of a current licence server. */
	public static final String VERSION = "2"; //$NON-NLS-1$

	/** No free licence: the answer to every reserve and renew. */
	public static final int NO_FREE_LICENCE = 72084;

	private LicenceServer()
	{
	}

	/**
	 * Answers one {@code <licenseserver op>} request.
	 */
	static void handle(Session session, Element command, Reply reply) throws StandInFault
	{
		String op = command.getAttribute("op"); //$NON-NLS-1$
		switch (op) {
			case "version": //$NON-NLS-1$
				reply.result().setTextContent(VERSION);
				break;
			case "reserve": //$NON-NLS-1$
			case "renew": //$NON-NLS-1$
				throw new StandInFault(NO_FREE_LICENCE, "No free licence available: this licence server stand-in has no licences."); //$NON-NLS-1$
			case "free": //$NON-NLS-1$
				// nothing was reserved, so nothing is left to free
				reply.result();
				break;
			default:
				throw new StandInFault(70146, "unknown licence server operation " + op); //$NON-NLS-1$
		}
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length != 1) {
			System.err.println("usage: licence-server PORT"); //$NON-NLS-1$
			System.exit(2);
		}
		CoreServer server = new CoreServer(Integer.parseInt(args[0]), false, null, null, null);
		server.register("session", "licenseserver", LicenceServer::handle); //$NON-NLS-1$ //$NON-NLS-2$
		server.start();
		System.out.println("licence server stand-in at " + server.getURL()); //$NON-NLS-1$
		System.out.flush();
	}
}
