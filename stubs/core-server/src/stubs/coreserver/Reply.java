/*
 * Stand-in for the core server program that the client talks SOAP to (not available here).
 */
package stubs.coreserver;

import com.ps.consul.eclipse.core.Modeling;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The answer to one command: the {@code <result>} element and the {@code <updates>} part
 * (model updates and problems). The server wraps it into {@code <response>}.
 */
public class Reply
{
	private final Document m_Document;
	private Element m_Result = null;
	private final List<Element> m_Updates = new ArrayList<Element>();

	public Reply()
	{
		m_Document = Modeling.createDocument();
	}

	/**
	 * The document all answer nodes belong to.
	 */
	public Document getDocument()
	{
		return m_Document;
	}

	/**
	 * The {@code <result>} element of the answer, created on the first call.
	 */
	public Element result()
	{
		if (m_Result == null) {
			m_Result = m_Document.createElement("result"); //$NON-NLS-1$
		}
		return m_Result;
	}

	/**
	 * Adds an {@code <update mid changeticket undo redo>} node to the updates part; a node of
	 * another document is imported.
	 */
	public void addUpdate(Element update)
	{
		m_Updates.add(adopt(update));
	}

	/**
	 * Adds a {@code <problem class type mid><error .../></problem>} node to the updates part.
	 */
	public void addProblem(Element problem)
	{
		m_Updates.add(adopt(problem));
	}

	List<Element> getUpdates()
	{
		return m_Updates;
	}

	private Element adopt(Element node)
	{
		if (node.getOwnerDocument() != m_Document) {
			return (Element)m_Document.importNode(node, true);
		}
		return node;
	}
}
