/*
 * Builds a concrete model from a model and a variant result. createConcreteModel copies the model
 * with Copier, runs the inherited traversal over the copy through accept, and then adds inherited
 * properties to each remaining element. The show overloads are the per-node steps of that
 * traversal. They prune elements, properties, relations and targets that the result does not
 * contain, drop restriction and constraint IDs, and replace the values of each element property
 * with constants built from the result. m_Result is read throughout, and m_SHA1 is shared by all
 * constant IDs, so one instance holds the state of one generation.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.visitor.Copier;
import com.ps.object.Logger;
import com.ps.object.SHA1_Buffer;
import com.ps.xml.ID;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConcreteModelGenerator extends Visitor {

	/**
	 * Variant result that decides which elements, property values, relations and targets are kept.
	 */
	private IVariantResult m_Result = null;
	
	/**
	 * Hash buffer used to derive constant IDs; it stays null if the constructor could not create
	 * it.
	 */
	private SHA1_Buffer m_SHA1 = null;
	
	/**
	 * Maps a model type to its concrete type, e.g. ps:fm becomes ps:cfm and ps:ccfm becomes
	 * ps:ccm, while ps:vdm maps to itself.
	 */
	private static Map<String, String> m_TypeMap = new HashMap<String, String>();
	static {
		m_TypeMap.put("ps:fm", "ps:cfm");
		m_TypeMap.put("ps:ccfm", "ps:ccm");
		m_TypeMap.put("ps:vdm", "ps:vdm");
	}
	
	public ConcreteModelGenerator( IVariantResult result ) {
		m_Result = result;
		try {
			m_SHA1 = new SHA1_Buffer();
		}
		catch ( NoSuchAlgorithmException e ) {
			Logger.log( e );
		}
	}
	
	/**
	 * Create a concrete model depending on variant result.
	 * Returns null if the model root is not part of the result.
	 */
	public ConsulModel createConcreteModel( IPVModel model ) {

		ConsulModel cmodel = null;
		
		// A ps:vdm model is always converted; any other model only when its elements root is in
		// the result, otherwise null is returned.
		if ( model.getType().equals("ps:vdm") || m_Result.hasElement(model.getElementsRootID()) ) {
		
			Copier copier = new Copier();
			// All pruning below is applied to the copy returned by the Copier, not to the passed
			// model.
			copier.accept( model );
			cmodel = (ConsulModel)copier.getCopy();

			accept( cmodel );
			
			// Copy inherited properties
			for( IPVElement element : cmodel.getElementList() ) {
				Element elem = (Element)element;
				List<IPVProperty> plist = ModelLogic.getInheritedAttributes( element );
				for( IPVProperty prop : plist ) {
					elem.addProperty( elem.getFactory().newProperty(prop) );
				}
			}
			
		}
		
		return cmodel;
	}
	
	
	// ---------------------------------------------------------------------------
	// Stuff for traversal 
	// ---------------------------------------------------------------------------

	/**
	 * Conjugate model type
	 */
	protected int show( IPVModel consulmodel )
	{
		ConsulModel model = (ConsulModel)consulmodel;
		
		// Map model type
		model.setType(m_TypeMap.get(model.getType()));
		
		// Remove restrictions
		while( model.getFirstRestSet() != null ) {
			IPVRestSet rs = model.getFirstRestSet();
			model.remRestSet(rs);
		}
		
		// Remove unresolved Elements
		List<IPVElement> elements = new ArrayList<IPVElement>( model.getElementList() );
		for( IPVElement elem : elements ) {
			if ( !m_Result.hasElement(elem.getID()) ) {
				// Unresolved Element. Remove it.
				model.remElement(elem);
			}
		}
		
		return 0;
	}
	
	/**
	 * Remove constraints from Element recursive
	 */
	protected int show( IPVElement element )
	{
		Element elem = (Element)element;
		elem.unsetRestrictionID();
		elem.unsetConstraintID();
		
		// Remove unresolved Property recursive
		List<IPVProperty> props = new ArrayList<IPVProperty>( element.getPropertyList() );
		for( IPVProperty prop : props ) {
			// Keeps a property only if the result has a value for this element and property pair.
			if ( !m_Result.hasValueForProperty(elem.getID(), prop.getID()) ) {
				// Unresolved Property. Remove it.
				elem.remProperty(prop);
			}
		}
		
		return 0;
	}

	/**
	 * Clear property. Create values from result.
	 * Only working for Elements.
	 */
	protected int show( IPVProperty property )
	{
		// Counts repeats of each value so that equal values still get distinct constant IDs.
		Map<String, Integer> valcnt = new HashMap<String, Integer>();
		
		// Properties of containers other than elements are left unchanged.
		if ( property.getParentContainer() instanceof IPVElement ) {
			
			Property prop = (Property)property;

			prop.unsetRestrictionID();

			// Remove values
			while( prop.getFirstValue() != null ) {
				prop.remValue( prop.getFirstValue() );
			}
			
			// For result values x, x, y the counts become 0, 1, 0, so the hashed inputs (property
			// ID, value, count) differ for all three constants.
			for ( String value : m_Result.getValueListForProperty( prop.getParentContainer().getID(), prop.getID() ) ) {
				Integer cnt = valcnt.get(value);
				if ( cnt == null ) {
					cnt = Integer.valueOf(0);
				}
				else {
					cnt = Integer.valueOf(cnt.intValue() + 1);
				}
				valcnt.put( value, cnt );

				Constant c = prop.getFactory().newConstant();
				
				m_SHA1.add( prop.getID() );
				m_SHA1.add( value );
				m_SHA1.add( cnt.toString() );
				// The constant ID is the digest of property ID, value and count, finished with the
				// "i" argument.
				c.setID( new ID(m_SHA1.finish("i")) );
				
				c.setType( prop.getType() );
				c.setContent( value );
				prop.addConstant( c );
			}			
			
		}
		return 0;
	}
	
	/**
	 * Remove Relation with resolved restrictions
	 */
	protected int show( IPVRelations relations ) {
		Relations rels = (Relations)relations;
		
		List<IPVRelation> rlist = new ArrayList<IPVRelation>( rels.getRelationList() );
		for ( IPVRelation rel : rlist ) {
			// A relation carrying a restriction is dropped when that restriction succeeds, before
			// super.show handles the remaining relations.
			if ( rel.hasRestrictionID() && isRestrictionSucceeded(rel) ) {
				rels.remRelation( rel );
			}
		}
		
		return super.show( relations );
	}

	/**
	 * Returns true if any restriction of Relation is true.
	 */
	protected boolean isRestrictionSucceeded( IPVRelation rel ) {
		boolean result = false;
		
		// With no matching restriction set the result is false; otherwise the first restriction
		// whose result equals 1 ends the search with true.
		IPVRestSet rs = rel.getModelContainer().getRestrictionSetWithID(rel.getRestrictionID());
		if ( rs != null ) {
			for( Object o : rs.getRestrictionList() ) {
				IPVRestriction r = (IPVRestriction)o;
				if ( m_Result.getRestrictionResult(r.getID()) == 1 ) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Remove empty Relations
	 */
	public int accept( IPVRelations relations )
    {
		// The check for relations without targets runs after super.accept, so it sees the target
		// lists as that traversal left them.
		int result = super.accept( relations );
		
		Relations rels = (Relations)relations;

		List<IPVRelation> rlist = new ArrayList<IPVRelation>( rels.getRelationList() );
		for ( IPVRelation rel : rlist ) {
			if ( !rel.hasTargetList() ) {
				rels.remRelation( rel );
			}
		}
		
		return result;
    }

	/**
	 * Remove restriction. Remove target with unresolved element.
	 */
	protected int show( IPVRelation relation )
	{
		Relation rel = (Relation)relation;
		
		rel.unsetRestrictionID();
		
		List<IPVTarget> tlist = new ArrayList<IPVTarget>(rel.getTargetList());
		for( IPVTarget target : tlist ) {
			// Only the element part of the target content is checked against the result; targets
			// to elements outside it are removed.
			ID eid = new ID(TargetResolver.getElementPart(target.getContent()));
			if ( !m_Result.hasElement(eid) ) {
				// Unresolved element. Remove target.
				rel.remTarget(target);
			}
		}

		return 0;
	}

}
