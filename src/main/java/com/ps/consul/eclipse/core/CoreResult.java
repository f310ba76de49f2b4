package com.ps.consul.eclipse.core;

import org.apache.soap.rpc.Response;
import org.w3c.dom.Element;

/**
 * An abstraction for the core's result that is respectively a response or an element
 */
public class CoreResult {

    /**
     * Creates from an element
     * @param value
     */
    public CoreResult( Element value ) {
		// Each constructor sets exactly one of m_Value and m_Response; the other stays null.
		m_Value = value;
	}
    
    /**
     * Creates from a soap response
     * @param response
     */
    public CoreResult( Response response ) {
        m_Response = response;
    }
    
    /**
     * Returns whether this result has a value
     * @return
     */
    public boolean hasValue() {
        // False when the result was created from a null argument.
        if ( m_Value != null || m_Response != null ) {
            // With a response, a null return value counts as no value.
            if ( m_Value == null && m_Response.getReturnValue().getValue() == null ) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns whether this result has a soap response
     * @return
     */
    public boolean hasResponse() {
        if ( m_Response != null ) {
            return true;
        }
        return false;
    }

    /**
     * Returns the soap response or <code>null</code>
     * @return
     */
    public Response getResponse() {
        return m_Response;
    }

    /**
     * Returns the result as an element
     * @return
     */
    public Element getValue() {
        // The element takes precedence. A response's return value must be an Element, or this cast
        // throws ClassCastException.
        return m_Value != null ? m_Value : (m_Response != null ? (Element)m_Response.getReturnValue().getValue() : null);
    }

    
    private Element  m_Value       = null;
    private Response m_Response    = null;
    
}
