/*
 * Stand-in for the core server program (the modeling/evaluation/transformation core that the
 * client starts locally or reaches remotely over SOAP); the real program is not available here.
 * It speaks the core protocol through the same SOAP framing the client's Apache SOAP 2.3.1 calls
 * expect and dispatches the commands to registered handlers.
 */
package stubs.coreserver;

import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The core server stand-in: HTTP on 127.0.0.1, SOAP envelope in and out, the handler registry,
 * the sessions with their logins and properties, the update channel and the idle timeout.
 * <p>
 * Local mode (how the client starts it, {@code variantsd -r -i -d -L 0 -l LOG -t 180}): a free
 * port, the one-line serverinfo as first stdout line, login type "licence" only, and every licence
 * is refused. Remote mode ({@code --remote PORT --user NAME --password PW [--data DIR]}): login
 * types "md5digestlogon" and "systemlogon", signing in the user given on the command line.
 */
public class CoreServer
{
	/** The version the server reports: the client's version, so its version checks pass. */
	public static final String VERSION = "3.2.13"; //$NON-NLS-1$
	public static final String PRODUCT = "core server stand-in"; //$NON-NLS-1$

	static final String CORE_OBJECT_URI = "http://www.vendor.example/consul/core"; //$NON-NLS-1$
	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/"; //$NON-NLS-1$
	static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/"; //$NON-NLS-1$
	static final String LITERALXML = "http://xml.apache.org/xml-soap/literalxml"; //$NON-NLS-1$

	/** How long an update poll waits for something to deliver. */
	private static final long POLL_WAIT = 1000L;

	/** The commands the client sends without session: before login, and to the licence server. */
	private static final Set<String> NO_SESSION_COMMANDS = new HashSet<String>(Arrays.asList(
			"getproperty", "sessionopen", "licenseserver")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final ThreadLocal<Call> s_Current = new ThreadLocal<Call>();
	private static final AtomicInteger s_Accepts = new AtomicInteger();

	/** A command being handled; answered at the end or, with an upcall, early with "accept". */
	private static class Call
	{
		final Session m_Session;
		final CompletableFuture<Element> m_Answer = new CompletableFuture<Element>();
		String m_Rid = null;

		Call(Session session)
		{
			m_Session = session;
		}
	}

	private final int m_Port;
	private final boolean m_Remote;
	private final String m_User;
	private final String m_Password;
	private File m_DataDir;
	private long m_IdleTimeout = 0;
	private HttpServer m_Http = null;
	private URL m_URL = null;
	private ExecutorService m_Executor = null;
	private ExecutorService m_Workers = null;
	private final Map<String, CommandHandler> m_Handlers = new ConcurrentHashMap<String, CommandHandler>();
	private final Map<String, Session> m_Sessions = new ConcurrentHashMap<String, Session>();
	private final SecureRandom m_Random = new SecureRandom();
	private final AtomicInteger m_Busy = new AtomicInteger();
	private volatile long m_LastRequest = System.currentTimeMillis();

	/**
	 * @param port the port, 0 for a free one
	 * @param remote remote mode (server logins) or local mode (licence login)
	 * @param user the user remote mode signs in, may be {@code null} in local mode
	 * @param password that user's password
	 * @param dataDir folder for server-side data, {@code null} for a temporary folder
	 */
	public CoreServer(int port, boolean remote, String user, String password, File dataDir)
	{
		m_Port = port;
		m_Remote = remote;
		m_User = user;
		m_Password = password;
		m_DataDir = dataDir;
	}

	/**
	 * Registers the handler for a command.
	 * @param method the SOAP method: "session", "modeling", "evaluate", "transform"
	 * @param commandName the local name of the command element below {@code <request>}
	 */
	public void register(String method, String commandName, CommandHandler handler)
	{
		m_Handlers.put(method + '/' + commandName, handler);
	}

	/**
	 * A folder for server-side data such as remote projects.
	 */
	public synchronized File getDataDir()
	{
		if (m_DataDir == null) {
			try {
				m_DataDir = Files.createTempDirectory("core-standin").toFile(); //$NON-NLS-1$
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		m_DataDir.mkdirs();
		return m_DataDir;
	}

	/**
	 * The URL the server listens on ({@code http://127.0.0.1:PORT/}), {@code null} before start.
	 */
	public URL getURL()
	{
		return m_URL;
	}

	/**
	 * Exit after idle ms without a request; 0 for never.
	 */
	public void setIdleTimeout(long ms)
	{
		m_IdleTimeout = ms;
	}

	/**
	 * The one-line serverinfo: state, product, version and location.
	 */
	public String getServerInfo()
	{
		return "<serverinfo state=\"started\" product=\"" + PRODUCT + "\" version=\"" + VERSION //$NON-NLS-1$ //$NON-NLS-2$
				+ "\"><location url=\"" + m_URL + "\"/></serverinfo>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Starts listening on 127.0.0.1.
	 */
	public void start() throws IOException
	{
		InetAddress local = InetAddress.getByName("127.0.0.1"); //$NON-NLS-1$
		m_Http = HttpServer.create(new InetSocketAddress(local, m_Port), 50);
		m_Http.createContext("/", this::exchange); //$NON-NLS-1$
		m_Executor = Executors.newCachedThreadPool();
		m_Workers = Executors.newCachedThreadPool();
		m_Http.setExecutor(m_Executor);
		m_Http.start();
		m_URL = new URL("http", "127.0.0.1", m_Http.getAddress().getPort(), "/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (m_IdleTimeout > 0) {
			Thread idle = new Thread(this::watchIdle, "idle timeout"); //$NON-NLS-1$
			idle.setDaemon(true);
			idle.start();
		}
	}

	/**
	 * Stops listening and ends the sessions.
	 */
	public void stop()
	{
		for (Session session : m_Sessions.values()) {
			session.close();
		}
		m_Sessions.clear();
		if (m_Http != null) {
			m_Http.stop(0);
			m_Executor.shutdownNow();
			m_Workers.shutdownNow();
			m_Http = null;
		}
	}

	private void watchIdle()
	{
		while (true) {
			try {
				Thread.sleep(Math.min(1000L, m_IdleTimeout));
			} catch (InterruptedException e) {
				return;
			}
			if (m_Busy.get() == 0 && System.currentTimeMillis() - m_LastRequest > m_IdleTimeout) {
				System.exit(0);
			}
		}
	}

	// ---- HTTP and SOAP ----------------------------------------------------------------------

	private void exchange(HttpExchange exchange) throws IOException
	{
		m_Busy.incrementAndGet();
		try {
			byte[] answer;
			int status = 200;
			try {
				Document envelope = new DocumentEx(exchange.getRequestBody()).getDoc();
				Element method = firstElement(firstChild(envelope.getDocumentElement(), "Body")); //$NON-NLS-1$
				Element param = (method == null) ? null : firstChild(method, "Request"); //$NON-NLS-1$
				Element request = (param == null) ? null : firstElement(param);
				if (request == null || !"request".equals(localName(request))) { //$NON-NLS-1$
					throw new IllegalArgumentException("no <request> in the Request parameter"); //$NON-NLS-1$
				}
				String name = localName(method);
				Element response = dispatch(name, request);
				answer = envelope(name, response).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				status = 500;
				answer = soapFault(e.toString()).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		} finally {
			m_LastRequest = System.currentTimeMillis();
			m_Busy.decrementAndGet();
			exchange.close();
		}
	}

	/**
	 * The SOAP reply: the RPC return value carries the literalxml encoding style and holds the
	 * {@code <response>} element.
	 */
	static String envelope(String method, Element response) throws Exception
	{
		return "<?xml version='1.0' encoding='UTF-8'?>\n" //$NON-NLS-1$
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\"" //$NON-NLS-1$ //$NON-NLS-2$
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" //$NON-NLS-1$
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n<SOAP-ENV:Body>\n" //$NON-NLS-1$
				+ "<ns1:" + method + "Response xmlns:ns1=\"" + CORE_OBJECT_URI + "\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ " SOAP-ENV:encodingStyle=\"" + SOAP_ENC + "\">\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<return SOAP-ENV:encodingStyle=\"" + LITERALXML + "\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ serialize(response)
				+ "</return>\n</ns1:" + method + "Response>\n</SOAP-ENV:Body>\n</SOAP-ENV:Envelope>\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	static String soapFault(String text)
	{
		return "<?xml version='1.0' encoding='UTF-8'?>\n" //$NON-NLS-1$
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\">\n<SOAP-ENV:Body>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<SOAP-ENV:Fault>\n<faultcode>SOAP-ENV:Server</faultcode>\n<faultstring>" //$NON-NLS-1$
				+ escape(text) + "</faultstring>\n</SOAP-ENV:Fault>\n</SOAP-ENV:Body>\n</SOAP-ENV:Envelope>\n"; //$NON-NLS-1$
	}

	static String serialize(Node node)
	{
		return NodeEx.toString(node);
	}

	static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	static Document parse(String text) throws Exception
	{
		return new DocumentEx(text).getDoc();
	}

	static String localName(Node node)
	{
		return NodeEx.getName(node);
	}

	static Element firstElement(Node node)
	{
		if (node != null) {
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					return (Element)n;
				}
			}
		}
		return null;
	}

	static Element firstChild(Node node, String name)
	{
		return (Element)NodeEx.find(node, name);
	}

	static List<Element> children(Node node, String name)
	{
		List<Element> res = new ArrayList<Element>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n)))) {
				res.add((Element)n);
			}
		}
		return res;
	}

	// ---- dispatch ---------------------------------------------------------------------------

	private Element dispatch(String method, Element request) throws Exception
	{
		String sid = request.getAttribute("sid"); //$NON-NLS-1$
		Session session = null;
		try {
			if (sid.length() > 0) {
				session = m_Sessions.get(sid);
				if (session == null && !"update".equals(method)) { //$NON-NLS-1$
					throw new StandInFault(IServerErrorTypes.INVALID_SESSION_ID, "invalid session id " + sid); //$NON-NLS-1$
				}
			}
			if ("update".equals(method)) { //$NON-NLS-1$
				return update(session, request);
			}
			Element command = firstElement(request);
			if (command == null) {
				throw new StandInFault(IServerErrorTypes.NO_COMMAND, "no command"); //$NON-NLS-1$
			}
			if (session == null && !("session".equals(method) && NO_SESSION_COMMANDS.contains(localName(command)))) { //$NON-NLS-1$
				throw new StandInFault(IServerErrorTypes.NO_SESSION_ID, "no session id"); //$NON-NLS-1$
			}
			CommandHandler handler = m_Handlers.get(method + '/' + localName(command));
			if (handler == null) {
				throw new StandInFault(IServerErrorTypes.NO_COMMAND, "unknown command " + method + '/' + localName(command)); //$NON-NLS-1$
			}
			return call(session, handler, command);
		} catch (StandInFault fault) {
			return response(null, new Reply(), fault);
		}
	}

	/**
	 * Runs the handler on a worker thread; the answer is the complete response, or "accept" when
	 * the handler makes an upcall (the final answer then goes through the update channel).
	 */
	private Element call(Session session, CommandHandler handler, Element command) throws Exception
	{
		Call call = new Call(session);
		m_Workers.execute(() -> {
			s_Current.set(call);
			Reply reply = new Reply();
			StandInFault fault = null;
			try {
				handler.handle(session, command, reply);
			} catch (StandInFault f) {
				fault = f;
			} catch (RuntimeException | Error e) {
				e.printStackTrace();
				fault = new StandInFault(ICoreErrorTypes.UNKNOWN_ERROR, e.toString());
			} finally {
				s_Current.remove();
			}
			synchronized (call) {
				if (call.m_Rid == null) {
					try {
						call.m_Answer.complete(response(session, reply, fault));
					} catch (RuntimeException e) {
						// a SOAP fault rather than a request that never returns
						call.m_Answer.completeExceptionally(e);
					}
					return;
				}
			}
			// accepted: the final answer goes to the update poll
			for (Element update : reply.getUpdates()) {
				session.queueUpdate(update);
			}
			Document doc = reply.getDocument();
			Element result = (fault != null) ? fault(doc, fault, call.m_Rid) : reply.result();
			result.setAttribute("rid", call.m_Rid); //$NON-NLS-1$
			session.queueResult(result);
		});
		return call.m_Answer.get();
	}

	/**
	 * Answers the command being handled on this thread with "accept", if not done yet.
	 */
	static void acceptCurrentCall(Session session)
	{
		Call call = s_Current.get();
		if (call == null || call.m_Session != session) {
			return;
		}
		synchronized (call) {
			if (call.m_Rid == null) {
				call.m_Rid = "r" + s_Accepts.incrementAndGet(); //$NON-NLS-1$
				Document doc = Modeling.createDocument();
				Element response = doc.createElement("response"); //$NON-NLS-1$
				doc.appendChild(response);
				response.setAttribute("result", "accept"); //$NON-NLS-1$ //$NON-NLS-2$
				Element result = doc.createElement("result"); //$NON-NLS-1$
				result.setAttribute("rid", call.m_Rid); //$NON-NLS-1$
				response.appendChild(result);
				call.m_Answer.complete(response);
			}
		}
	}

	private Element response(Session session, Reply reply, StandInFault fault)
	{
		Document doc = reply.getDocument();
		Element response = doc.createElement("response"); //$NON-NLS-1$
		doc.appendChild(response);
		if (fault != null) {
			response.setAttribute("result", "failed"); //$NON-NLS-1$ //$NON-NLS-2$
			response.appendChild(fault(doc, fault, null));
		} else {
			response.setAttribute("result", "success"); //$NON-NLS-1$ //$NON-NLS-2$
			response.appendChild(reply.result());
		}
		List<Element> updates = new ArrayList<Element>(reply.getUpdates());
		if (session != null) {
			session.drainUpdates(updates);
		}
		if (!updates.isEmpty()) {
			Element node = doc.createElement("updates"); //$NON-NLS-1$
			for (Element update : updates) {
				node.appendChild(doc.importNode(update, true));
			}
			response.appendChild(node);
		}
		return response;
	}

	static Element fault(Document doc, StandInFault fault, String rid)
	{
		Element node = doc.createElement("fault"); //$NON-NLS-1$
		if (rid != null) {
			node.setAttribute("rid", rid); //$NON-NLS-1$
		}
		node.setAttribute("code", Integer.toString(fault.getCode())); //$NON-NLS-1$
		Element desc = doc.createElement("desc"); //$NON-NLS-1$
		desc.setTextContent(fault.getMessage());
		node.appendChild(desc);
		return node;
	}

	/**
	 * Method "update": replies to upcalls and cancels are taken and answered at once; a plain poll
	 * waits a while for results, server requests and updates.
	 */
	private Element update(Session session, Element request) throws StandInFault
	{
		Document doc = Modeling.createDocument();
		Element response = doc.createElement("response"); //$NON-NLS-1$
		doc.appendChild(response);
		if (session == null) {
			// no (more) session: the client's updater ends
			response.setAttribute("result", "finish"); //$NON-NLS-1$ //$NON-NLS-2$
			return response;
		}
		List<Element> replies = children(request, "reply"); //$NON-NLS-1$
		boolean cancel = !children(request, "cancel").isEmpty(); //$NON-NLS-1$
		for (Element reply : replies) {
			session.addReply(reply);
		}
		if (!replies.isEmpty() || cancel) {
			response.setAttribute("result", session.isAsynchronous() ? "update" : "finish"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			session.poll(response, POLL_WAIT);
		}
		return response;
	}

	// ---- session commands ---------------------------------------------------------------------

	/**
	 * Registers the session-level commands: getproperty, setproperty, sessionopen, sessionclose,
	 * updateservice.
	 */
	public void registerSessionCommands()
	{
		register("session", "getproperty", this::getProperty); //$NON-NLS-1$ //$NON-NLS-2$
		register("session", "setproperty", this::setProperty); //$NON-NLS-1$ //$NON-NLS-2$
		register("session", "sessionopen", this::sessionOpen); //$NON-NLS-1$ //$NON-NLS-2$
		register("session", "sessionclose", this::sessionClose); //$NON-NLS-1$ //$NON-NLS-2$
		register("session", "updateservice", this::updateService); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void getProperty(Session session, Element command, Reply reply) throws StandInFault
	{
		for (Element property : children(command, "property")) { //$NON-NLS-1$
			String name = property.getAttribute("name"); //$NON-NLS-1$
			String value = getPropertyValue(session, name);
			if (value == null) {
				throw new StandInFault(IServerErrorTypes.NO_SESSION_PROPERTY, "no session property " + name); //$NON-NLS-1$
			}
			Element node = reply.getDocument().createElement("property"); //$NON-NLS-1$
			node.setAttribute("name", name); //$NON-NLS-1$
			node.setTextContent(value);
			reply.result().appendChild(node);
		}
	}

	private String getPropertyValue(Session session, String name)
	{
		switch (name) {
			case "server logins": //$NON-NLS-1$
				return m_Remote ? "md5digestlogon,systemlogon" : "licence"; //$NON-NLS-1$ //$NON-NLS-2$
			case "update modes": //$NON-NLS-1$
				return "synchronous,asynchronous"; //$NON-NLS-1$
			case "modeling core": //$NON-NLS-1$
			case "evaluation core": //$NON-NLS-1$
			case "transformation core": //$NON-NLS-1$
				return "true"; //$NON-NLS-1$
			case "type model": //$NON-NLS-1$
				return typeModel();
			case "user name": //$NON-NLS-1$
				return (session != null) ? session.getUser() : System.getProperty("user.name"); //$NON-NLS-1$
			case "mac address": //$NON-NLS-1$
				return macAddress(false);
			case "mac addresses": //$NON-NLS-1$
				return macAddress(true);
			default:
				return (session != null) ? session.getProperties().get(name) : null;
		}
	}

	private void setProperty(Session session, Element command, Reply reply) throws StandInFault
	{
		for (Element property : children(command, "property")) { //$NON-NLS-1$
			String name = property.getAttribute("name"); //$NON-NLS-1$
			session.getProperties().put(name, property.getTextContent());
			Element node = reply.getDocument().createElement("property"); //$NON-NLS-1$
			node.setAttribute("name", name); //$NON-NLS-1$
			node.setTextContent(property.getTextContent());
			reply.result().appendChild(node);
		}
	}

	private void sessionOpen(Session session, Element command, Reply reply) throws StandInFault
	{
		Element auth = firstChild(command, "auth"); //$NON-NLS-1$
		String type = (auth != null) ? auth.getAttribute("type") : ""; //$NON-NLS-1$ //$NON-NLS-2$
		String user;
		if (!m_Remote && "licence".equals(type)) { //$NON-NLS-1$
			// the licence check stays in force: no licence is valid for this stand-in
			throw new StandInFault(72080, "invalid licence"); //$NON-NLS-1$
		} else if (m_Remote && ("md5digestlogon".equals(type) || "systemlogon".equals(type))) { //$NON-NLS-1$ //$NON-NLS-2$
			user = text(auth, "username"); //$NON-NLS-1$
			String password = text(auth, "password"); //$NON-NLS-1$
			String expected = "md5digestlogon".equals(type) ? md5Digest(m_Password) : m_Password; //$NON-NLS-1$
			if (m_User == null || !m_User.equals(user) || !expected.equals(password)) {
				throw new StandInFault(72082, "logon failed for user " + user); //$NON-NLS-1$
			}
		} else {
			throw new StandInFault(69969, "login type not offered: " + type); //$NON-NLS-1$
		}
		String id = newSessionId();
		m_Sessions.put(id, new Session(id, user));
		Document doc = reply.getDocument();
		Element node = doc.createElement("session"); //$NON-NLS-1$
		node.setAttribute("id", id); //$NON-NLS-1$
		node.appendChild(serverInfo(doc, "started")); //$NON-NLS-1$
		reply.result().appendChild(node);
	}

	private void sessionClose(Session session, Element command, Reply reply) throws StandInFault
	{
		m_Sessions.remove(session.getId());
		session.close();
		reply.result().appendChild(reply.getDocument().createElement("sessionclose")); //$NON-NLS-1$
	}

	private void updateService(Session session, Element command, Reply reply) throws StandInFault
	{
		String mode = command.getAttribute("mode"); //$NON-NLS-1$
		boolean async = "asynchronous".equals(mode); //$NON-NLS-1$
		if (!async && !"synchronous".equals(mode)) { //$NON-NLS-1$
			throw new StandInFault(IServerErrorTypes.INVALID_UPDATE_MODE, "invalid update mode " + mode); //$NON-NLS-1$
		}
		session.setAsynchronous(async);
		Document doc = reply.getDocument();
		Element service = doc.createElement("service"); //$NON-NLS-1$
		service.setAttribute("mode", mode); //$NON-NLS-1$
		service.appendChild(serverInfo(doc, async ? "started" : "stoped")); //$NON-NLS-1$ //$NON-NLS-2$
		reply.result().appendChild(service);
	}

	private Element serverInfo(Document doc, String state)
	{
		Element info = doc.createElement("serverinfo"); //$NON-NLS-1$
		info.setAttribute("state", state); //$NON-NLS-1$
		info.setAttribute("product", PRODUCT); //$NON-NLS-1$
		info.setAttribute("version", VERSION); //$NON-NLS-1$
		Element location = doc.createElement("location"); //$NON-NLS-1$
		location.setAttribute("url", m_URL.toString()); //$NON-NLS-1$
		info.appendChild(location);
		return info;
	}

	private String newSessionId()
	{
		byte[] bytes = new byte[12];
		m_Random.nextBytes(bytes);
		StringBuilder id = new StringBuilder("s"); //$NON-NLS-1$
		for (byte b : bytes) {
			id.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
		}
		return id.toString();
	}

	private static String text(Element parent, String name)
	{
		Element child = firstChild(parent, name);
		return (child != null) ? child.getTextContent() : ""; //$NON-NLS-1$
	}

	/**
	 * Base64 of the MD5 digest of the text, as the client's md5digestlogon sends the password.
	 */
	static String md5Digest(String text)
	{
		if (text == null || text.length() == 0) {
			return ""; //$NON-NLS-1$
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			return Base64.getEncoder().encodeToString(md5.digest(text.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The MAC address of the first network interface that has one, or all of them separated by
	 * commas; "00:00:00:00:00:00" if none has one.
	 */
	private static String macAddress(boolean all)
	{
		StringBuilder res = new StringBuilder();
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = nif.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				if (res.length() > 0) {
					res.append(',');
				}
				for (int i = 0; i < mac.length; i++) {
					res.append(String.format((i == 0) ? "%02x" : ":%02x", mac[i] & 0xff)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (!all) {
					break;
				}
			}
		} catch (SocketException e) {
			// none found
		}
		return (res.length() > 0) ? res.toString() : "00:00:00:00:00:00"; //$NON-NLS-1$
	}

	/**
	 * The core type model (property "type model").
	 */
	private static String typeModel()
	{
		StringBuilder xmi = new StringBuilder();
		xmi.append("<xmi:XMI xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:uml=\"http://www.eclipse.org/uml2/2.0.0/UML\">") //$NON-NLS-1$
			.append("<uml:Model xmi:id=\"core\" name=\"core types\">") //$NON-NLS-1$
			.append("<packagedElement xmi:type=\"uml:Class\" xmi:id=\"type\" name=\"type\"/>") //$NON-NLS-1$
			.append("<packagedElement xmi:type=\"uml:Package\" xmi:id=\"ps\" name=\"ps\">") //$NON-NLS-1$
			.append("<packagedElement xmi:type=\"uml:Stereotype\" xmi:id=\"ps.ns\" name=\"namespace\"/>") //$NON-NLS-1$
			.append(typeClass("attribute", "type", "Attribute types")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String[][] attributes = {
			{"string", "Text"}, {"boolean", "true or false"}, {"integer", "Whole numbers"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{"float", "Floating point numbers"}, {"datetime", "Date and time"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{"element", "Reference to a model element"}, {"path", "File system path"}, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{"url", "URL"}, {"version", "Version number"}}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (String[] attribute : attributes) {
			xmi.append(typeClass(attribute[0], "attribute", attribute[1])); //$NON-NLS-1$
		}
		return xmi.append("</packagedElement></uml:Model></xmi:XMI>").toString(); //$NON-NLS-1$
	}

	private static String typeClass(String name, String base, String comment)
	{
		return "<packagedElement xmi:type=\"uml:Class\" xmi:id=\"ps." + name + "\" name=\"" + name + "\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ "<generalization general=\"" + ("type".equals(base) ? base : "ps." + base) + "\"/>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			+ "<ownedComment body=\"" + comment + "\"/></packagedElement>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	// ---- main -------------------------------------------------------------------------------

	/**
	 * {@code CoreServer [-r] [-i] [-d] [-L level] [-l logfile] [-t seconds] [-P dir]...
	 * [--remote PORT --user NAME --password PW] [--data DIR]}
	 */
	public static void main(String[] args) throws Exception
	{
		int port = 0;
		boolean remote = false;
		boolean clearLog = false;
		String user = null;
		String password = null;
		File data = null;
		File log = null;
		long timeout = 0;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "-r": clearLog = true; break; //$NON-NLS-1$
				case "-i": case "-d": break; //$NON-NLS-1$ //$NON-NLS-2$
				case "-L": case "-P": i++; break; //$NON-NLS-1$ //$NON-NLS-2$
				case "-l": log = new File(args[++i]); break; //$NON-NLS-1$
				case "-t": timeout = Long.parseLong(args[++i]) * 1000L; break; //$NON-NLS-1$
				case "--remote": remote = true; port = Integer.parseInt(args[++i]); break; //$NON-NLS-1$
				case "--user": user = args[++i]; break; //$NON-NLS-1$
				case "--password": password = args[++i]; break; //$NON-NLS-1$
				case "--data": data = new File(args[++i]); break; //$NON-NLS-1$
				default:
					System.err.println("unknown option " + args[i]); //$NON-NLS-1$
					System.exit(2);
			}
		}
		if (remote && (user == null || password == null)) {
			System.err.println("--remote needs --user NAME --password PW"); //$NON-NLS-1$
			System.exit(2);
		}
		CoreServer server = new CoreServer(port, remote, user, password, data);
		server.setIdleTimeout(timeout);
		server.registerSessionCommands();
		ModelingCommands.register(server);
		EvaluateCommands.register(server);
		TransformCommands.register(server);
		ProjectCommands.register(server);
		server.start();
		System.out.println(server.getServerInfo());
		System.out.flush();
		if (!remote) {
			// the client reads only the first line: later output goes to the log file
			PrintStream out = (log != null)
					? new PrintStream(new FileOutputStream(log, !clearLog), true)
					: new PrintStream(OutputStream.nullOutputStream());
			System.setOut(out);
			System.setErr(out);
			// the client never writes to stdin: its end means the client is gone
			Thread stdin = new Thread(() -> {
				try {
					while (System.in.read() >= 0) {
						// nothing to do
					}
				} catch (IOException e) {
					// gone as well
				}
				System.exit(0);
			}, "client watch"); //$NON-NLS-1$
			stdin.setDaemon(true);
			stdin.start();
		}
	}
}
