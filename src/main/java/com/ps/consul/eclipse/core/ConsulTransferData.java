/*
 * Writes model objects and the restriction sets they refer to into a clipboard XML document, and
 * reads such documents back. addObject stores each object and lets a visitor gather the related
 * rest sets into m_RestSets. toXML writes each identifiable object inside a pvobject element and
 * each rest set inside a pvrestset element, all within a pvclipboard root. Single restrictions and
 * relations are written wrapped in a copy of their parent container that holds only them. fromXML
 * parses the same layout and unwraps such containers again.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.PulledReader;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConsulTransferData {
	
	private static final String CLIPBOARDTAGNAME = "pvclipboard"; //$NON-NLS-1$
	/**
	 * canHandle compares incoming bytes with this exact string, trailing newline included, so it
	 * must match what toXML writes.
	 */
	private static final String OPENTAG = "<" + CLIPBOARDTAGNAME + " xmlns:cm=\"http://www.pure-systems.com/consul/model\" version=\"1.0\">\n"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String CLOSETAG = "</" + CLIPBOARDTAGNAME + ">\n"; //$NON-NLS-1$ //$NON-NLS-2$
	
	private static final String OBJECT = "pvobject"; //$NON-NLS-1$
	private static final String OPENOBJECT = "<" + OBJECT + ">\n"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String CLOSEOBJECT = "</" + OBJECT + ">\n"; //$NON-NLS-1$ //$NON-NLS-2$
	
	private static final String RESTSET = "pvrestset"; //$NON-NLS-1$
	private static final String OPENRESTSET = "<" + RESTSET + ">\n"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String CLOSERESTSET = "</" + RESTSET + ">\n"; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Objects in insertion order; objects that are not IPVIdentifiable are kept but skipped by
	 * toXML.
	 */
	private List< Object > m_Objects = new ArrayList< Object >();
	/**
	 * Rest sets keyed by ID; a second set with the same ID replaces the first.
	 */
	private Map< ID, IPVRestSet > m_RestSets = new HashMap< ID, IPVRestSet >();
	
	public ConsulTransferData() {
	}
	
	public ConsulTransferData( Object[] elements ) {
		for ( Object object : elements ) {
			addObject ( object );
		}
	}
	
	public ConsulTransferData( Object element ) {
		addObject ( element );
	}
	
	public void addObject( Object obj ) {
		// The visitor shares m_RestSets; only IPVRestrictable objects are visited.
		ConsulTransferDataRestSetVisitor vis = new ConsulTransferDataRestSetVisitor( m_RestSets );
		m_Objects.add( obj );
		if ( obj instanceof IPVRestrictable ) {
			vis.accept( (IPVRestrictable) obj );	
		}
	}
	
	public byte[] toXML() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write( OPENTAG.getBytes() );
			for ( Object object : m_Objects ) {
				if ( object instanceof IPVIdentifiable ) {
					out.write( OPENOBJECT.getBytes() );
					// The conversion applies to the written copy only; m_Objects keeps the
					// original object.
					object = convertContainerObjects( object );
					((IPVIdentifiable) object).toXMLStream( out, "UTF-8" ); //$NON-NLS-1$
					out.write( CLOSEOBJECT.getBytes() );
				}
			}
			for ( IPVRestSet rs : m_RestSets.values() ) {
				out.write( OPENRESTSET.getBytes() );
				rs.toXMLStream( out, "UTF-8" ); //$NON-NLS-1$
				out.write( CLOSERESTSET.getBytes() );
			}
			out.write( CLOSETAG.getBytes() );
			// On an IOException the error is logged and whatever bytes were written so far are
			// returned.
			out.close();
		} catch ( IOException e ) {
			Logger.log( e );
		}
		return out.toByteArray();
	}

	/*
	 * replaces the restrictions and relations inside container classes
	 * with containers containing only the the one restriction or relation
	 */
	private Object convertContainerObjects( Object object ) {
		// For example, a restriction whose set holds three restrictions is written as a copied set
		// that was cleared and then given just a copy of that restriction.
		if ( object instanceof IPVRestriction ) {
			Restriction r = new Restriction ( (IPVRestriction) object );
			// if a restriction is "shared" then the "ps:shared" property is removed from the copy.
			if ( ModelOperation.isSharedRestriction( r ) ) {
			    IPVProperty p = r.getPropertyWithName( "ps:shared" ); //$NON-NLS-1$
			    r.remProperty( p );
			}
			// The copied parent container is cleared so that it carries only the single copied
			// element.
			RestSet rs2 = new RestSet ( ( (IPVRestSet)((IPVRestriction)object).getParentContainer() ) );
			rs2.getRestrictionList().clear();
			rs2.addRestriction( r );
			object = rs2;
		} else if ( object instanceof IPVRelation ) {
			Relations rels2 = new Relations ( (IPVRelations) ((IPVRelation)object).getParentContainer() );
			rels2.getRelationList().clear();
			rels2.addRelation( new Relation( (IPVRelation) object ) );
			object = rels2;
		}		
		return object;
	}

	public void fromXML( byte[] data ) {
		try {
			XmlPullParser parser = setupParser( data );
			int event = parser.nextTag();
			// A document whose root is not pvclipboard is ignored, leaving the collections
			// unchanged.
			if ( event != XmlPullParser.START_TAG || !parser.getName().equals( CLIPBOARDTAGNAME ) ) return; 
			event = parser.nextTag();
			while ( event != XmlPullParser.END_DOCUMENT ) {
				if ( event == XmlPullParser.START_TAG ) {
					String name = parser.getName();
					PulledReader reader = new PulledReader ( parser,null );
					IPVIdentifiable item = reader.read();
					if ( item != null ) {
    					// The tag name decides the target: pvobject items go to m_Objects,
    					// pvrestset items into m_RestSets by ID, and other tags are dropped.
    					if ( OBJECT.equals(name) ) {
    						m_Objects.add( removeContainerObjects( item ) );						
    					} else if ( RESTSET.equals( name ) ) {
    						m_RestSets.put( item.getID(), (IPVRestSet) item );
    					}
					}
				}
				event = parser.next();
			}
		} catch ( XmlPullParserException e ) {
			Logger.log( e );
		} catch ( IOException e ) {
			Logger.log( e );
		} catch ( CoreException e ) {
			Logger.log( e );
		}
	}

	/**
	 * @param data
	 * @return
	 * @throws XmlPullParserException
	 */
	private XmlPullParser setupParser( byte[] data )
			throws XmlPullParserException {
		ByteArrayInputStream in = new ByteArrayInputStream ( data );
		XmlPullParserFactory pFactory = XmlPullParserFactory.newInstance();
		// Namespace awareness is turned on because the root declares the cm namespace prefix.
		pFactory.setNamespaceAware(true);
		XmlPullParser parser = pFactory.newPullParser();
		parser.setInput(in, "UTF-8" ); //$NON-NLS-1$
		return parser;
	}

	/**
	 * replaces container classes read from the clipboard
	 * with the first restriction or relation they contain
	 * 
	 * @param item the identifiable read
	 * @return the contained restriction or relation
	 */
	private IPVIdentifiable removeContainerObjects( IPVIdentifiable item ) {
		// Reverses convertContainerObjects: a set holding one restriction yields that restriction,
		// and other items pass through unchanged.
		if ( item instanceof IPVRestSet ) {
			item = ((IPVRestSet)item).getFirstRestriction();
		} else if ( item instanceof IPVRelations ) {
			item = ((IPVRelations)item ).getFirstRelation();
		}
		return item;
	}

	public Object[] getObjects() {
		return m_Objects.toArray();
	}
	
	public Map< ID, IPVRestSet > getRestSets() {
		// Returns the live map, not a copy.
		return m_RestSets;
	}
	
	public static boolean canHandle( byte[] data ) {
		// Compares at most OPENTAG.length() characters. Shorter input, including an empty array,
		// produces a shorter string and so gives false.
		String s = new String( data, 0, Math.min( OPENTAG.length(), data.length ) );
		return s.equals( OPENTAG );
	}
}
