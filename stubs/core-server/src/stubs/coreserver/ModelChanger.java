/*
 * Stand-in for the core server program that the client talks SOAP to (not available here).
 */
package stubs.coreserver;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.operation.Head;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Applies the modeling commands of one command list to the server's copy of a model. Every command
 * becomes model sync nodes {@code <update type="260..266" refid>} with the new element, restriction
 * set or head in the model format; each is applied to the copy at once (so later commands of the
 * list see it) and kept for the reply, together with the update that reverts it (for undo).
 */
class ModelChanger
{
	static final int ADD_ELEMENT = 260;
	static final int REMOVE_ELEMENT = 261;
	static final int CHANGE_ELEMENT = 262;
	static final int ADD_RESTSET = 263;
	static final int REMOVE_RESTSET = 264;
	static final int CHANGE_RESTSET = 265;
	static final int CHANGE_HEAD = 266;

	private static final String NS = ModelConstants.MODEL_NAMESPACE;

	/** Payload element names of the nested add/change/remove commands, by command suffix. */
	private static final Map<String, String> PAYLOADS = new HashMap<String, String>();
	static {
		PAYLOADS.put("property", "property"); //$NON-NLS-1$ //$NON-NLS-2$
		PAYLOADS.put("constant", "constant"); //$NON-NLS-1$ //$NON-NLS-2$
		PAYLOADS.put("calculation", "calculate"); //$NON-NLS-1$ //$NON-NLS-2$
		PAYLOADS.put("script", "script"); //$NON-NLS-1$ //$NON-NLS-2$
		PAYLOADS.put("relation", "relation"); //$NON-NLS-1$ //$NON-NLS-2$
		PAYLOADS.put("restriction", "restriction"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private final IPVModel m_Model;
	private final Document m_Doc;
	private final List<Element> m_Updates = new ArrayList<Element>();
	private final LinkedList<Element> m_Inverse = new LinkedList<Element>();

	ModelChanger(IPVModel model, Document doc)
	{
		m_Model = model;
		m_Doc = doc;
	}

	Document getDocument()
	{
		return m_Doc;
	}

	/**
	 * The applied updates in order.
	 */
	List<Element> getUpdates()
	{
		return m_Updates;
	}

	/**
	 * The updates that revert the applied ones, in the order to apply them.
	 */
	List<Element> getInverse()
	{
		return new ArrayList<Element>(m_Inverse);
	}

	/**
	 * Reverts what was applied so far (after a failing command).
	 */
	void rollback()
	{
		List<Node> inverse = new ArrayList<Node>(m_Inverse);
		m_Model.sync(inverse);
		m_Updates.clear();
		m_Inverse.clear();
	}

	/**
	 * Applies one command of a command list (Modeling messages and updateobject).
	 */
	void apply(Element command) throws StandInFault
	{
		String name = NodeEx.getName(command);
		if ("addelement".equals(name)) { //$NON-NLS-1$
			Element payload = payload(command, "element"); //$NON-NLS-1$
			sync(update(ADD_ELEMENT, idOf(payload), payload));
		} else if ("removeelement".equals(name)) { //$NON-NLS-1$
			sync(update(REMOVE_ELEMENT, element(command.getAttribute("id")).getID().toString(), null)); //$NON-NLS-1$
		} else if ("changeelement".equals(name)) { //$NON-NLS-1$
			IPVElement elem = element(command.getAttribute("id")); //$NON-NLS-1$
			Element upd = update(CHANGE_ELEMENT, elem.getID().toString(), null);
			elem.toXML(upd);
			change(CoreServer.firstElement(upd), command);
			sync(upd);
		} else if ("addrestset".equals(name)) { //$NON-NLS-1$
			Element payload = payload(command, "restset"); //$NON-NLS-1$
			if ("true".equals(command.getAttribute("constraint"))) { //$NON-NLS-1$ //$NON-NLS-2$
				setAttribute(payload, "constraint", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			sync(update(ADD_RESTSET, idOf(payload), payload));
		} else if ("removerestset".equals(name)) { //$NON-NLS-1$
			sync(update(REMOVE_RESTSET, restSet(command.getAttribute("id")).getID().toString(), null)); //$NON-NLS-1$
		} else if ("changerestset".equals(name)) { //$NON-NLS-1$
			IPVRestSet rset = restSet(command.getAttribute("id")); //$NON-NLS-1$
			Element upd = update(CHANGE_RESTSET, rset.getID().toString(), null);
			rset.toXML(upd);
			change(CoreServer.firstElement(upd), command);
			sync(upd);
		} else if ("updateobject".equals(name)) { //$NON-NLS-1$
			updateObject(command);
		} else {
			throw new StandInFault(IServerErrorTypes.INVALID_REQUEST, "unknown modeling command " + name); //$NON-NLS-1$
		}
	}

	/**
	 * {@code <updateobject mid oid type="element|restset|head">} with the new object: replaces it,
	 * or adds it when the model does not have it yet.
	 */
	private void updateObject(Element command) throws StandInFault
	{
		String type = command.getAttribute("type"); //$NON-NLS-1$
		String oid = command.getAttribute("oid"); //$NON-NLS-1$
		if ("element".equals(type)) { //$NON-NLS-1$
			Element payload = payload(command, "element"); //$NON-NLS-1$
			String id = (oid.length() > 0) ? oid : idOf(payload);
			sync(update(m_Model.hasElementWithID(new ID(id)) ? CHANGE_ELEMENT : ADD_ELEMENT, id, payload));
		} else if ("restset".equals(type)) { //$NON-NLS-1$
			Element payload = payload(command, "restset"); //$NON-NLS-1$
			String id = (oid.length() > 0) ? oid : idOf(payload);
			sync(update(m_Model.hasRestSetWithID(new ID(id)) ? CHANGE_RESTSET : ADD_RESTSET, id, payload));
		} else if ("head".equals(type)) { //$NON-NLS-1$
			sync(update(CHANGE_HEAD, null, payload(command, "head"))); //$NON-NLS-1$
		} else {
			throw new StandInFault(IServerErrorTypes.INVALID_COMMAND_ATTRIBUTE, "invalid updateobject type " + type); //$NON-NLS-1$
		}
	}

	/**
	 * Applies one sync node to the copy, keeping it and the node that reverts it.
	 */
	void sync(Element update)
	{
		Element inverse = inverse(update);
		m_Model.sync(Collections.<Node>singletonList(update));
		m_Updates.add(update);
		if (inverse != null) {
			m_Inverse.addFirst(inverse);
		}
	}

	/**
	 * The sync node that reverts the update, from the copy's state before it.
	 */
	private Element inverse(Element update)
	{
		int type = Integer.parseInt(update.getAttribute("type")); //$NON-NLS-1$
		String refid = update.getAttribute("refid"); //$NON-NLS-1$
		switch (type) {
		case ADD_ELEMENT:
		case CHANGE_ELEMENT:
		case REMOVE_ELEMENT: {
			IPVElement old = m_Model.getElementWithID(new ID(refid));
			if (old == null) {
				return (type == REMOVE_ELEMENT) ? null : update(REMOVE_ELEMENT, refid, null);
			}
			Element inv = update((type == REMOVE_ELEMENT) ? ADD_ELEMENT : CHANGE_ELEMENT, refid, null);
			old.toXML(inv);
			return inv;
		}
		case ADD_RESTSET:
		case CHANGE_RESTSET:
		case REMOVE_RESTSET: {
			IPVRestSet old = m_Model.getRestSetWithID(new ID(refid));
			if (old == null) {
				return (type == REMOVE_RESTSET) ? null : update(REMOVE_RESTSET, refid, null);
			}
			Element inv = update((type == REMOVE_RESTSET) ? ADD_RESTSET : CHANGE_RESTSET, refid, null);
			old.toXML(inv);
			return inv;
		}
		case CHANGE_HEAD:
			return update(CHANGE_HEAD, null, head(m_Model, m_Doc));
		default:
			return null;
		}
	}

	/**
	 * The head of the model ({@code cm:head} with its properties and descriptions), written by the
	 * project's Head as the client's model operations write it.
	 */
	static Element head(IPVModel model, Document doc)
	{
		DocumentFragment holder = doc.createDocumentFragment();
		new Head(model).toXML(holder);
		return (Element)holder.getFirstChild();
	}

	/**
	 * A sync node {@code <update type refid>} holding a copy of the content, if any.
	 */
	Element update(int type, String refid, Element content)
	{
		Element upd = m_Doc.createElement("update"); //$NON-NLS-1$
		upd.setAttribute("type", Integer.toString(type)); //$NON-NLS-1$
		if (refid != null) {
			upd.setAttribute("refid", refid); //$NON-NLS-1$
		}
		if (content != null) {
			upd.appendChild(m_Doc.importNode(content, true));
		}
		return upd;
	}

	/**
	 * Applies the sub-commands of a change command to the model-format node of the changed object.
	 */
	private void change(Element target, Element command) throws StandInFault
	{
		for (Node n = command.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element sub = (Element)n;
			String name = NodeEx.getName(sub);
			if ("newname".equals(name)) { //$NON-NLS-1$
				setAttribute(target, "name", NodeEx.getContent(sub)); //$NON-NLS-1$
			} else if ("newtype".equals(name)) { //$NON-NLS-1$
				setAttribute(target, "type", NodeEx.getContent(sub)); //$NON-NLS-1$
			} else if ("newvalue".equals(name) || "newscript".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
				NodeEx.setContent(target, NodeEx.getContent(sub));
			} else if ("setrestriction".equals(name)) { //$NON-NLS-1$
				setAttribute(target, "restriction", sub.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
			} else if ("setconstraint".equals(name)) { //$NON-NLS-1$
				setAttribute(target, "constraint", sub.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (name.startsWith("add") && PAYLOADS.containsKey(name.substring(3))) { //$NON-NLS-1$
				add(target, sub, PAYLOADS.get(name.substring(3)));
			} else if (name.startsWith("change") && PAYLOADS.containsKey(name.substring(6))) { //$NON-NLS-1$
				change(find(target, PAYLOADS.get(name.substring(6)), sub), sub);
			} else if (name.startsWith("remove") && PAYLOADS.containsKey(name.substring(6))) { //$NON-NLS-1$
				Element item = find(target, PAYLOADS.get(name.substring(6)), sub);
				Node parent = item.getParentNode();
				parent.removeChild(item);
				// an emptied properties or relations container goes, too
				if (parent != target && CoreServer.firstElement(parent) == null) {
					parent.getParentNode().removeChild(parent);
				}
			} else {
				throw new StandInFault(IServerErrorTypes.INVALID_REQUEST, "unknown modeling command " + name); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Adds the payload of an add command to the target: properties into its properties container,
	 * relations into its relations container of the command's class, anything else directly;
	 * before the sibling named by "before", else at the end.
	 */
	private void add(Element target, Element command, String payloadName) throws StandInFault
	{
		Element payload = (Element)m_Doc.importNode(payload(command, payloadName), true);
		Element container = target;
		if ("property".equals(payloadName)) { //$NON-NLS-1$
			container = container(target, "properties", null); //$NON-NLS-1$
		} else if ("relation".equals(payloadName)) { //$NON-NLS-1$
			container = container(target, "relations", command.getAttribute("class")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String before = command.getAttribute("before"); //$NON-NLS-1$
		Node next = null;
		if (before.length() > 0) {
			for (Node n = container.getFirstChild(); n != null && next == null; n = n.getNextSibling()) {
				if (before.equals(NodeEx.getAttribute(n, "id"))) { //$NON-NLS-1$
					next = n;
				}
			}
		}
		container.insertBefore(payload, next);
	}

	private Element container(Element target, String name, String klass)
	{
		for (Node n = target.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(NodeEx.getName(n)) && (klass == null || klass.equals(NodeEx.getAttribute(n, "class")))) { //$NON-NLS-1$
				return (Element)n;
			}
		}
		Element container = m_Doc.createElementNS(NS, "cm:" + name); //$NON-NLS-1$
		if (klass != null) {
			container.setAttribute("id", new ID().toString()); //$NON-NLS-1$
			container.setAttribute("class", klass); //$NON-NLS-1$
		}
		target.appendChild(container);
		return container;
	}

	/**
	 * The part of the target with that element name and the command's id.
	 */
	private static Element find(Element target, String name, Element command) throws StandInFault
	{
		String id = command.getAttribute("id"); //$NON-NLS-1$
		Element res = find(target, name, id);
		if (res == null) {
			throw new StandInFault(IServerErrorTypes.INVALID_COMMAND_ATTRIBUTE, "no " + name + " with id " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return res;
	}

	private static Element find(Element node, String name, String id)
	{
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (name.equals(NodeEx.getName(n)) && id.equals(NodeEx.getAttribute(n, "id"))) { //$NON-NLS-1$
				return (Element)n;
			}
			Element res = find((Element)n, name, id);
			if (res != null) {
				return res;
			}
		}
		return null;
	}

	/**
	 * Sets an attribute of a model-format node (plain or cm: prefixed alike); an empty value
	 * removes it.
	 */
	static void setAttribute(Element node, String name, String value)
	{
		NamedNodeMap attrs = node.getAttributes();
		for (int i = attrs.getLength() - 1; i >= 0; i--) {
			Attr attr = (Attr)attrs.item(i);
			if (!attr.getName().startsWith("xmlns") && name.equals(NodeEx.getName(attr))) { //$NON-NLS-1$
				node.removeAttributeNode(attr);
			}
		}
		if (value != null && value.length() > 0) {
			node.setAttribute(name, value);
		}
	}

	private static Element payload(Element command, String name) throws StandInFault
	{
		Element payload = CoreServer.firstChild(command, name);
		if (payload != null) {
			return payload;
		}
		throw new StandInFault(IServerErrorTypes.NO_COMMAND, NodeEx.getName(command) + " without " + name); //$NON-NLS-1$
	}

	private static String idOf(Element payload) throws StandInFault
	{
		String id = NodeEx.getAttribute(payload, "id"); //$NON-NLS-1$
		if (id.length() == 0) {
			throw new StandInFault(IServerErrorTypes.MISSING_COMMAND_ATTRIBUTE, NodeEx.getName(payload) + " without id"); //$NON-NLS-1$
		}
		return id;
	}

	private IPVElement element(String id) throws StandInFault
	{
		IPVElement elem = (id.length() > 0) ? m_Model.getElementWithID(new ID(id)) : null;
		if (elem == null) {
			throw new StandInFault(IServerErrorTypes.INVALID_COMMAND_ATTRIBUTE, "no element with id " + id); //$NON-NLS-1$
		}
		return elem;
	}

	private IPVRestSet restSet(String id) throws StandInFault
	{
		IPVRestSet rset = (id.length() > 0) ? m_Model.getRestSetWithID(new ID(id)) : null;
		if (rset == null) {
			throw new StandInFault(IServerErrorTypes.INVALID_COMMAND_ATTRIBUTE, "no restriction set with id " + id); //$NON-NLS-1$
		}
		return rset;
	}
}
