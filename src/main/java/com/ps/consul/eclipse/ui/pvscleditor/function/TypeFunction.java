/*
 * Implements pv:Type, which returns as a ps:string the type name of the current object. Models,
 * elements, attributes and relations are resolved to their model objects and report those objects'
 * types; any other value keeps the type the value itself carries.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLEvaluationContext;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLException;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLValue;

import java.util.List;

public class TypeFunction extends PVSCLFunctionBase {

    public TypeFunction() {
        super("pv:Type");
    }

    @Override
    public PVSCLValue process(PVSCLEvaluationContext context, List<PVSCLValue> args) throws PVSCLException {
        validateForCurrentObject(context);
        validateArguments(context, args, 0);

        PVSCLValue object = context.getCurrentObject();

        // Fallback for values of none of the four kinds checked below, and the value kept when a
        // lookup fails.
        String type = object.getType();

        if (object.isModel()) {
            IPVModel model = getModel(context, object);
            if (model != null) {
                type = model.getType();
            } else {
                makeResolveError(object);
            }
        } else if (object.isElement()) {
            IPVElement elem = getElement(context, object);
            if (elem != null) {
                type = elem.getType();
            } else {
                makeResolveError(object);
            }
        } else if (object.isAttribute()) {
            IPVProperty prop = getProperty(context, object);
            if (prop != null) {
                type = prop.getType();
                // Attribute types get a container suffix: a ps:integer property in a ps:list
                // becomes ps:integer[], in a ps:set ps:integer{}; other containers add nothing.
                if ("ps:list".equals(prop.getContainer())) {
                    type += "[]";
                } else if ("ps:set".equals(prop.getContainer())) {
                    type += "{}";
                }
            } else {
                makeResolveError(object);
            }
        } else if (object.isRelation()) {
            // Relations carry their relation object directly, so no lookup through the context is
            // needed.
            IPVRelation rel = object.getRelation();
            if (rel != null) {
                type = rel.getType();
            } else {
                makeResolveError(object);
            }
        }
        return new PVSCLValue(type, "ps:string", "ps:string");
    }

}
