/*
 * Stand-in for the core server program that the client talks SOAP to (not available here).
 */
package stubs.coreserver;

import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.Modeling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One client session: opened by {@code sessionopen}, closed by {@code sessionclose}. Holds the
 * session properties and, in asynchronous update mode, what the next {@code update} poll delivers:
 * results of accepted requests, server requests (upcalls) and updates.
 */
public class Session
{
	/** How long an upcall waits for the client's reply. */
	private static final long UPCALL_WAIT = 10 * 60 * 1000L;

	private static final AtomicInteger s_Upcalls = new AtomicInteger();

	private final String m_Id;
	private final String m_User;
	private final Map<String, String> m_Properties = new ConcurrentHashMap<String, String>();

	/** Guards everything below; waiting polls and upcalls wait on this object. */
	private final Object m_Lock = new Object();
	private boolean m_Asynchronous = false;
	private boolean m_Closed = false;
	private final List<Element> m_Updates = new ArrayList<Element>();
	private final List<Element> m_Results = new ArrayList<Element>();
	private final LinkedList<Element> m_Requests = new LinkedList<Element>();
	private final Map<String, Element> m_Replies = new HashMap<String, Element>();
	private final Document m_Document = Modeling.createDocument();

	Session(String id, String user)
	{
		m_Id = id;
		m_User = user;
	}

	public String getId()
	{
		return m_Id;
	}

	/**
	 * The signed-in user.
	 */
	public String getUser()
	{
		return m_User;
	}

	/**
	 * The session properties set by {@code setproperty} (name to value).
	 */
	public Map<String, String> getProperties()
	{
		return m_Properties;
	}

	/**
	 * Sends a server request to the client through the update channel and waits for its answer.
	 * The request that is being handled is first answered with "accept"; its result then goes to
	 * the client through the update channel, too.
	 * @param handlerId the id of the client's server request handler
	 * @param command the command for the handler
	 * @return the first element of the client's {@code <reply>}, {@code null} if the reply is
	 *         empty (the client's handler failed or returned nothing)
	 * @throws StandInFault UNSUPPORTED_OPERATION without asynchronous update channel, NO_SYNCHRONOUS_UPDATE if the session ends or
	 *         the client does not answer
	 */
	public Element upcall(String handlerId, Element command) throws StandInFault
	{
		synchronized (m_Lock) {
			if (!m_Asynchronous || m_Closed) {
				throw new StandInFault(ICoreErrorTypes.UNSUPPORTED_OPERATION, "server requests need the asynchronous update channel"); //$NON-NLS-1$
			}
		}
		CoreServer.acceptCurrentCall(this);
		String rid = "u" + s_Upcalls.incrementAndGet(); //$NON-NLS-1$
		synchronized (m_Lock) {
			Element request = m_Document.createElement("request"); //$NON-NLS-1$
			request.setAttribute("rid", rid); //$NON-NLS-1$
			request.setAttribute("handler", handlerId); //$NON-NLS-1$
			if (command != null) {
				request.appendChild(m_Document.importNode(command, true));
			}
			m_Requests.add(request);
			m_Lock.notifyAll();
			long end = System.currentTimeMillis() + UPCALL_WAIT;
			while (!m_Replies.containsKey(rid)) {
				long left = end - System.currentTimeMillis();
				if (m_Closed || !m_Asynchronous || left <= 0) {
					m_Requests.remove(request);
					throw new StandInFault(ICoreErrorTypes.NO_SYNCHRONOUS_UPDATE, "no reply to server request " + handlerId); //$NON-NLS-1$
				}
				waitLock(left);
			}
			return CoreServer.firstElement(m_Replies.remove(rid));
		}
	}

	/**
	 * Queues an update (or problem) node to deliver with the next reply or update poll of this
	 * session, for changes not caused by the current request.
	 */
	public void queueUpdate(Element update)
	{
		synchronized (m_Lock) {
			m_Updates.add((Element)m_Document.importNode(update, true));
			m_Lock.notifyAll();
		}
	}

	// ---- used by CoreServer -------------------------------------------------------------

	void setAsynchronous(boolean async)
	{
		synchronized (m_Lock) {
			m_Asynchronous = async;
			m_Lock.notifyAll();
		}
	}

	boolean isAsynchronous()
	{
		synchronized (m_Lock) {
			return m_Asynchronous;
		}
	}

	void close()
	{
		synchronized (m_Lock) {
			m_Closed = true;
			m_Asynchronous = false;
			m_Lock.notifyAll();
		}
	}

	/**
	 * A final answer ({@code <result rid>} or {@code <fault rid code>}) for an accepted request.
	 */
	void queueResult(Element result)
	{
		synchronized (m_Lock) {
			m_Results.add((Element)m_Document.importNode(result, true));
			m_Lock.notifyAll();
		}
	}

	/**
	 * Hands a {@code <reply rid handler>} of the client to the waiting upcall.
	 */
	void addReply(Element reply)
	{
		synchronized (m_Lock) {
			m_Replies.put(reply.getAttribute("rid"), reply); //$NON-NLS-1$
			m_Lock.notifyAll();
		}
	}

	/**
	 * Moves the queued updates into the target list.
	 */
	void drainUpdates(List<Element> target)
	{
		synchronized (m_Lock) {
			target.addAll(m_Updates);
			m_Updates.clear();
		}
	}

	/**
	 * Waits up to wait ms for something to deliver and fills the poll answer
	 * ({@code <response result="update|finish">}).
	 */
	void poll(Element response, long wait)
	{
		Document doc = response.getOwnerDocument();
		synchronized (m_Lock) {
			long end = System.currentTimeMillis() + wait;
			while (m_Asynchronous && !m_Closed && m_Results.isEmpty() && m_Requests.isEmpty()
					&& m_Updates.isEmpty()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				waitLock(left);
			}
			response.setAttribute("result", (m_Asynchronous && !m_Closed) ? "update" : "finish"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (!m_Results.isEmpty()) {
				Element results = doc.createElement("results"); //$NON-NLS-1$
				for (Element r : m_Results) {
					results.appendChild(doc.importNode(r, true));
				}
				m_Results.clear();
				response.appendChild(results);
			}
			if (!m_Requests.isEmpty()) {
				response.appendChild(doc.importNode(m_Requests.removeFirst(), true));
			}
			if (!m_Updates.isEmpty()) {
				Element updates = doc.createElement("updates"); //$NON-NLS-1$
				for (Element u : m_Updates) {
					updates.appendChild(doc.importNode(u, true));
				}
				m_Updates.clear();
				response.appendChild(updates);
			}
		}
	}

	private void waitLock(long ms)
	{
		try {
			m_Lock.wait(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
