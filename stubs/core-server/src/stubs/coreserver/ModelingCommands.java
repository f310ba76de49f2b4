/*
 * Stand-in for the core server program that the client talks SOAP to (not available here).
 */
package stubs.coreserver;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.xml.NodeEx;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The "modeling" commands: open, close, save, reload, create, delete and export models, model
 * infos ({@code cmdlist} of {@code getmodelattr}) and change lists ({@code cmdlist mid} of
 * modeling commands, updateobject and undo). Changes are applied to the server's copy of the model
 * and answered as updates for its model ID, each with a new change ticket.
 */
public class ModelingCommands
{
	private static final String MODELING = "modeling"; //$NON-NLS-1$

	public static void register(CoreServer server)
	{
		server.register(MODELING, "openmodel", ModelingCommands::openModel); //$NON-NLS-1$
		server.register(MODELING, "closemodel", ModelingCommands::closeModel); //$NON-NLS-1$
		server.register(MODELING, "savemodel", ModelingCommands::saveModel); //$NON-NLS-1$
		server.register(MODELING, "reloadmodel", ModelingCommands::reloadModel); //$NON-NLS-1$
		server.register(MODELING, "createmodel", ModelingCommands::createModel); //$NON-NLS-1$
		server.register(MODELING, "deletemodel", ModelingCommands::deleteModel); //$NON-NLS-1$
		server.register(MODELING, "exportmodel", ModelingCommands::exportModel); //$NON-NLS-1$
		server.register(MODELING, "cmdlist", ModelingCommands::cmdList); //$NON-NLS-1$
	}

	/**
	 * {@code <openmodel url [type] mode>}: the model inline as {@code consulmodel}, and an update
	 * with its change ticket and undo/redo counts.
	 */
	static void openModel(Session session, Element command, Reply reply) throws StandInFault
	{
		ModelStore store = ModelStore.get();
		synchronized (store) {
			ModelStore.Entry entry = store.open(url(command), session);
			String type = command.getAttribute("type"); //$NON-NLS-1$
			if (type.length() > 0 && !type.equals(entry.m_Model.getType())) {
				store.close(entry, session);
				throw new StandInFault(IServerErrorTypes.INVALID_MODEL_TYPE, "model " + entry.m_Mid //$NON-NLS-1$
					+ " is of type " + entry.m_Model.getType() + ", not " + type); //$NON-NLS-1$ //$NON-NLS-2$
			}
			entry.m_Model.toXML(reply.result());
			reply.addUpdate(envelope(reply.getDocument(), entry));
		}
	}

	/**
	 * {@code <closemodel mid>}: one close of the session; the copy goes with the last close.
	 */
	static void closeModel(Session session, Element command, Reply reply) throws StandInFault
	{
		ModelStore store = ModelStore.get();
		synchronized (store) {
			store.close(store.entry(command.getAttribute("mid")), session); //$NON-NLS-1$
		}
		reply.result();
	}

	/**
	 * {@code <savemodel mid [formated="true"]>}: writes the copy to its file.
	 */
	static void saveModel(Session session, Element command, Reply reply) throws StandInFault
	{
		ModelStore store = ModelStore.get();
		synchronized (store) {
			ModelStore.Entry entry = store.entry(command.getAttribute("mid")); //$NON-NLS-1$
			ModelStore.write(entry.m_Model, entry.m_File, "true".equals(command.getAttribute("formated"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		reply.result();
	}

	/**
	 * {@code <reloadmodel mid>}: reads the file again; the differences to the copy go out as
	 * updates and the undo steps are dropped.
	 */
	static void reloadModel(Session session, Element command, Reply reply) throws StandInFault
	{
		ModelStore store = ModelStore.get();
		synchronized (store) {
			ModelStore.Entry entry = store.entry(command.getAttribute("mid")); //$NON-NLS-1$
			PVModel fresh = ModelStore.read(entry.m_File);
			ModelChanger changer = new ModelChanger(entry.m_Model, reply.getDocument());
			for (Element update : differences(entry.m_Model, fresh, changer)) {
				changer.sync(update);
			}
			entry.m_Undo.clear();
			entry.m_Redo = 0;
			changed(session, entry, changer.getUpdates(), reply);
		}
		reply.result();
	}

	/**
	 * {@code <createmodel url import="text">MODEL</createmodel>}: writes the model text to a new file;
	 * a pvrm URL names the project or folder that gets the model entry ({@link ProjectCommands}).
	 */
	static void createModel(Session session, Element command, Reply reply) throws StandInFault
	{
		URL url = url(command);
		if (!"text".equals(command.getAttribute("import"))) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new StandInFault(IServerErrorTypes.INVALID_COMMAND_ATTRIBUTE, "createmodel needs import=\"text\""); //$NON-NLS-1$
		}
		byte[] text = NodeEx.getContent(command).getBytes(StandardCharsets.UTF_8);
		IPVModel model = ModelStore.read(new ByteArrayInputStream(text), url);
		File file;
		if (ProjectCommands.PVRM.equals(url.getProtocol())) {
			file = ProjectCommands.createModelFile(url, model, session, reply);
		} else {
			file = ModelStore.get().toFile(url);
			if (file.exists()) {
				throw new StandInFault(IServerErrorTypes.INVALID_MODEL_URL, "Model at " + file + " already exists."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (file.getParentFile() == null || !file.getParentFile().isDirectory()) {
				throw new StandInFault(IServerErrorTypes.NO_DIRECTORY, "no folder for " + file); //$NON-NLS-1$
			}
		}
		try {
			Files.write(file.toPath(), text);
		} catch (IOException e) {
			throw new StandInFault(IServerErrorTypes.FAILED_CREATE_FILE, file + ": " + e.getMessage()); //$NON-NLS-1$
		}
		reply.result().setAttribute("cmd", "createmodel"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@code <deletemodel url>}: deletes the file of a model that is not open.
	 */
	static void deleteModel(Session session, Element command, Reply reply) throws StandInFault
	{
		ModelStore store = ModelStore.get();
		synchronized (store) {
			File file = store.toFile(url(command));
			if (store.find(file) != null) {
				throw new StandInFault(IServerErrorTypes.MODEL_IN_USE, "model " + file + " is open"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!file.isFile()) {
				throw new StandInFault(IServerErrorTypes.NO_FILE, "no model file " + file); //$NON-NLS-1$
			}
			if (!file.delete()) {
				throw new StandInFault(IServerErrorTypes.FAILED_OPEN_FILE, "cannot delete " + file); //$NON-NLS-1$
			}
		}
		reply.result();
	}

	/**
	 * {@code <exportmodel url>}: the model (the open copy, else the file) as {@code consulmodel}.
	 */
	static void exportModel(Session session, Element command, Reply reply) throws StandInFault
	{
		modelAt(url(command)).toXML(reply.result());
	}

	/**
	 * {@code <cmdlist>}: model infos for {@code getmodelattr} entries, else the changes of a model.
	 */
	static void cmdList(Session session, Element command, Reply reply) throws StandInFault
	{
		List<Element> commands = CoreServer.children(command, null);
		if (!commands.isEmpty() && "getmodelattr".equals(NodeEx.getName(commands.get(0)))) { //$NON-NLS-1$
			modelInfos(command, commands, reply);
		} else {
			changes(session, command, commands, reply);
		}
	}

	/**
	 * One answer per {@code getmodelattr} in request order: the entry with a {@code modelinfo}
	 * (id, name, type, version), or with the fault when the list may continue.
	 */
	private static void modelInfos(Element command, List<Element> commands, Reply reply) throws StandInFault
	{
		boolean cont = "true".equals(command.getAttribute("continue")); //$NON-NLS-1$ //$NON-NLS-2$
		Document doc = reply.getDocument();
		Element result = reply.result();
		for (Element attr : commands) {
			Element entry = doc.createElement(NodeEx.getName(attr));
			entry.setAttribute("url", attr.getAttribute("url")); //$NON-NLS-1$ //$NON-NLS-2$
			result.appendChild(entry);
			try {
				IPVModel model = modelAt(url(attr));
				Element info = doc.createElement("modelinfo"); //$NON-NLS-1$
				info.setAttribute("id", model.getID().toString()); //$NON-NLS-1$
				info.setAttribute("name", model.getName()); //$NON-NLS-1$
				info.setAttribute("type", model.getType()); //$NON-NLS-1$
				if (model.getVersion() != null) {
					info.setAttribute("version", model.getVersion()); //$NON-NLS-1$
				}
				entry.appendChild(info);
			} catch (StandInFault fault) {
				if (!cont) {
					throw fault;
				}
				entry.appendChild(CoreServer.fault(doc, fault, null));
			}
		}
	}

	/**
	 * Applies a change list to the copy of its model, all or nothing; the change ticket the client
	 * sends for the model must be the current one.
	 */
	private static void changes(Session session, Element command, List<Element> commands, Reply reply) throws StandInFault
	{
		String mid = command.getAttribute("mid"); //$NON-NLS-1$
		if (mid.length() == 0 && !commands.isEmpty()) {
			mid = commands.get(0).getAttribute("mid"); //$NON-NLS-1$
		}
		if (mid.length() == 0) {
			throw new StandInFault(IServerErrorTypes.NO_MODEL, "command list without model"); //$NON-NLS-1$
		}
		ModelStore store = ModelStore.get();
		synchronized (store) {
			ModelStore.Entry entry = store.entry(mid);
			String ticket = tickets(command.getAttribute("changetickets")).get(mid); //$NON-NLS-1$
			if (ticket != null && !ticket.equals(Integer.toString(entry.m_Ticket))) {
				// the reply tells the current ticket, so the client's retry can pass
				reply.addUpdate(envelope(reply.getDocument(), entry));
				throw new StandInFault(IServerErrorTypes.INVALID_CHANGE_TICKET, "Invalid change ticket '" + ticket //$NON-NLS-1$
					+ "' (model '" + entry.m_Model.getName() + "' has changed)"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			ModelChanger changer = new ModelChanger(entry.m_Model, reply.getDocument());
			boolean undo = false;
			try {
				for (Element cmd : commands) {
					if ("undo".equals(NodeEx.getName(cmd))) { //$NON-NLS-1$
						undo = true;
						undo(entry, changer, cmd);
					} else {
						changer.apply(cmd);
					}
				}
			} catch (StandInFault fault) {
				changer.rollback();
				throw fault;
			} catch (RuntimeException e) {
				changer.rollback();
				throw new StandInFault(IServerErrorTypes.INTERNAL_MODELING_ERROR, e.toString());
			}
			if (!changer.getUpdates().isEmpty() && !undo) {
				entry.m_Undo.addFirst(changer.getInverse());
				entry.m_Redo = 0;
			}
			changed(session, entry, changer.getUpdates(), reply);
		}
		reply.result();
	}

	/**
	 * {@code <undo mid count>}: reverts the last count change lists.
	 */
	private static void undo(ModelStore.Entry entry, ModelChanger changer, Element cmd) throws StandInFault
	{
		int count;
		try {
			count = Integer.parseInt(cmd.getAttribute("count")); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			throw new StandInFault(IServerErrorTypes.INVALID_COMMAND_ATTRIBUTE, "invalid undo count " + cmd.getAttribute("count")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (int i = 0; i < count && !entry.m_Undo.isEmpty(); i++) {
			for (Element update : entry.m_Undo.removeFirst()) {
				changer.sync((Element)changer.getDocument().importNode(update, true));
			}
			entry.m_Redo++;
		}
	}

	/**
	 * After a change: new ticket, and the update for the model to this reply and to the other
	 * sessions that have the model open.
	 */
	private static void changed(Session session, ModelStore.Entry entry, List<Element> updates, Reply reply)
	{
		if (updates.isEmpty()) {
			return;
		}
		entry.m_Ticket++;
		Element envelope = envelope(reply.getDocument(), entry);
		for (Element update : updates) {
			envelope.appendChild(update);
		}
		reply.addUpdate(envelope);
		for (Session other : ModelStore.get().otherSessions(entry, session)) {
			other.queueUpdate(envelope);
		}
	}

	/**
	 * {@code <update mid changeticket undo redo>} of the model.
	 */
	private static Element envelope(Document doc, ModelStore.Entry entry)
	{
		Element update = doc.createElement("update"); //$NON-NLS-1$
		update.setAttribute("mid", entry.m_Mid); //$NON-NLS-1$
		update.setAttribute("changeticket", Integer.toString(entry.m_Ticket)); //$NON-NLS-1$
		update.setAttribute("undo", Integer.toString(entry.m_Undo.size())); //$NON-NLS-1$
		update.setAttribute("redo", Integer.toString(entry.m_Redo)); //$NON-NLS-1$
		return update;
	}

	/**
	 * The changetickets attribute "mid;ticket;mid;ticket…" as a map.
	 */
	static Map<String, String> tickets(String list)
	{
		Map<String, String> res = new LinkedHashMap<String, String>();
		String[] parts = list.split(";"); //$NON-NLS-1$
		for (int i = 0; i + 1 < parts.length; i += 2) {
			res.put(parts[i], parts[i + 1]);
		}
		return res;
	}

	/**
	 * The sync nodes that turn the copy into the fresh model: restriction sets, then elements,
	 * then the head.
	 */
	private static List<Element> differences(IPVModel copy, IPVModel fresh, ModelChanger changer)
	{
		List<Element> res = new ArrayList<Element>();
		Map<String, String> old = new LinkedHashMap<String, String>();
		for (IPVRestSet rset : copy.getRestSetList()) {
			old.put(rset.getID().toString(), text(changer, rset));
		}
		for (IPVRestSet rset : fresh.getRestSetList()) {
			String id = rset.getID().toString();
			String now = text(changer, rset);
			if (!now.equals(old.remove(id))) {
				Element upd = changer.update(copy.hasRestSetWithID(rset.getID()) ? ModelChanger.CHANGE_RESTSET
					: ModelChanger.ADD_RESTSET, id, null);
				rset.toXML(upd);
				res.add(upd);
			}
		}
		for (String id : old.keySet()) {
			res.add(changer.update(ModelChanger.REMOVE_RESTSET, id, null));
		}
		old.clear();
		for (IPVElement elem : copy.getElementList()) {
			old.put(elem.getID().toString(), text(changer, elem));
		}
		for (IPVElement elem : fresh.getElementList()) {
			String id = elem.getID().toString();
			String now = text(changer, elem);
			if (!now.equals(old.remove(id))) {
				Element upd = changer.update(copy.hasElementWithID(elem.getID()) ? ModelChanger.CHANGE_ELEMENT
					: ModelChanger.ADD_ELEMENT, id, null);
				elem.toXML(upd);
				res.add(upd);
			}
		}
		for (String id : old.keySet()) {
			res.add(changer.update(ModelChanger.REMOVE_ELEMENT, id, null));
		}
		Document doc = changer.getDocument();
		Element head = ModelChanger.head(fresh, doc);
		if (!NodeEx.toString(head).equals(NodeEx.toString(ModelChanger.head(copy, doc)))) {
			res.add(changer.update(ModelChanger.CHANGE_HEAD, null, head));
		}
		return res;
	}

	private static String text(ModelChanger changer, IPVIdentifiable item)
	{
		Element holder = changer.update(0, null, null);
		item.toXML(holder);
		return NodeEx.toString(holder);
	}

	/**
	 * The open copy of the model at the URL, else the model read from its file.
	 */
	private static IPVModel modelAt(URL url) throws StandInFault
	{
		ModelStore store = ModelStore.get();
		synchronized (store) {
			File file = store.toFile(url);
			ModelStore.Entry entry = store.find(file);
			return (entry != null) ? entry.m_Model : ModelStore.read(file);
		}
	}

	private static URL url(Element command) throws StandInFault
	{
		return ProjectCommands.toURL(command.getAttribute("url")); //$NON-NLS-1$
	}
}
