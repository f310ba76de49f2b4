/*
 * Implements pv:SelectedChildren. Starting from the current element, it walks down the element
 * tree and collects, as a ps:element[] list, every descendant whose ID the context's reference
 * store holds, optionally keeping only those of one type. The walk runs through a TreeVisitor
 * whose callback both records matches and decides whether to continue below each visited element.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.TreeVisitor;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.ArrayList;
import java.util.List;

public class SelectedChildrenFunction extends PVSCLFunctionBase {

    /**
     * Used as both the type and the base type of the returned list.
     */
    private static String RESULT_TYPE = "ps:element[]";

    public SelectedChildrenFunction() {
        super("pv:SelectedChildren");
    }
    
    @Override
    public PVSCLValue process(final PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0, 1);

        // Optional first argument naming an element type; null means no type filter.
        final String type = args.size() == 1 ? getStringArgument(context, args, 0) : null;

        PVSCLValue object = context.getCurrentObject();

        if (!object.isElement()) {
            makeContextErrorElement();
        }

        final List<PVSCLValue> children = new ArrayList<PVSCLValue>();

        IPVElement elem = getElement(context, object);
        if (elem != null) {
            TreeVisitor vis = new TreeVisitor() {
                @Override
                protected int show(IPVElement element) {
                    boolean selected = context.getReferenceStore().hasElementWithID(element.getID().toString());
                    if (selected) {
                        // A selected element whose type does not match is left out of the result,
                        // yet the return below still walks into it, so its matching descendants
                        // are collected.
                        if (type == null || element.getType().equals(type)) {
                            children.add(new PVSCLValue(element));
                        }
                    }
                    // descend into selected elements only
                    return selected ? 0 : 1;
                }
            };

            // The visitor starts at each direct child, so the current element itself never enters
            // the result.
            for (IPVElement child : elem.getChildren()) {
                vis.accept(child);
            }
        } else {
            makeResolveError(object);
        }

        return new PVSCLValue(children, RESULT_TYPE, RESULT_TYPE);
    }
}
