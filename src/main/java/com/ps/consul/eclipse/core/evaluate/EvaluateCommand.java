package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Represents one evaluate command consisting of a ID of a model to be evaluated
 * and environment for this particular model.
 * 
 */
public class EvaluateCommand 
{

	/**
	 * The Node for this command is called 'evaluate'
	 */
	private final static String NODE_EVALUATE = "evaluate";

	private final static String ATTRIBUTE_CHANGETICKETS = "changetickets";
	private final static String ATTRIBUTE_MID = "mid";
	private final static String ATTRIBUTE_MODELS = "models";
	
	/**
	 * The id of the variant decision model (manifest) for this command.
	 */
	private ID m_VDM = null;

	
	/**
	 * The evaluation environment. Containing more information about the model,
	 * how to therefore find it, how to evaluate it and  properties of the
	 * environment.
	 */
	private Environment m_Environment = null;
	
	/**
	 * Written as models="true" only when set; false adds no attribute.
	 */
	private boolean m_ConcreteModels = false;
	
	
	/**
	 * Constructs a new command for the passed model.
	 * 
	 * @param vdm The id of the model which should be evaluated
	 */
	public EvaluateCommand(ID vdm) {
		
		m_VDM = vdm;
	}

	
	/**
	 * @return The id of the variant model which is to be evaluated.
	 */
	public ID getVariantModelID(){
		return m_VDM;
	}
	
	
	/**
	 * Sets the environment for the evaluation of the model.
	 * @param environment The environment for the evaluation command.
	 */
	public void setEnvironment(Environment environment){
		m_Environment = environment;
	}

	/**
	 * @return The environment for this command.
	 */
	public Environment getEnvironment() {
		return m_Environment;
	}
	
	
	/**
	 * Is useful if one vdm is associated with several different models (on files!) in the workspace. 
	 * Then one is able to evaluate all models with one command e.g. to test the input/output logic.
	 * @param concrete true if the concrete models should be evaluated.
	 */
	public void setConcreteModels(boolean concrete){
		m_ConcreteModels = concrete;
	}
	

	/**
	 * Specifies, if the models are concrete files or the models are specified by
	 * there respective ID.
	 * 
	 * @return The concrete models flag of this command.
	 */
	public boolean getConcreteModels(){
		return m_ConcreteModels;
	}
	
	
	/**
	 * Creates the serialized xml representation of this command.
	 * 
	 * @param parent The parent node for this command. The command creates
	 * its own children. The parent can be the Document to create a new 
	 * xml fragment.
	 */
	public void toXML(Node parent){
		
		// The environment, if any, is nested inside the "evaluate" element, after the mid and
		// models attributes.
		Node evaluate = null;
		
		if (parent instanceof Document)
		{
			evaluate = ((Document)parent).createElement(NODE_EVALUATE);
			parent.appendChild(evaluate);
		}
		else
		{ 
			evaluate = NodeEx.createChildNode(parent, NODE_EVALUATE);
		}
		
		if (m_VDM != null) 
		{
			NodeEx.setAttribute(evaluate, ATTRIBUTE_MID, m_VDM.toString());
		}
		
		if (m_ConcreteModels){
			NodeEx.setAttribute(evaluate, ATTRIBUTE_MODELS, Boolean.toString(m_ConcreteModels));
		}
			
		if (m_Environment != null)
		{
			m_Environment.toXML(evaluate);
		}
		
		// Set last on every call. The plugin's model manager must be a ModelManager, otherwise the
		// cast throws ClassCastException.
		ModelManager mman = (ModelManager)ConsulCorePlugin.getDefault().getModelManager();
		NodeEx.setAttribute(evaluate, ATTRIBUTE_CHANGETICKETS, mman.buildTicketList());
	}
	
}
