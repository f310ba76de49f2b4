/*
 * Builds a VariantResult from a DOM tree holding an evaluate element, the tree-based counterpart
 * to the pull reader. parseResult fills the header data (success flag, feature and family model
 * ids, and the variant model with its location entries), then parse adds concrete elements and
 * values and the failed and succeeded restriction lists. Together they emit STATE_PARSING_RESULT,
 * STATE_PARSED_RESULT, STATE_PARSING and STATE_PARSED in order; finish, run in a finally block,
 * emits whatever states an exception left out.
 */
package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResultXMLParser implements Runnable {
	private Node m_Node = null;
	private VariantResult m_Result = null;
	/**
	 * Updated only by setParseState; finish reads it to decide which states remain.
	 */
	private int m_LastState = VariantResult.STATE_NOT_PARSED;
	
	public ResultXMLParser(Node node) {
		m_Node = node;
		
		if (m_Node != null && !m_Node.getNodeName().equals("evaluate")) {
			//Try to find the node - if anything than the evaluate node is given.
			m_Node = NodeEx.find(m_Node, "evaluate");
		}
	}
	
	public ResultXMLParser(Node node, VariantResult result) {
		this(node);
		m_Result = result;
	}

	/**
	 * No states are inserted here, since parseResult and parse each emit their own start and end
	 * state.
	 */
	private void setParseState(int state, VariantResult result) {
		m_LastState = state;
		result.setParseState(state);
	}
	
	/**
	 * After a complete parse m_LastState is STATE_PARSED and nothing is emitted; an exception
	 * inside parse leaves STATE_PARSING, so only STATE_PARSED follows.
	 */
	private void finish(VariantResult result) {
		//Make sure, that we do not fall below the last parse state:
		//Always create complete parse states!
		if (m_LastState == VariantResult.STATE_NOT_PARSED) {
			result.setParseState(VariantResult.STATE_PARSING_RESULT);
			result.setParseState(VariantResult.STATE_PARSED_RESULT);
			result.setParseState(VariantResult.STATE_PARSING);
			result.setParseState(VariantResult.STATE_PARSED);
		} else if (m_LastState == VariantResult.STATE_PARSING_RESULT) {
			result.setParseState(VariantResult.STATE_PARSED_RESULT);
			result.setParseState(VariantResult.STATE_PARSING);
			result.setParseState(VariantResult.STATE_PARSED);
		}
		if (m_LastState == VariantResult.STATE_PARSED_RESULT) {
			result.setParseState(VariantResult.STATE_PARSING);
			result.setParseState(VariantResult.STATE_PARSED);
		}
		if (m_LastState == VariantResult.STATE_PARSING) {
			result.setParseState(VariantResult.STATE_PARSED);
		}
	}
	
	/**
	 * Exceptions are not caught, so they reach the caller after finish has completed the state
	 * sequence.
	 */
	public IVariantResult parseResult() {
		final VariantResult result = new VariantResult();
		try {
			final com.ps.consul.eclipse.core.VariantResultModel model = parseResult(result);
			parse(result, model);
		} finally {
			finish(result);
		}
		return result;
	}
	
	/**
	 * Same sequence as parseResult() but on the result given to the constructor; nothing happens
	 * without one.
	 */
	public void run() {
		if (m_Result != null) {
			try {
				final com.ps.consul.eclipse.core.VariantResultModel model = parseResult(m_Result);
				parse(m_Result, model);
			} finally {
				finish(m_Result);
			}
		}
	}

	/**
	 * With no evaluate node both header states are still emitted and the returned model is null;
	 * otherwise it is null only when no variant element is found.
	 */
	private com.ps.consul.eclipse.core.VariantResultModel parseResult(VariantResult result) {
		setParseState(VariantResult.STATE_PARSING_RESULT, result);
		com.ps.consul.eclipse.core.VariantResultModel model = null;
		if (m_Node != null) {
			result.setSuccess(NodeEx.getAttribute(m_Node, "result"));
		
			Set<ID> fms = new HashSet<ID>();
			parseIDList(fms, NodeEx.find(m_Node, "fml", 2));
			result.setFeatureModelIDs(fms);
		
			Set<ID> ccfms = new HashSet<ID>();
			parseIDList(ccfms, NodeEx.find(m_Node, "cml", 2));
			result.setFamilyModelIDs(ccfms);
		
			model = parseModel(m_Node, result);
		}
		setParseState(VariantResult.STATE_PARSED_RESULT, result);
		return model;
	}

	/**
	 * Splits on single spaces and drops empty tokens, so "a  b" gives ids a and b; a null node
	 * adds nothing.
	 */
	private void parseIDList(Set<ID> set, Node n) {
		final String content = n != null ? NodeEx.getContent(n) : null;
		if (content != null && !"".equals(content)) {
			final String[] ids = content.split(" ");
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] != null && !"".equals(ids[i])) {
					set.add(new ID(ids[i]));
				}
			}
		}
	}
	
	/**
	 * Location entries come from the model children of the variant's locationinfo element, each
	 * keyed by its mid attribute.
	 */
	private com.ps.consul.eclipse.core.VariantResultModel parseModel(Node node, VariantResult result) {
		com.ps.consul.eclipse.core.VariantResultModel model = null;
		final Node variant = NodeEx.find(node, "variant", 2);
		if (variant != null) {
			model = new com.ps.consul.eclipse.core.VariantResultModel(result.getVdmID(), variant);
			// the location info entries, as the pull reader reads them
			for (Node location : NodeEx.findAll(NodeEx.find(variant, "locationinfo"), "model")) {
				model.addLocation(new ID(NodeEx.getAttribute(location, "mid")), NodeEx.getContent(location));
			}
			result.setResultModel(model);
		}
		return model;
	}
	
	/**
	 * Each restriction list is passed as a new set, left empty when its node is absent.
	 */
	private void parse(VariantResult result, com.ps.consul.eclipse.core.VariantResultModel model) {
		setParseState(VariantResult.STATE_PARSING, result);
		parseResultList(NodeEx.find(m_Node, "cil", 2), result);

		final Set<String> failed = new HashSet<String>();
		parseStringList(NodeEx.find(m_Node, "frl", 1), failed);
		result.setFailedRestrictionIDs(failed);
		
		final Set<String> succeeded = new HashSet<String>();
		parseStringList(NodeEx.find(m_Node, "srl", 1), succeeded);
		result.setSucceededRestrictionIDs(succeeded);
		
		if (model != null) {
			model.getConcreteModels();
		}
		setParseState(VariantResult.STATE_PARSED, result);
	}
	
	/**
	 * Each space-separated token is mapped through TargetResolver.getElementPart; a missing node
	 * leaves the set empty.
	 */
	private void parseStringList(Node node, Set<String> set) {
		final String content = node != null ? NodeEx.getContent(node) : null;
		if (content != null && !"".equals(content)) {
			final String[] ids = content.split(" ");
			for (int i = 0; i < ids.length; i++) {
				set.add(TargetResolver.getElementPart(ids[i]));
			}
		}
	}
	
	/**
	 * Only direct children of cil are visited: element adds its resolved idref, value adds
	 * resolved eid, resolved idref and its text content, and text or other nodes are skipped.
	 */
	private void parseResultList(Node node, VariantResult result) {
		if (node != null) {
			final NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				final Node n = list.item(i);
				if (n.getNodeName().equals("element")) {
					String target = NodeEx.getAttribute(n, "idref");
					target = TargetResolver.getElementPart(target);
					result.addElement(target);
				} else if (n.getNodeName().equals("value")) {
					String target = NodeEx.getAttribute(n, "idref");
					target = TargetResolver.getElementPart(target);
					String eid = NodeEx.getAttribute(n, "eid");
					eid = TargetResolver.getElementPart(eid);
					final String value = NodeEx.getContent(n);
					result.addValue(eid, target, value);
				} //Ignore other entries
			}
		}
	}
}
