/*
 * Collects the problems found while evaluating a variant model and builds them as CoreProblem
 * objects. Both generic and relation problems come from createProblem, whose subclass looks models
 * and elements up in the InputStore, the source element's model and the variant model before using
 * the default lookup. Each problem is stamped with klass "evaluate", type "model", the variant
 * model's ID and a source target. m_Vdm must be set before problems are added, since its ID is
 * read for each one.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.internal.marker.CoreProblem;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EvalProblemLog {
  private IPVVariantModel m_Vdm = null;
  private InputStore m_InputStore = null;
  private boolean m_HasErrors = false;
  private List<IProblem> 	m_Probs	= new ArrayList<>();

  public EvalProblemLog(IPVVariantModel vdm, InputStore in) {
    m_InputStore = in;
    m_Vdm = vdm;
  }

  public void setVdm(IPVVariantModel im) {
    m_Vdm = im;
  }
  
  public void add(IProblem ep) {
    m_Probs.add(ep);
    // Sticky: once a problem with severity exactly "error" is added, hasErrors stays true.
    m_HasErrors |= ep.getSeverity().equals("error");
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<IProblem> getProbelms()
  {
	  return m_Probs;
  }
  
  
  public boolean hasProblems() {
    if (m_Probs.size() > 0) return true;
    return false;
  }

  public boolean hasErrors() {
    return m_HasErrors;
  }

  
  protected CoreProblem createProblem(final IPVElement elem)
  {
	final IPVModel	srcmodel	= elem.getModelContainer();
	
	CoreProblem cp = new CoreProblem("com.ps.consul.core.problem") {
		
		@Override
		protected IPVModel getModel(ID mid)
		{
			// prefer the models known to this evaluation before the default lookup
			IPVModel	result	= m_InputStore.getModel(mid.toString());
			// Fallback order: source model, then variant model, then the inherited lookup.
			if ( result == null )
			{
				if ( mid.equals(srcmodel.getID()))
					result	= srcmodel;
				else if ( mid.equals(m_Vdm.getID()) )
					result	= m_Vdm;
			}
			
			return (result != null) ? result : super.getModel(mid);
		}
		
		@Override
		protected IPVElement getElement(IPVModel model, List<String> targets) {
			for( String	eid : targets )
			{
				String	elempart	= TargetResolver.getElementPart(eid);
				String	modelpart	= TargetResolver.getModelPart(eid);
				
				// Matches the given element on the element part alone, whatever the model part
				// says.
				if ( elem.getID().toString().equals(elempart) )
					return elem;
				
 				// Otherwise the source model is searched, but only when the target's model part
 				// names it.
 				if ( srcmodel.getID().toString().equals(modelpart) )
				{
					ID	id	= new ID(elempart);
					if ( srcmodel.hasElementWithID(id) )
						return srcmodel.getElementWithID(id);
				}
				
			}
			
			return super.getElement(model, targets);
		}
		
	};
	
	return cp;
  }
  
  public CoreProblem addGenericError( IPVIdentifiable source, String code, String severity )
  {
	  // The element is found by climbing parent containers from source to the first IPVElement.
	  return addGenericError(getElement(source), source, code, severity);
  }
  
  public CoreProblem addGenericError(IPVElement	elem, IPVIdentifiable source, String code, String severity)
  {
    IPVModel srcmodel = elem.getModelContainer();
    
    CoreProblem	cp	= createProblem(elem); 
    
    cp.setKlass("evaluate");
    cp.setType("model");
    cp.setCode(code);
    cp.setSeverity(severity);
	cp.updateInitialProblemModelID(m_Vdm.getID());
	cp.addSourceTarget(TargetResolver.createTarget(srcmodel.getID(), elem.getID()));
	// Property sources also record their own ID among the value IDs.
	if ( source instanceof IPVProperty )
		cp.getValueIDs().add(source.getID());
	cp.updateRelatedItems();
    
	add(cp);
    
    return cp;
  }
  
  public CoreProblem	addGenericProblem( IPVIdentifiable	source, String code )
  {
	  return addGenericError(source, code, "error");
  }

  
  private IPVElement getElement(IPVIdentifiable source) {
	IPVIdentifiable	e	= source;
	while (e != null && ! (e instanceof IPVElement))
		e	= e.getParentContainer();
	return (IPVElement)e;
}

public CoreProblem addRelationProblem(IPVElement source, IPVRelation targets, Collection<ID> related, String code, String severity) {
    return addRelationProblem(source, targets.getTargetList(), related, code, severity);
  }

  public CoreProblem addRelationProblem(IPVElement source, List<IPVTarget> targets, Collection<ID> related, String code, String severity) {
    IPVModel srcmodel = source.getModelContainer();
 
    CoreProblem	cp	= createProblem(source); 
    
    cp.setKlass("evaluate");
    cp.setType("model");
    cp.setCode(code);
    cp.setSeverity(severity);
    cp.updateInitialProblemModelID(m_Vdm.getID());
    cp.addSourceTarget(TargetResolver.createTarget(srcmodel.getID(), source.getID()));
    for( IPVTarget t : targets )
    	cp.addTargetTarget(t.getContent().replace(".",  srcmodel.getID().toString()));
    
    cp.updateRelatedItems();
    
    add(cp);
    
    return cp;
  }

  /**
   * Adds one error-style problem per message, storing the text under both "text" and "message";
   * the extra idkey entry is added only when both idkey and id are non-null.
   */
  public void addProblems(IPVIdentifiable item, List<VerifierResult.Problem> msgs, String idkey, ID id) {
    for (VerifierResult.Problem msg : msgs) {
      CoreProblem cp = addGenericError(item, msg.code, msg.severity);
      cp.getInfos().put("text", msg.message);
      cp.getInfos().put("message", msg.message);
      if (idkey != null && id != null)
        cp.getInfos().put(idkey, id.toString());
    }
  }
}
