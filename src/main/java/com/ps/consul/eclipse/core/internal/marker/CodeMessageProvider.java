package com.ps.consul.eclipse.core.internal.marker;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.marker.ICoreProblem;
import com.ps.consul.eclipse.core.marker.MarkMessageValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.xml.ID;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The code message provider for a related code
 */
public abstract class CodeMessageProvider extends ValueProvider {

    /**
     * Maps a problem code to its MessageFormat pattern. It is filled once, when the class loads.
     * Every code a subclass lists in getSupportedErrorCodes needs an entry here, because
     * getValue(Object) formats whatever pattern this lookup returns. Patterns use {0} for the
     * predicate text and {1} and {2} for the texts built in getArguments.
     */
    protected static Map<String, String> CODETEXTMAPPING = new HashMap<String, String>();
	
    static {
        CODETEXTMAPPING.put("ps:conflicts", Messages.CodeMessageProvider_0); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:conflictsAny", Messages.CodeMessageProvider_1); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:discourages", Messages.CodeMessageProvider_2); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:influences", Messages.CodeMessageProvider_3); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:recommends", Messages.CodeMessageProvider_4); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:recommendsAll", Messages.CodeMessageProvider_5); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:requires", Messages.CodeMessageProvider_6); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:requiresAll", Messages.CodeMessageProvider_7); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:conditionalRequires", Messages.CodeMessageProvider_8); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:requiredFor", Messages.CodeMessageProvider_9); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:recommendedFor", Messages.CodeMessageProvider_10); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:requiredForAll", Messages.CodeMessageProvider_51); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:recommendedForAll", Messages.CodeMessageProvider_52); //$NON-NLS-1$
        CODETEXTMAPPING.put("psc_excluded_features", Messages.CodeMessageProvider_11); //$NON-NLS-1$
        CODETEXTMAPPING.put("open alternatives", Messages.CodeMessageProvider_12); //$NON-NLS-1$
        CODETEXTMAPPING.put("open or alternatives", Messages.CodeMessageProvider_13); //$NON-NLS-1$
        CODETEXTMAPPING.put("restrictions_failed", Messages.CodeMessageProvider_14); //$NON-NLS-1$
        CODETEXTMAPPING.put("constraint_failed", Messages.CodeMessageProvider_15); //$NON-NLS-1$
        CODETEXTMAPPING.put("constraint_conv", Messages.CodeMessageProvider_16); //$NON-NLS-1$
        CODETEXTMAPPING.put("restriction_conv", Messages.CodeMessageProvider_17); //$NON-NLS-1$
        CODETEXTMAPPING.put("range error", Messages.CodeMessageProvider_18); //$NON-NLS-1$
        CODETEXTMAPPING.put("map excluded feature", Messages.CodeMessageProvider_19); //$NON-NLS-1$
        CODETEXTMAPPING.put("incompatible", Messages.CodeMessageProvider_20); //$NON-NLS-1$
        CODETEXTMAPPING.put("filenotfound", Messages.CodeMessageProvider_21); //$NON-NLS-1$
        CODETEXTMAPPING.put("novalue", Messages.CodeMessageProvider_22); //$NON-NLS-1$
        CODETEXTMAPPING.put("default_value", Messages.CodeMessageProvider_23); //$NON-NLS-1$
        CODETEXTMAPPING.put("value_out_of_range", Messages.CodeMessageProvider_24); //$NON-NLS-1$
        CODETEXTMAPPING.put("not_a_valid_number", Messages.CodeMessageProvider_25); //$NON-NLS-1$
        CODETEXTMAPPING.put("featureconflict", Messages.CodeMessageProvider_26); //$NON-NLS-1$
        CODETEXTMAPPING.put("componentconflict", Messages.CodeMessageProvider_27); //$NON-NLS-1$
        CODETEXTMAPPING.put("nocomponent", Messages.CodeMessageProvider_28); //$NON-NLS-1$
        CODETEXTMAPPING.put("undefclassalias", Messages.CodeMessageProvider_29); //$NON-NLS-1$
        CODETEXTMAPPING.put("nofeature", Messages.CodeMessageProvider_30); //$NON-NLS-1$
        CODETEXTMAPPING.put("no_exclusive_provider", Messages.CodeMessageProvider_31); //$NON-NLS-1$
        CODETEXTMAPPING.put("multiple_exclusive_provider", Messages.CodeMessageProvider_32); //$NON-NLS-1$
        CODETEXTMAPPING.put("multiple_expansion_provider", Messages.CodeMessageProvider_33); //$NON-NLS-1$
        CODETEXTMAPPING.put("deprecated_fname", Messages.CodeMessageProvider_34); //$NON-NLS-1$
        CODETEXTMAPPING.put("user", Messages.CodeMessageProvider_35); //$NON-NLS-1$
        CODETEXTMAPPING.put("prolog_messages", Messages.CodeMessageProvider_36); //$NON-NLS-1$
        CODETEXTMAPPING.put("incompatible_value", Messages.CodeMessageProvider_37); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:provides", Messages.CodeMessageProvider_38); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:supports", Messages.CodeMessageProvider_39); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:requestsProvider", Messages.CodeMessageProvider_40); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:exclusiveProvider", Messages.CodeMessageProvider_41); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:expansionProvider", Messages.CodeMessageProvider_42); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:defaultProvider", Messages.CodeMessageProvider_43); //$NON-NLS-1$
        CODETEXTMAPPING.put("ps:sharedProvider", Messages.CodeMessageProvider_44); //$NON-NLS-1$
        CODETEXTMAPPING.put("missing_inherited_vdm", Messages.CodeMessageProvider_45); //$NON-NLS-1$
        CODETEXTMAPPING.put("inheritance_cycle", Messages.CodeMessageProvider_46); //$NON-NLS-1$
        CODETEXTMAPPING.put("no_inheritance", Messages.CodeMessageProvider_47); //$NON-NLS-1$
        CODETEXTMAPPING.put("no_multiple_inheritance", Messages.CodeMessageProvider_48); //$NON-NLS-1$
        CODETEXTMAPPING.put("selection_conflict", Messages.CodeMessageProvider_49); //$NON-NLS-1$
        CODETEXTMAPPING.put("attribute_conflict", Messages.CodeMessageProvider_50); //$NON-NLS-1$
    }

    /**
     * Marks a resolved display name, e.g. Foo becomes 'Foo'. MessageFormat does not parse quotes
     * inside arguments, so these quotes appear literally in the message.
     */
    protected static String NAME_BRACKET(String name) {
        return new StringBuffer("'").append(name).append("'").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Marks a raw ID that could not be turned into a display name, e.g. a.b becomes <a.b>.
     */
    protected static String ID_BRACKET(String id) {
    	return new StringBuffer("<").append(id).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.ValueProvider#getAttributeDescriptor()
	 */
    public String getAttributeDescriptor() {
		return "Code Message Provider"; //$NON-NLS-1$
	}

    /**
     * Gets the related supported error codes
     * @return the codes
     */
    public abstract List<String> getSupportedErrorCodes();

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.ValueProvider#getValue(java.lang.Object)
     */
    public String getValue(Object el) {
        // Objects that are not problems keep the inherited value; only problems are formatted from
        // a code pattern.
        String res = super.getValue(el);
        if (el instanceof ICoreProblem) {
            ICoreProblem problem = (ICoreProblem)el;
            String code = getValue(problem);
            Object[] arguments = getArguments(problem);
            res = MessageFormat.format(code, arguments);
        }
        return res;
    }

    /**
     * Gets the value of the related error code
     * @param problem the problem object
     * @return the value text
     */
    private String getValue(ICoreProblem problem) {
        return CODETEXTMAPPING.get(problem.getCode());
    }

    /**
     * Gets the array of arguments for the related error message. 
     * @param problem the problem marker
     * @return the arguments of the marker related message in the code view 
     */
    protected String[] getArguments(ICoreProblem problem) {
    	// Index 0 is always the predicate text. Indexes 1 and 2 hold either attribute and element
    	// texts or sources and targets texts, and subclasses may append more after index 2.
    	List<String> arguments = new ArrayList<String>();
    	
    	String predicateText = getPredicateText(problem);
    	arguments.add(predicateText);
    	
    	// The presence of value IDs alone decides which pair of texts fills indexes 1 and 2.
    	if (isProblemOfValues(problem)) {
        	String attributeText = getAttributeText(problem);
        	String elementText = getElementText(problem);
        	arguments.addAll(Arrays.asList(getArgumentsOfValueProblem(attributeText, elementText)));
    	} else {
        	String sourcesText = getSourcesList(problem);
        	String targetsText = getTargetsList(problem);
        	arguments.addAll(Arrays.asList(getArgumentsOfElementProblem(sourcesText, targetsText)));
    	}
        return arguments.toArray(new String[arguments.size()]);
    }

    /**
     * Gets the array of string arguments for the related attribute value problem marker
     * @param attributeText the related attribute text
     * @param elementText the element text
     * @return the array of the arguments
     */
    private String[] getArgumentsOfValueProblem(String attributeText, String elementText) {
    	String[] arguments = new String[2];
    	arguments[0] 	= attributeText;
    	arguments[1] 	= elementText;
    	return arguments;
    }
    
    /**
     * Gets the array of string arguments for the related element problem marker
     * @param sourcesText the sources text value converter to argument
     * @param targetsText the targets text value converter to argument
     * @return the array of the arguments
     */
    private String[] getArgumentsOfElementProblem(
    		String sourcesText, String targetsText) {
    	// With no targets, the sources text moves into the last slot and the first slot stays
    	// empty. For example, sources 'A' with no targets gives ["", "'A'"], while sources 'A'
    	// with targets 'B' gives ["'A'", "'B'"].
    	String[] arguments = new String[2];
    	arguments[0] 	= "";  //$NON-NLS-1$
    	if (targetsText.length() == 0) {
    		arguments[1] = sourcesText;
    	} else {
    		arguments[1] = targetsText;
    		arguments[0] = sourcesText;
    	}
    	return arguments;
    }

    /**
     * Checks whether the problem is a problem of values
     * @param problem the problem marker
     * @return <code>true</code> if the problem is a problem of values
     *   else it returns <code>false</code>.
     */
    private boolean isProblemOfValues(ICoreProblem problem) {
    	if(problem.getValueIDs().isEmpty()) 
    		return false;
    	else
    		return true;    	
	}

	/**
     * Gets the predicate text for a related error code. 
     * @param problem the problem marker
     * @return the predicate text
     */
    private String getPredicateText(ICoreProblem problem) {
    	// The predicate text is non-empty only when the problem has no related element.
    	String predicateText = problem.getRelatedElement() == null ? Messages.CodeMessageProvider_58 : ""; //$NON-NLS-1$
        return predicateText;
    }
    
    /**
     * Gets the source list for a related problem marker to be displayed in the error message view
     * @param problem the problem
     * @return the source list
     */
    private String getSourcesList(ICoreProblem problem) {
    	List<String> sources = problem.getSourceTargets();
        String res = getNamesList(problem.getProblemModel(), problem.getRelatedElement(), sources);
        return res;
    }
    
    /**
     * Gets the target list for a related problem marker to be displayed in the error message view
     * @param problem the problem
     * @return the target list
     */
    private String getTargetsList(ICoreProblem problem) {
    	List<String> targets = problem.getTargetTargets();
        String res = getNamesList(problem.getProblemModel(), problem.getRelatedElement(), targets);
    	return res;
    }

    /**
     * Gets the names list of the related targets for a comma separated list to be displayed in the error message marker
     * @param model the problem model
     * @param relatedElement the related element or <code>null</code> if there is no related element
     * @param targets the list of the related targets
     * @return the names of the related targets in a comma separated list
     */
    private String getNamesList(IPVModel model, IPVElement relatedElement, List<String> targets) {
        StringBuffer res = new StringBuffer();
        // The related element's own model is searched first, so targets inside that model resolve
        // even if the manager cannot resolve them.
        IPVModel relatedModel = relatedElement != null ? relatedElement.getModelContainer() : null;
    	// With no model or no targets the list is empty, which the element layout treats as "no
    	// targets".
    	if(model == null || targets.isEmpty()) {
        	return res.toString();
        }
        // Falls back to the plugin-wide model manager when the model has none.
        IModelManager modelManager = model.getManager() != null ? model.getManager() : ConsulCorePlugin.getDefault().getModelManager();
        String appender = ""; //$NON-NLS-1$
        for(Iterator<String> iter = targets.iterator(); iter.hasNext(); ) {
        	String target = iter.next();
        	String modelPart = TargetResolver.getModelPart(target);
        	IPVElement element = null;
        	if (relatedModel != null && relatedModel.getID().toString().equals(modelPart))
        		element = relatedModel.getElementWithID(new ID(TargetResolver.getElementPart(target)));
        	// Resolution through the manager runs only when the related model did not match the
        	// target's model part or did not contain the element.
        	if (element == null)
        		element = TargetResolver.resolve(modelManager, model, target);
            if(element != null) {
            	res.append(appender);
            	res.append(NAME_BRACKET(MarkMessageValueProvider.getInstance().getValue(element)));
            } else {
            	res.append(appender);
            	res.append(ID_BRACKET(target));
            }
            // The separator is set after the first entry, giving "'A', <b>, 'C'" with no leading
            // comma.
            appender = ", "; //$NON-NLS-1$
        }
    	return res.toString();
    }
    
    /**
     * Gets the attribute text to be displayed in the error message for the related error code
     * @param problem the problem
     * @return the related attribute text
     */
    private String getAttributeText(ICoreProblem problem) {
    	IPVElement element = problem.getRelatedElement();
    	ID attributeID = problem.getAttributeID(); 
    	// The default is the bracketed attribute ID. A null ID gives "<>".
    	String res = ID_BRACKET(attributeID == null ? "" : attributeID.toString()); //$NON-NLS-1$
        IPVProperty property = getAttribute(element, attributeID);
        if(property != null) {
        	String value = MarkMessageValueProvider.getInstance().getValue(property);
        	// An empty display value keeps the bracketed ID rather than showing ''.
        	if(value != null && !"".equals(value)) //$NON-NLS-1$
        		res = NAME_BRACKET(value);
        }
    	return res;
    }

	/**
	 * Gets the related attribute with the given ID context of the element
	 * @param element the element
	 * @param attributeID the attribute ID
	 * @return the related attribute or <code>null</code> if there is not any available attribute context of the element
	 */
	private IPVProperty getAttribute(IPVElement element, ID attributeID) {
		// Searches the element first, then its ancestors in turn. The search stops with null at a
		// null element or at an element that has no model container.
		IPVProperty property = null;
        if(element != null) {
        	if(element.hasPropertyWithID(attributeID)) { 
        		property = element.getPropertyWithID(attributeID);
        	} else {
        		ID parentID = element.getParentID();
        		if(element.getModelContainer() != null) { 
        			IPVElement parent = element.getModelContainer().getElementWithID(parentID);
        			property = getAttribute(parent, attributeID);
        		}
        	}
        }
		return property;
	}

	/**
	 * Gets the related element text
	 * @param problem the problem
	 * @return the related element text depending on available element help available value
	 */
	private String getElementText(ICoreProblem problem) {
		StringBuffer res = new StringBuffer();
		IPVElement element = problem.getRelatedElement();
		String value = null;
		if(element != null)
			value = MarkMessageValueProvider.getInstance().getValue(element);
		// An empty display value counts as none, so the text falls back to the element ID.
		if(value != null && !"".equals(value)) { //$NON-NLS-1$
			res.append(NAME_BRACKET(value));
		} else
			value = null;
		if(value == null) {
			ID elementID = problem.getElementID(); 
			// With neither a display value nor an element ID, the element text is empty.
			res.append(elementID == null ? "" : ID_BRACKET(elementID.toString())); //$NON-NLS-1$
		}
		return res.toString();
	}
}
