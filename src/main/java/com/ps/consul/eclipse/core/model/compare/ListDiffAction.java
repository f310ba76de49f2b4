/*
 * Holds one difference between two list-type values, together with the left and right objects that
 * own them, and applies it to a merge operation in one direction. perform first checks isPerformed
 * and decides the direction from the owning objects. It then calls the subclass's doit with the
 * destination pair first and the source pair second. Last, it runs the slave actions and registers
 * this action as a listener on the operation.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;

import org.eclipse.core.runtime.CoreException;

public abstract class ListDiffAction extends BaseDiffAction implements IDiffAction {

   /**
    * The two value fields can be swapped out later by replaceValue; the owning-object fields are
    * set only in the constructor.
    */
   protected IPVIdentifiable  m_LeftValue;
   protected IPVIdentifiable  m_RightValue;

   protected IPVIdentifiable  m_LeftObject;
   protected IPVIdentifiable  m_RightObject;

   public ListDiffAction( String desc, IPVIdentifiable left, IPVIdentifiable right, IPVIdentifiable leftobj, IPVIdentifiable rightobj ) {
      super( desc );
      m_LeftValue = left;
      m_RightValue = right;

      m_LeftObject = leftobj;
      m_RightObject = rightobj;
   }

   @Override
   public IPVIdentifiable getLeftObject() {
      return m_LeftObject;
   }
   @Override
   public IPVIdentifiable getRightObject() {
      return m_RightObject;
   }

   @Override
   public Object getLeftValue() {
      return m_LeftValue;
   }

   @Override
   public Object getRightValue() {
      return m_RightValue;
   }

   /**
    * Matches by reference identity and updates at most one side: if both values are the same
    * object as oldValue, only the left one is replaced. If neither matches, nothing changes.
    */
   protected void replaceValue( IPVIdentifiable oldValue, IPVIdentifiable newValue ) {
      if ( m_LeftValue == oldValue ) {
         m_LeftValue = newValue;
      }
      else if ( m_RightValue == oldValue ) {
         m_RightValue = newValue;
      }
   }

   @Override
   public void perform( ModelMergeOperation op ) throws CoreException {
      if ( !isPerformed( op ) ) {
         // The direction is decided from the owning objects, not from the values.
         if ( isLeftDirection( op, m_LeftObject, m_RightObject ) ) {
            doit( op, m_LeftValue, m_RightValue, m_LeftObject, m_RightObject );
         }
         else {
            // The arguments are swapped so that doit always receives the side being written to as
            // its first value and object.
            doit( op, m_RightValue, m_LeftValue, m_RightObject, m_LeftObject );
         }
         performSlaveActions( op );
         op.addModelOperationListener( this );
      }
   }

   /**
    * to and toObject belong to the side the operation changes; from and fromObject supply the
    * content to copy.
    */
   protected abstract void doit( ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from, IPVIdentifiable toObject, IPVIdentifiable fromObject ) throws CoreException;
}
