/*
 * Records user selection edits on a variant model inside a model operation. Each public method
 * looks up the variant element that holds the selection for a referenced element, creates one
 * through the model's factory when none exists, registers it with the operation, and then sets its
 * selector and selection state. getChangedSelection is the shared lookup. It searches the elements
 * already changed in this operation first, then the elements already added, and only then asks the
 * model, passing the model's element through changeElement. Repeated calls for the same reference
 * within one operation therefore reuse the element found earlier.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.VariantElementState;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.VariantElement;
import com.ps.jsClass;
import com.ps.jsMethod;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;

@jsClass
public class VariantModelOperation extends ModelOperation {
  
  public VariantModelOperation( final IPVVariantModel model ) {
    super( model );
  }
  
  public VariantModelOperation( final IPVVariantModel model, final boolean sendemptymsg ) {
    super( model, sendemptymsg );
  }
  
  /**
   * Both constructors hand an IPVVariantModel to the superclass, and this cast relies on that.
   */
  public IPVVariantModel getVariantModel() {
    return (IPVVariantModel) getModel();
  }
  
  /**
   * Returns null when the reference has no selection in the changed set, the added set or the
   * model. A match means that getReference() equals the reference's prefixed ID string exactly.
   */
  protected VariantElement getChangedSelection( final IPVElement reference ) throws CoreException {
    VariantElement ret = null;
    final String target = TargetResolver.getPrefixedID( reference );
    final ObjectSet changed = getChangedElements();
    for( final IPVIdentifiable obj :  changed.values() ) {
      if( obj instanceof VariantElement ) {
        if( ( (VariantElement) obj ).getReference().equals( target ) ) {
          ret = (VariantElement) obj;
          break;
        }
      }
    }
    // Only reached when the changed elements held no match, so an element that is both changed and
    // added resolves to the changed one.
    if( ret == null ) {
      final ObjectSet added = getAddedElements();
      for( final IPVIdentifiable obj :  added.values() ) {
        if( obj instanceof VariantElement ) {
          if( ( (VariantElement) obj ).getReference().equals( target ) ) {
            ret = (VariantElement) obj;
            break;
          }
        }
      }
    }
    // As a last resort the model supplies the selection. The element returned is whatever
    // changeElement gives back, not the model's own instance.
    if( ret == null ) {
      final IPVVariantElement ve = getVariantModel().getSelectionOfReference( reference );
      if( ve != null ) {
        ret = (VariantElement) changeElement( ve );
      }
    }
    return ret;
  }
  
  @jsMethod
  public VariantElement addSelection( final IPVElement reference, final int type ) throws CoreException {
    // addElement runs here for found and new elements alike. By contrast, select, exclude and
    // unselect add only the elements they create.
    VariantElement ret = getChangedSelection( reference );
    if( ret == null ) {
      ret = (VariantElement) ((VariantDescriptionModel) getVariantModel() ).getFactory().newElement( reference );
    }
    addElement( ret );
    ret.setSelector( "ps:user" );
    ret.setSelection( type );
    return ret;
  }

  @jsMethod
  public VariantElement changeSelection( final IPVElement reference ) throws CoreException {
    VariantElement ret = getChangedSelection( reference );
    if( ret == null ) {
      // changeSelection edits existing selections only. A reference with no selection anywhere
      // fails with code 261 and a message naming its ID.
      throw CoreManager.makeCoreException( 
        261, 
        MessageFormat.format( Messages.VariantModelOperation_1, reference.getID().toString() ) );
    }
    return ret;
  }

  @jsMethod
  public VariantElement changeSelection( final IPVElement reference, final int type ) throws CoreException {
    // Delegating first means a missing selection throws before the selector or the state is
    // touched.
    VariantElement ret = changeSelection( reference );
    ret.setSelector( "ps:user" );
    ret.setSelection( type );
    return ret;
  }

  @jsMethod
  public VariantElement select( final IPVElement reference ) throws CoreException {
    // Finds or creates the selection, then forces the user selector and the SELECTION state.
    // exclude and unselect follow the same steps with their own states.
    VariantElement ret = getChangedSelection( reference );
    if( ret == null ) {
      ret = (VariantElement) ((VariantDescriptionModel) getVariantModel() ).getFactory().newElement( reference );
      addElement( ret );
    }
    ret.setSelector( "ps:user" );
    ret.setSelection( VariantElementState.SELECTION );
    return ret;
  }

  @jsMethod
  public VariantElement exclude( final IPVElement reference ) throws CoreException {
    VariantElement ret = getChangedSelection( reference );
    if( ret == null ) {
      ret = (VariantElement) ((VariantDescriptionModel) getVariantModel() ).getFactory().newElement( reference );
      addElement( ret );
    }
    ret.setSelector( "ps:user" );
    ret.setSelection( VariantElementState.EXCLUSION );
    return ret;
  }

  @jsMethod
  public VariantElement unselect( final IPVElement reference ) throws CoreException {
    VariantElement ret = getChangedSelection( reference );
    if( ret == null ) {
      ret = (VariantElement) ((VariantDescriptionModel) getVariantModel() ).getFactory().newElement( reference );
      addElement( ret );
    }
    ret.setSelector( "ps:user" );
    ret.setSelection( VariantElementState.UNSELECTION );
    return ret;
  }

}
