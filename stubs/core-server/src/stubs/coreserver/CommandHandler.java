/*
 * Stand-in for the core server program that the client talks SOAP to (not available here).
 */
package stubs.coreserver;

import org.w3c.dom.Element;

/**
 * Answers one command of the core protocol: the element below {@code <request>}.
 */
public interface CommandHandler
{
	/**
	 * @param session the session of the request, {@code null} for requests without session
	 *        (only possible for the method "session")
	 * @param command the command element
	 * @param reply the answer under construction
	 * @throws StandInFault to answer with {@code <response result="failed"><fault code>}
	 */
	void handle(Session session, Element command, Reply reply) throws StandInFault;
}
