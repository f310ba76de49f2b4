/*
 * Extends ModelOperation as the target that diff actions write into during a merge. Its adders
 * take interface types and cast them to the concrete data classes. They strip ps:children
 * relations from incoming elements, and element positions are resolved to this operation's own
 * instances by ID. Removals look items up in the original model and do nothing when the ID is
 * absent there. Property lookups go to the head once it has changed. Listeners added by performed
 * actions are told whether perform succeeded, and a static slot can hold one operation for shared
 * access.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class ModelMergeOperation extends ModelOperation {

   /**
    * Listeners are notified in insertion order, and adding the same listener twice keeps one
    * entry.
    */
   private Set<IModelOperationListener> m_Listeners   = new LinkedHashSet<IModelOperationListener>();

   /**
    * Stays null until setGlobalInstance is called.
    */
   private static ModelMergeOperation   m_GlobalOp    = null;
   
   public static ModelMergeOperation getGlobalInstance() {
      return m_GlobalOp;
   }
   
   public static void setGlobalInstance( ModelMergeOperation op ) {
      m_GlobalOp = op;
   }

   public ModelMergeOperation( IPVModel model ) {
      this( model, true );
   }

   public ModelMergeOperation( IPVModel model, boolean enableshared ) {
      super( model );
      // Shared rest sets are on by default; cloneSharedRestSets depends on this flag.
      setEnableSharedRestSets( enableshared );
      createUndoOperation();
   }

   public void addDesc( IPVDesc desc ) throws CoreException {
      super.addDescription( ( Desc )desc );
   }

   public void addElement( IPVElement element ) throws CoreException {
      // ps:children relations are removed from the passed object itself before it is added, so it
      // enters the model without child links.
      Element elem = ( Element )element;
      IPVRelations rels = elem.getRelationsWithKlass( "ps:children" );
      if ( rels != null ) {
         elem.remRelations( rels );
      }
      super.addElement( elem );
   }

   public void addElement( IPVElement element, IPVElement parent, String reltype, IPVElement prev ) throws CoreException {
      Element elem = ( Element )element;
      IPVRelations rels = elem.getRelationsWithKlass( "ps:children" );
      if ( rels != null ) {
         elem.remRelations( rels );
      }

      // Parent and previous sibling are swapped for the operation's instances with the same IDs,
      // so the relation joins objects owned by this operation rather than the caller's copies.
      parent = getElementInstance( parent.getID() );
      if ( prev != null ) {
         prev = getElementInstance( prev.getID() );
      }
      super.addElement( elem, parent, reltype, prev );
   }

   public void addProperty( IPVProperty prop ) throws CoreException {
      super.addProperty( ( Property )prop );
   }

   public void addProperty( IPVProperty prop, IPVProperty prev ) throws CoreException {
      super.addProperty( ( Property )prop, ( Property )prev );
   }

   public boolean hasPropertyWithID( ID value ) {
      // Once the head has changed, lookups go to the head; otherwise they go to the original
      // model.
      if ( isHeadChanged() ) {
         return getHead().hasPropertyWithID( value );
      }
      return getModel().hasPropertyWithID( value );
   }

   @Override
   public IPVElement getElementInstance( ID eid ) {
      return super.getElementInstance( eid );
   }

   @Override
   public IPVProperty getPropertyWithID( ID value ) {
      if ( isHeadChanged() ) {
         return getHead().getPropertyWithID( value );
      }
      return getModel().getPropertyWithID( value );
   }

   public void addRestSet( IPVRestSet rset ) throws CoreException {
      super.addRestSet( ( RestSet )rset );
   }

   public void remDesc( IPVDesc desc ) throws CoreException {
      // Removal is keyed by ID in the original model, and the model's own instance is removed
      // rather than the passed object. It does nothing if the ID is absent. The other rem methods
      // follow the same rule.
      if ( getModel().hasDescWithID( desc.getID() ) ) {
         desc = getModel().getDescWithID( desc.getID() );
         super.removeDescription( desc );
      }
   }

   public void remElement( IPVElement element ) throws CoreException {
      if ( getModel().hasElementWithID( element.getID() ) ) {
         element = getModel().getElementWithID( element.getID() );
         super.removeElement( element, false );
      }
   }

   public void remProperty( IPVProperty prop ) throws CoreException {
      if ( getModel().hasPropertyWithID( prop.getID() ) ) {
         prop = getModel().getPropertyWithID( prop.getID() );
         super.removeProperty( prop );
      }
   }

   public void remRestSet( IPVRestSet rset ) throws CoreException {
      if ( getModel().hasRestSetWithID( rset.getID() ) ) {
         rset = getModel().getRestSetWithID( rset.getID() );
         super.removeRestSet( rset );
      }
   }

   /**
    * Resolves all three elements to this operation's instances, detaches e from its current
    * parent, then links it both ways. The new parent gets a child relation of reltype placed after
    * prev, and e gets a parent relation to the new parent.
    */
   public void move( IPVElement e, IPVElement to, String reltype, IPVElement prev ) throws CoreException {
      e = getElementInstance( e.getID() );
      to = getElementInstance( to.getID() );
      if ( prev != null ) {
         prev = getElementInstance( prev.getID() );
      }

      super.removeFromParent( e );

      addChildRelation( changeElement( to ), reltype, ( Element )e, prev );
      addParentRelation( changeElement( e ), to );
   }

   @Override
   public List<IPVElement> getChildren( IPVElement element ) {
      element = getElementInstance( element.getID() );
      return super.getChildren( element );
   }

   @Override
   protected void performFinished( CoreException e ) {
      // A null exception counts as success.
      firePerformFinsihed( e == null );
   }

   public void addModelOperationListener( IModelOperationListener listener ) {
      m_Listeners.add( listener );
   }

   public void removeModelOperationListener( IModelOperationListener listener ) {
      m_Listeners.remove( listener );
   }

   public Collection<IModelOperationListener> getListeners() {
      // Returns the live set, not a copy.
      return m_Listeners;
   }

   public boolean hasModelOperationListener( IModelOperationListener listener ) {
      return m_Listeners.contains( listener );
   }

   /**
    * A listener that throws is logged and removed through the iterator, so the loop continues with
    * the remaining listeners and skips that listener in later calls on this operation.
    */
   protected void firePerformFinsihed( boolean success ) {
      Iterator<IModelOperationListener> it = m_Listeners.iterator();
      while ( it.hasNext() ) {
         try {
            it.next().performFinished( success );
         }
         catch ( Exception e ) {
            Logger.log( e );
            it.remove();
         }
      }
   }

   @Override
   protected void cloneSharedRestSets( Element res ) {
      // With shared rest sets enabled, the element keeps its shared rest sets; only when the flag
      // is off does the base cloning run.
      if ( !getEnableSharedRestSets() ) {
         super.cloneSharedRestSets( res );
      }
   }

   public IPVElement getSelectionOfReference( String ref ) throws CoreException {
      // Only models of type ps:vdm are supported; any other type raises an UNSUPPORTED_OPERATION
      // CoreException.
      if ( !getModel().getType().equals( "ps:vdm" ) ) {
         throw CoreManager.makeCoreException( ICoreErrorTypes.UNSUPPORTED_OPERATION, "getSelectionOfReference is only valid for VDMs" );
      }

      IPVElement e = ( ( VariantDescriptionModel )getModel() ).getSelectionOfReference( ref );
      if ( e == null ) {
         // Falls back to the elements added in this operation and takes the first variant element
         // with the given reference; the result is null if none matches.
         for ( IPVIdentifiable item : getAddedElements().values() ) {
            if ( ( item instanceof IPVVariantElement ) ) {
               IPVVariantElement ve = ( IPVVariantElement )item;
               if ( ve.getReference().equals( ref ) ) {
                  e = ve;
                  break;
               }
            }
         }
      }
      return e;
   }

}
