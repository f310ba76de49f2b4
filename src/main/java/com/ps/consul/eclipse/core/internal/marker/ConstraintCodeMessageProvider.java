/*
 * Builds the message arguments for constraint_failed problems. It takes the base class's arguments
 * and appends the quoted text of the failed constraint, found through the related element's
 * constraint set.
 */
package com.ps.consul.eclipse.core.internal.marker;

import com.ps.consul.eclipse.core.marker.ICoreProblem;
import com.ps.consul.eclipse.core.marker.MarkMessageValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConstraintCodeMessageProvider extends CodeMessageProvider {

    /**
     * Returned as is by getSupportedErrorCodes and holds only constraint_failed.
     */
    private static List<String> CODES = new ArrayList<String>();
    
    static {
        CODES.add("constraint_failed"); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getSupportedErrorCodes()
	 */
    public List<String> getSupportedErrorCodes() {
        return CODES;
    }

    /* (non-Javadoc)
     * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getArguments(com.ps.consul.eclipse.core.marker.ICoreProblem)
     */
    protected String[] getArguments(ICoreProblem problem) {
		List<String> arguments = new ArrayList<String>();
		// The base list always has three entries (predicate, then attribute and element or sources
		// and targets), so the constraint text becomes format argument 3.
		arguments.addAll(Arrays.asList(super.getArguments(problem)));
    	String text = NAME_BRACKET(getExpression(problem));
		arguments.add(text);
		return arguments.toArray(new String[arguments.size()]);
    }

	/**
	 * Gets the text of the failed constraint, cut to 30 characters
	 * @param problem the problem
	 * @return the constraint text or an empty string if the constraint cannot be found
	 */
	private String getExpression(ICoreProblem problem) {
		StringBuffer res = new StringBuffer();
		IPVElement element = problem.getRelatedElement();
		// The lookup runs constraintid info, then the element's constraint set ID, the set in its
		// model, then the restriction; if any step finds nothing, the result stays empty and the
		// quoted argument is ''.
		String info = problem.getInfo("constraintid");
		if (element != null && info != null) {
			ID constraintid = new ID(info);
			ID constraintsetid = element.getConstraintID();
			if (constraintsetid != null) {
				IPVRestSet constraintset = element.getModelContainer().getConstraintSetWithID(constraintsetid);
				if (constraintset != null) {
					IPVRestriction constraint = constraintset.getRestrictionWithID(constraintid);
					if (constraint != null) {
						res.append(MarkMessageValueProvider.getInstance().getValue(constraint));
					}
				}
			}
		}
		// Example: a 45-character text becomes its first 30 characters plus "...", 33 in all;
		// texts of 30 characters or fewer are kept whole.
		return res.length() > 30 ? res.substring(0, 30) + "..." : res.toString();
	}

}
