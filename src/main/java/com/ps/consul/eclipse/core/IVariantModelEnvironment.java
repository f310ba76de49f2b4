/*
 * Declares what a variant-model environment exposes: lists of feature and family models, a variant
 * model, config spaces, an evaluation Environment, and lookups that relate one IPVElement to
 * another through links. Only the three methods marked @jsMethod carry that annotation beside the
 * type-level @jsClass.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.jsClass;
import com.ps.jsMethod;

import java.util.List;
import java.util.Map;

@jsClass
public interface IVariantModelEnvironment {

    /**
     * Gives the feature-PVModels-part of this environment.
     * @return the feature-PVModels
     */
    @jsMethod
    public abstract List<IPVModel> getFeatureModels();

    /**
     * Gives the family-PVModels-part of this environment.
     * @return the family-PVModels
     */
    @jsMethod
    public abstract List<IPVModel> getFamilyModels();

    public abstract boolean hasLinks();

    public abstract ConfigSpace getConfigSpace();

    /**
     * Lacks the abstract keyword its neighbours use, but in an interface both forms are equally
     * public and abstract.
     */
    public Map<IPVElement, IPVElement> determineAllLinks();

    public abstract Environment getEnvironment();

    @jsMethod
    public abstract IPVVariantModel getVariantModel();

    public abstract ConfigSpace getConfigSpaceForLink(IPVElement targetVariant);

    public abstract IPVElement getInstanceElement(IPVElement linkElement);

}
