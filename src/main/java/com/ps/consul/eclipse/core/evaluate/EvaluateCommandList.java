package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A batch of evaluate commands written as one "evaluatelist" element, optionally with a shared
 * environment.
 */
public class EvaluateCommandList {

	
	private final static String NODE_EVALUATELIST = "evaluatelist";
	private final static String ATTRIBUTE_CHANGETICKETS = "changetickets";
	
	
	/**
	 * The evaluation environment. Containing more information about the model,
	 * how to therefore find it, how to evaluate it and  properties of the
	 * environment.
	 */
	private Environment m_Environment = null;
	
	private List<EvaluateCommand> m_Commands = new ArrayList<EvaluateCommand>();
	
	public EvaluateCommandList() {}
	
	
	public EvaluateCommandList(EvaluateCommand[] commands)
	{
		// A null array throws NullPointerException in Arrays.asList.
		m_Commands.addAll(Arrays.asList(commands));
	}
	
	/**
	 * Sets the environment for the evaluation of the command list.
	 * @param environment The environment for the evaluation commands.
	 */
	public void setEnvironment(Environment environment){
		m_Environment = environment;
	}
	

	public void addEvaluateCommand(EvaluateCommand command)
	{
		m_Commands.add(command);
	}
	
	
	/**
	 * Creates the serialized xml representation of this command list.
	 * 
	 * @param parent The parent node for this command list. The list creates
	 * its own children. The parent can be the Document to create a new 
	 * xml fragment.
	 */
	public void toXML(Node parent)
	{
		Node evaluate = null;
		
		if (parent instanceof Document)
		{
			evaluate = ((Document)parent).createElement(NODE_EVALUATELIST);
			parent.appendChild(evaluate);
		}
		else
		{ 
			evaluate = NodeEx.createChildNode(parent, NODE_EVALUATELIST);
		}
		
		// The shared environment is written before the commands; each command may still carry its
		// own.
		if (m_Environment != null)
		{
			m_Environment.toXML(evaluate);
		}
	
		for (EvaluateCommand cmd : m_Commands)
		{
			cmd.toXML(evaluate);
		}
		
		ModelManager mman = (ModelManager)ConsulCorePlugin.getDefault().getModelManager();
		NodeEx.setAttribute(evaluate, ATTRIBUTE_CHANGETICKETS, mman.buildTicketList());
	}
	
	
	/**
	 * Returns the internal list, so changes to it change this command list.
	 */
	public List<EvaluateCommand> getCommands()
	{
		return m_Commands;
	}
	
	
	/**
	 * True only for exactly one command with no shared environment set.
	 */
	public boolean isSingleCommand()
	{
		if ((m_Commands.size() == 1)&&(m_Environment == null)) return true;
		return false;
	}
	
	
	public boolean hasCommands()
	{
		if (m_Commands.isEmpty()) return false;
		return true;
	}
	
	/**
	 * One id per command in command order, so duplicates and null ids are kept.
	 */
	public List<ID> getVDMIDs()
	{
		List<ID> result = new ArrayList<ID>();
		for (EvaluateCommand c : m_Commands)
			result.add(c.getVariantModelID());
		
		return result;
	}
	
}
