/*
 * Stand-in for the core server program that the client talks SOAP to (not available here):
 * its remote projects (project service of a remote core).
 */
package stubs.coreserver;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelCreator;
import com.ps.consul.eclipse.core.model.PulledReader;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.remote.RemoteEntry;
import com.ps.consul.eclipse.core.remote.RemoteProject;
import com.ps.consul.eclipse.core.remote.RemoteProjectFactory;
import com.ps.xml.ID;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Remote projects on method "session": getprojectlist, openproject, closeproject, createproject,
 * deleteproject and createprojectrevision (alone or in a {@code <cmdlist mid="PID">}).
 * <p>
 * A project is a model of type ps:project whose elements (class ps:component) are its entries:
 * folders (psprj:dir), configuration spaces (psprj:configspace) and models (psprj:model, with the
 * properties filename and type; the entry ID is the model ID). Kept in the data folder:
 * {@code projects/PID/project.xml}, the model files {@code projects/PID/models/ENTRYID.xml} and
 * each revision as a copy of both in {@code projects/PID/revisions/REV/} with its type
 * (branch|version) in the file {@code type}.
 * <p>
 * Models of projects are named by {@code pvrm://host:port/PID/ENTRYID[#REV]}. Hooks for the
 * modeling commands: {@link #resolveModelFile(URL)} (asked by {@link ModelStore#toFile(URL)}; pvrm
 * URLs are readable by {@code new URL(String)} in this server once registered),
 * {@link #toURL(String)} and {@link #createModelFile(URL, IPVModel, Session, Reply)} (createmodel
 * with a pvrm URL).
 */
public class ProjectCommands
{
	static final String PVRM = "pvrm"; //$NON-NLS-1$
	private static final String PROJECT_FILE = "project.xml"; //$NON-NLS-1$
	private static final String MODELS = "models"; //$NON-NLS-1$
	private static final String REVISIONS = "revisions"; //$NON-NLS-1$
	private static final String TYPE_FILE = "type"; //$NON-NLS-1$
	private static final String COMPONENT = "ps:component"; //$NON-NLS-1$

	private static File s_Root = null;

	/** The sessions that have a project open, per project ID. */
	private static final Map<String, Set<Session>> s_Open = new HashMap<String, Set<Session>>();

	/**
	 * Stream handler of pvrm URLs in this server; the server never reads them as streams.
	 */
	private static final URLStreamHandler PVRM_HANDLER = new URLStreamHandler()
	{
		@Override
		protected URLConnection openConnection(URL u) throws IOException
		{
			throw new IOException("pvrm models are read through the project folder"); //$NON-NLS-1$
		}
	};

	/**
	 * An operation on a server-side project that keeps the updates it applies, to pass them on to
	 * the sessions that have the project open.
	 */
	private static class RecordingOperation extends ModelOperation
	{
		private Vector<Node> m_Updates = new Vector<Node>();

		RecordingOperation(IPVModel model)
		{
			super(model);
		}

		@Override
		protected Vector<Node> generateUpdates() throws CoreException
		{
			m_Updates = super.generateUpdates();
			return m_Updates;
		}
	}

	public static void register(CoreServer server)
	{
		s_Root = new File(server.getDataDir(), "projects"); //$NON-NLS-1$
		s_Root.mkdirs();
		server.register("session", "getprojectlist", ProjectCommands::getProjectList); //$NON-NLS-1$ //$NON-NLS-2$
		server.register("session", "openproject", ProjectCommands::openProject); //$NON-NLS-1$ //$NON-NLS-2$
		server.register("session", "closeproject", ProjectCommands::closeProject); //$NON-NLS-1$ //$NON-NLS-2$
		server.register("session", "createproject", ProjectCommands::createProject); //$NON-NLS-1$ //$NON-NLS-2$
		server.register("session", "deleteproject", ProjectCommands::deleteProject); //$NON-NLS-1$ //$NON-NLS-2$
		server.register("session", "createprojectrevision", ProjectCommands::createRevision); //$NON-NLS-1$ //$NON-NLS-2$
		server.register("session", "cmdlist", ProjectCommands::cmdList); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// lets every "new URL(...)" of this server read pvrm URLs
			URL.setURLStreamHandlerFactory(protocol -> PVRM.equals(protocol) ? PVRM_HANDLER : null);
		} catch (Error e) {
			// a factory is set already in this JVM: toURL still reads pvrm URLs
		}
	}

	// ---- hooks for the modeling commands ------------------------------------------------------

	/**
	 * A URL object for a url attribute; pvrm URLs get this server's stream handler.
	 */
	public static URL toURL(String url) throws StandInFault
	{
		try {
			if (url.startsWith(PVRM + ':')) {
				return new URL(null, url, PVRM_HANDLER);
			}
			return new URL(url);
		} catch (IOException e) {
			throw new StandInFault(IServerErrorTypes.INVALID_MODEL_URL, "invalid model URL " + url); //$NON-NLS-1$
		}
	}

	/**
	 * The file of the model a {@code pvrm://host:port/PID/ENTRYID[#REV]} URL names (of the
	 * revision REV, else of the head); {@code null} for other URLs, for URLs naming no model entry
	 * and for unknown projects or revisions.
	 */
	public static synchronized File resolveModelFile(URL url)
	{
		if (url == null || !PVRM.equals(url.getProtocol())) {
			return null;
		}
		String[] path = segments(url);
		if (path.length < 2) {
			return null;
		}
		File dir = revisionDir(path[0], url.getRef());
		return (dir != null) ? new File(new File(dir, MODELS), path[path.length - 1] + ".xml") : null; //$NON-NLS-1$
	}

	/**
	 * For createmodel with a pvrm URL naming a project or one of its folders
	 * ({@code pvrm://host:port/PID[/ENTRYID...][#REV]}): adds the model entry (ID = model ID) below
	 * the project root or that folder, and returns the file to write the model to. The project
	 * change goes to the reply and to the other sessions that have the project open.
	 */
	public static synchronized File createModelFile(URL url, IPVModel model, Session session, Reply reply)
		throws StandInFault
	{
		String[] path = segments(url);
		if (path.length < 1) {
			throw new StandInFault(IServerErrorTypes.INVALID_MODEL_URL, "invalid model URL " + url); //$NON-NLS-1$
		}
		File dir = revisionDir(path[0], url.getRef());
		if (dir == null) {
			throw new StandInFault(IServerErrorTypes.NO_PROJECT, "no project " + path[0]); //$NON-NLS-1$
		}
		File file = new File(new File(dir, MODELS), model.getID() + ".xml"); //$NON-NLS-1$
		if (file.exists()) {
			throw new StandInFault(IServerErrorTypes.INVALID_MODEL_URL, "model " + model.getID() + " exists in project " + path[0]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		RemoteProject project = readProject(dir);
		RemoteEntry parent = (path.length > 1) ? project.getEntry(new ID(path[path.length - 1])) : project.getRootEntry();
		if (parent == null || parent.isModel()) {
			throw new StandInFault(IServerErrorTypes.INVALID_MODEL_URL, "no folder for " + url); //$NON-NLS-1$
		}
		String name = model.getName();
		RemoteEntry entry = newEntry(new ID(model.getID().toString()), name, "psprj:model"); //$NON-NLS-1$
		Operations.setStringPropertyValue(entry, "filename", name + extension(model.getType())); //$NON-NLS-1$
		Operations.setStringPropertyValue(entry, "type", model.getType()); //$NON-NLS-1$
		RecordingOperation op = new RecordingOperation(project);
		try {
			op.addElement(entry, parent, "ps:children"); //$NON-NLS-1$
			op.perform();
		} catch (CoreException e) {
			throw new StandInFault(IServerErrorTypes.INTERNAL_MODELING_ERROR, e.getMessage());
		}
		writeProject(project, dir);
		if (url.getRef() == null) {
			tellSessions(path[0], op.m_Updates, session, reply);
		}
		file.getParentFile().mkdirs();
		return file;
	}

	// ---- commands -----------------------------------------------------------------------------

	private static synchronized void getProjectList(Session session, Element command, Reply reply)
		throws StandInFault
	{
		Document doc = reply.getDocument();
		Element list = doc.createElement("projectlist"); //$NON-NLS-1$
		reply.result().appendChild(list);
		File[] dirs = s_Root.listFiles(File::isDirectory);
		if (dirs == null) {
			return;
		}
		for (File dir : dirs) {
			if (revisionDir(dir.getName(), null) == null) {
				continue;
			}
			RemoteProject project = readProject(dir);
			Element node = doc.createElement("project"); //$NON-NLS-1$
			node.setAttribute("id", dir.getName()); //$NON-NLS-1$
			node.setAttribute("name", project.getName()); //$NON-NLS-1$
			File[] revs = new File(dir, REVISIONS).listFiles(File::isDirectory);
			if (revs != null) {
				for (File rev : revs) {
					Element revision = doc.createElement("revision"); //$NON-NLS-1$
					revision.setAttribute("name", rev.getName()); //$NON-NLS-1$
					revision.setAttribute("type", read(new File(rev, TYPE_FILE))); //$NON-NLS-1$
					node.appendChild(revision);
				}
			}
			list.appendChild(node);
		}
	}

	private static synchronized void openProject(Session session, Element command, Reply reply)
		throws StandInFault
	{
		String pid = command.getAttribute("id"); //$NON-NLS-1$
		File dir = existingRevisionDir(pid, attribute(command, "revision")); //$NON-NLS-1$
		appendModel(reply.result(), readProject(dir));
		s_Open.computeIfAbsent(pid, k -> new HashSet<Session>()).add(session);
	}

	private static synchronized void closeProject(Session session, Element command, Reply reply)
		throws StandInFault
	{
		String pid = command.getAttribute("id"); //$NON-NLS-1$
		Set<Session> sessions = s_Open.get(pid);
		if (sessions == null || !sessions.remove(session)) {
			throw new StandInFault(IServerErrorTypes.NO_PROJECT, "project " + pid + " is not open"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		reply.result().setAttribute("cmd", "closeproject"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static synchronized void createProject(Session session, Element command, Reply reply)
		throws StandInFault
	{
		String name = command.getAttribute("name"); //$NON-NLS-1$
		ID pid = new ID();
		RemoteProject project = (RemoteProject)RemoteProjectFactory.getInstance().newConsulModel(pid, "1.5", "ps:project"); //$NON-NLS-1$ //$NON-NLS-2$
		Property prop = new Property(new ID(), null, "ps:string", true, false, false, false, null, "ps:name", null); //$NON-NLS-1$ //$NON-NLS-2$
		prop.addConstant(new Constant(new ID(), null, "ps:string", name)); //$NON-NLS-1$
		project.addProperty(prop);
		Element desc = CoreServer.firstChild(command, "desc"); //$NON-NLS-1$
		if (desc != null) {
			project.addDesc(new Desc(new ID(), null, "text/plain", null, null, desc.getTextContent())); //$NON-NLS-1$
		}
		RemoteEntry root = newEntry(new ID(), name, "psprj:dir"); //$NON-NLS-1$
		try {
			ModelOperation op = new ModelOperation(project);
			op.addElement(root);
			op.perform();
		} catch (CoreException e) {
			throw new StandInFault(IServerErrorTypes.INTERNAL_MODELING_ERROR, e.getMessage());
		}
		project.setElementsRootID(root.getID());
		File dir = new File(s_Root, pid.toString());
		new File(dir, MODELS).mkdirs();
		writeProject(project, dir);
		appendModel(reply.result(), project);
	}

	private static synchronized void deleteProject(Session session, Element command, Reply reply)
		throws StandInFault
	{
		String pid = command.getAttribute("id"); //$NON-NLS-1$
		String rev = attribute(command, "revision"); //$NON-NLS-1$
		File dir = existingRevisionDir(pid, rev);
		if (rev == null) {
			Set<Session> sessions = s_Open.get(pid);
			if (sessions != null && !sessions.isEmpty()) {
				throw new StandInFault(IServerErrorTypes.PROJECT_IN_USE, "project " + pid + " is open"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			s_Open.remove(pid);
		}
		delete(dir);
		reply.result().setAttribute("cmd", "deleteproject"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@code <createprojectrevision pid newrev type="branch|version" [currev]/>}: copies the head
	 * (or revision currev) as revision newrev.
	 */
	private static synchronized void createRevision(Session session, Element command, Reply reply)
		throws StandInFault
	{
		String pid = command.getAttribute("pid"); //$NON-NLS-1$
		String newrev = command.getAttribute("newrev"); //$NON-NLS-1$
		String type = command.getAttribute("type"); //$NON-NLS-1$
		File source = existingRevisionDir(pid, attribute(command, "currev")); //$NON-NLS-1$
		if (newrev.length() == 0 || (!"branch".equals(type) && !"version".equals(type))) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new StandInFault(IServerErrorTypes.INVALID_VERSION_HIRARCHY, "invalid revision " + newrev + " (" + type + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		File target = new File(new File(new File(s_Root, pid), REVISIONS), newrev);
		if (target.exists()) {
			throw new StandInFault(IServerErrorTypes.FOUND_REVISION_TWICE, "revision " + newrev + " exists"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			new File(target, MODELS).mkdirs();
			Files.copy(new File(source, PROJECT_FILE).toPath(), new File(target, PROJECT_FILE).toPath());
			File[] models = new File(source, MODELS).listFiles(File::isFile);
			if (models != null) {
				for (File model : models) {
					Files.copy(model.toPath(), new File(new File(target, MODELS), model.getName()).toPath());
				}
			}
			Files.write(new File(target, TYPE_FILE).toPath(), type.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new StandInFault(IServerErrorTypes.FAILED_CREATE_FILE, e.getMessage());
		}
		reply.result().setAttribute("cmd", "createprojectrevision"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@code <cmdlist mid="PID">} of project commands; each must succeed.
	 */
	private static void cmdList(Session session, Element command, Reply reply) throws StandInFault
	{
		for (Node n = command.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (!"createprojectrevision".equals(CoreServer.localName(n))) { //$NON-NLS-1$
				throw new StandInFault(IServerErrorTypes.INVALID_ADMIN_PROJECT_OPERATION, "unknown project command " + CoreServer.localName(n)); //$NON-NLS-1$
			}
			createRevision(session, (Element)n, reply);
		}
		reply.result().setAttribute("cmd", "cmdlist"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// ---- storage ------------------------------------------------------------------------------

	/**
	 * The folder of the head (rev null) or of a revision; {@code null} if there is none.
	 */
	private static File revisionDir(String pid, String rev)
	{
		File dir = new File(s_Root, pid);
		if (rev != null && rev.length() > 0) {
			dir = new File(new File(dir, REVISIONS), rev);
		}
		return new File(dir, PROJECT_FILE).isFile() ? dir : null;
	}

	private static File existingRevisionDir(String pid, String rev) throws StandInFault
	{
		File dir = revisionDir(pid, rev);
		if (dir == null) {
			throw new StandInFault(IServerErrorTypes.NO_PROJECT, "no project " + pid + ((rev != null) ? "#" + rev : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return dir;
	}

	private static RemoteProject readProject(File dir) throws StandInFault
	{
		try {
			InputStream in = new ByteArrayInputStream(Files.readAllBytes(new File(dir, PROJECT_FILE).toPath()));
			return (RemoteProject)new PulledReader(in).readModel();
		} catch (Exception e) {
			throw new StandInFault(IServerErrorTypes.INVALID_MODEL, dir + ": " + e.getMessage()); //$NON-NLS-1$
		}
	}

	private static void writeProject(RemoteProject project, File dir) throws StandInFault
	{
		try {
			Files.write(new File(dir, PROJECT_FILE).toPath(), ModelCreator.serializeModel(project).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new StandInFault(IServerErrorTypes.FAILED_CREATE_FILE, e.getMessage());
		}
	}

	private static RemoteEntry newEntry(ID id, String name, String type)
	{
		RemoteEntry entry = (RemoteEntry)RemoteProjectFactory.getInstance().newElement(id);
		entry.setKlass(COMPONENT);
		entry.setType(type);
		entry.setName(name);
		Operations.setVName(entry, name);
		return entry;
	}

	private static String extension(String type)
	{
		switch (type) {
			case "ps:fm": return ".xfm"; //$NON-NLS-1$ //$NON-NLS-2$
			case "ps:ccfm": return ".ccfm"; //$NON-NLS-1$ //$NON-NLS-2$
			case "ps:vdm": return ".vdm"; //$NON-NLS-1$ //$NON-NLS-2$
			default: return ".xml"; //$NON-NLS-1$
		}
	}

	/**
	 * The applied updates as {@code <update mid="PID">}: into the reply to the session's request,
	 * queued for the other sessions with the project open.
	 */
	private static void tellSessions(String pid, Vector<Node> updates, Session current, Reply reply)
	{
		Set<Session> sessions = s_Open.get(pid);
		if (sessions == null || updates.isEmpty()) {
			return;
		}
		Document doc = Modeling.createDocument();
		Element update = doc.createElement("update"); //$NON-NLS-1$
		update.setAttribute("mid", pid); //$NON-NLS-1$
		for (Node n : updates) {
			update.appendChild(doc.importNode(n, true));
		}
		for (Session session : sessions) {
			if (session != current) {
				session.queueUpdate(update);
			} else {
				reply.addUpdate(update);
			}
		}
	}

	/**
	 * Appends the model in its text form ({@code cm:consulmodel}) to the parent.
	 */
	static void appendModel(Element parent, IPVModel model) throws StandInFault
	{
		try {
			Document doc = CoreServer.parse(ModelCreator.serializeModel(model));
			parent.appendChild(parent.getOwnerDocument().importNode(doc.getDocumentElement(), true));
		} catch (Exception e) {
			throw new StandInFault(IServerErrorTypes.INVALID_MODEL, e.getMessage());
		}
	}

	private static String[] segments(URL url)
	{
		return Stream.of(url.getPath().split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new); //$NON-NLS-1$
	}

	private static String attribute(Element command, String name)
	{
		String value = command.getAttribute(name);
		return (value.length() > 0) ? value : null;
	}

	private static String read(File file) throws StandInFault
	{
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new StandInFault(IServerErrorTypes.NO_FILE, e.getMessage());
		}
	}

	private static void delete(File dir) throws StandInFault
	{
		try (Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
			walk.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		} catch (IOException e) {
			throw new StandInFault(IServerErrorTypes.NO_FILE, e.getMessage());
		}
	}
}
