/*
 * Groups TransformCommands with an optional shared environment and result model, and
 * EnvironmentChecker.requestTransform iterates over its commands. toXML writes a "transformlist"
 * element holding the result model, then the environment, then each command's transform element. A
 * single command with no shared environment or result model is written without the wrapper. The
 * change-ticket attribute goes on whichever element remains.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TransformCommandList {
	private static final String ATTRIBUTE_CHANGETICKETS = "changetickets"; //$NON-NLS-1$
	private static final String NODE_TRANSFORMLIST = "transformlist"; //$NON-NLS-1$
	private static final String NODE_RESULTMODEL = "resultmodel"; //$NON-NLS-1$
	private Environment m_Environment = null;
	private VariantResultModel m_VRM = null;
	private List<TransformCommand> m_Commands = new ArrayList<TransformCommand>();
	
	public TransformCommandList() {
		/* empty */
	}
	
	/**
	 * The array's elements are copied into the internal list, so later changes to the array do not
	 * affect this list.
	 */
	public TransformCommandList(TransformCommand[] commands) {
		m_Commands.addAll(Arrays.asList(commands));
	}

	public void setEnvironment(Environment environment) {
		m_Environment = environment;
	}
	
	public void setResultModel(VariantResultModel vrm) {
		m_VRM = vrm;
	}
	
	public void addTransformCommand(TransformCommand command) {
		m_Commands.add(command);
	}
	
	public void toXML(Node parent) {
		Node transform = null;
		
		if (parent instanceof Document) {
			transform = ((Document)parent).createElement(NODE_TRANSFORMLIST);
			parent.appendChild(transform);
		} else {
			transform = NodeEx.createChildNode(parent, NODE_TRANSFORMLIST);
		}
		
		Document doc = transform.getOwnerDocument();

		if (m_VRM != null) {
			Node resultmodelnode = doc.createElement(NODE_RESULTMODEL);
			
			transform.appendChild(resultmodelnode);
			m_VRM.toXML(resultmodelnode);
		}
		
		if (m_Environment != null)
			m_Environment.toXML(transform);

		for (TransformCommand cmd : m_Commands) {
			cmd.toXML(transform);
		}
		
		// With a single command, nothing else was written, so the first child is that command's
		// transform element. Removing the wrapper first matters when parent is a Document, which
		// holds only one root element. Appending the child to parent moves it out of the detached
		// wrapper.
		if (isSingleCommand()) {
			parent.removeChild(transform);
			transform = transform.getFirstChild();
			parent.appendChild(transform);
		}
		
		ModelManager mman = (ModelManager)ConsulCorePlugin.getDefault().getModelManager();
		NodeEx.setAttribute(transform, ATTRIBUTE_CHANGETICKETS, mman.buildTicketList());
	}
	
	/**
	 * Returns the internal list itself, so changes through it alter this command list.
	 */
	public List<TransformCommand> getCommands() {
		return m_Commands;
	}
	
	public boolean isSingleCommand() {
		if (m_Commands.size() == 1 && m_Environment == null && m_VRM == null)
			return true;
		return false;
	}
	
	public boolean hasCommands() {
		if (m_Commands.isEmpty())
			return false;
		return true;
	}
	
	/**
	 * Returns the variant model IDs of all commands in this list.
	 * 
	 * @return all {@link ID}s used in the commands of this list.
	 */
	public List<ID> getVDMIDs() {
		// One ID per command in command order; duplicates are kept.
		List<ID> result = new ArrayList<ID>();
		
		for (TransformCommand c : m_Commands) {
			result.add(c.getVariantModelID());
		}

		return result;
	}	
}
