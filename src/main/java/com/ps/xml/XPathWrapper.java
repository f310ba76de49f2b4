/*
 * Compiles the expression with a new JAXP XPath object on each call and evaluates it against the
 * context node as a node set.
 */
package com.ps.xml;

import java.text.MessageFormat;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ps.consul.eclipse.core.Messages;

/**
 * Selects nodes with XPath expressions, absolute ("//env") or relative to the context node
 * ("./projectlist/project").
 */
public class XPathWrapper {

	public static NodeList selectNodeList(Node context, String xpath) throws XPathExpressionException {
		XPath xp = XPathFactory.newInstance().newXPath();
		XPathExpression expr;
		try {
			expr = xp.compile(xpath);
		} catch (XPathExpressionException e) {
			// Compile errors and evaluation errors get different message texts; only the cause's
			// message is carried into the new exception.
			throw new XPathExpressionException(MessageFormat.format(Messages.XPathWrapper_6, xpath, e.getMessage()));
		}
		try {
			return (NodeList)expr.evaluate(context, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new XPathExpressionException(MessageFormat.format(Messages.XPathWrapper_7, xpath, e.getMessage()));
		}
	}
}
