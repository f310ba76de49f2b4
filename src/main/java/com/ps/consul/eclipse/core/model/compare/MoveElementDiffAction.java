/*
 * Represents an element that sits under a different parent or position on the two sides. perform
 * moves the destination element to match the source. perform chooses the direction, calls doit
 * with the destination element first, then runs slave actions and registers itself as a listener.
 * doit resolves the target parent by the source's parent ID and copies the relation type and
 * range. The element is placed after the last earlier source sibling that is already a child of
 * that parent.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.pv.data.Relation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class MoveElementDiffAction extends BaseDiffAction implements IDiffAction {

   private IPVElement m_Left;
   private IPVElement m_Right;

   public MoveElementDiffAction( String desc, IPVElement left, IPVElement right ) {
      super( desc );
      m_Left = left;
      m_Right = right;
   }

   @Override
   public IPVIdentifiable getLeftObject() {
      return m_Left;
   }

   @Override
   public Object getLeftValue() {
      return m_Left;
   }

   @Override
   public IPVIdentifiable getRightObject() {
      return m_Right;
   }

   @Override
   public Object getRightValue() {
      return m_Right;
   }

   @Override
   public void perform( ModelMergeOperation op ) throws CoreException {
      if ( !isPerformed( op ) ) {
         // doit receives the element to move first and the element whose placement it should copy
         // second.
         if ( isLeftDirection( op, m_Left, m_Right ) ) {
            doit( op, m_Left, m_Right );
         } 
         else {
            doit( op, m_Right, m_Left );
         }
         performSlaveActions( op );
         op.addModelOperationListener( this );
      }
   }

   protected void doit( ModelMergeOperation op, IPVElement elem, IPVElement from ) throws CoreException {
      // The new parent is resolved in the operation by the source's parent ID, while the source's
      // parent is read from the source model. If either is missing, a MISSING_ELEMENT
      // CoreException is thrown.
      IPVElement elemparent = op.changeElement( from.getParentID() );
      IPVElement fromparent = from.getModelContainer().getElementWithID( from.getParentID() );

      if ( elemparent == null || fromparent == null ) {
         throw CoreManager.makeCoreException( IServerErrorTypes.MISSING_ELEMENT, "Parent Element missing" );
      }

      String range = null;
      // Used when the source has no single children relation for the element.
      String type = "ps:mandatory";

      IPVRelation rel = getChildrenRelation( fromparent, from );
      if ( rel != null ) {
         type = rel.getType();
         if ( rel.hasRange() ) {
            range = rel.getRange();
         }
      }

      IPVElement prev = findPrevForMove( op, elem, from, elemparent, fromparent );
      op.move( elem, elemparent, type, prev );

      // The range is applied after the move, on the new children relation. It is set only when
      // that relation is found uniquely and its range differs.
      if ( range != null ) {
         rel = getChildrenRelation( elemparent, elem );
         if ( rel != null && !range.equals( rel.getRange() ) ) {
            ( ( Relation )rel ).setRange( range );
         }
      }
   }

   /**
    * Only a unique ps:children relation targeting the element counts; zero or several matches give
    * null.
    */
   protected IPVRelation getChildrenRelation( IPVElement parent, IPVElement elem ) {
      IPVRelation rel = null;
      List<IPVRelation> rels = ModelLogic.getRelationsWithTargetRef( parent, "ps:children", elem.getID() );
      if ( rels.size() == 1 ) {
         rel = rels.get( 0 );
      }
      return rel;
   }

   // Last sibling before "from" in the source order that is also a child of the target parent.
   protected IPVElement findPrevForMove( ModelMergeOperation op, IPVElement elem, IPVElement from, IPVElement elemparent, IPVElement fromparent ) {
      IPVElement prev = null;
      IPVElement cur = null;
      Set<IPVElement> tochilds = new HashSet<IPVElement>( op.getChildren( elemparent ) );
      List<IPVElement> fromchilds = ModelLogic.getOrderedChildren( fromparent );
      Iterator<IPVElement> idx = fromchilds.iterator();
      // The loop stops once from has been visited. Example: source order A, B, from, C, with only
      // A a child of the target parent, gives A. The returned sibling is fetched by ID from the
      // destination element's model.
      while ( idx.hasNext() && ( cur != from ) ) {
         cur = idx.next();
         if ( tochilds.contains( cur ) ) {
            prev = elem.getModelContainer().getElementWithID( cur.getID() );
         }
      }
      return prev;
   }
}
