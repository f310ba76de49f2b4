/*
 * Static helpers that build and edit selection elements and their property values outside of a
 * model operation. The make methods create a new element from the variant description factory with
 * class ps:selection, a given type, the user selector, a ps:references relation to the chosen
 * element, and read-only source and creation-time properties. The update methods retype an
 * existing element, repoint its reference when needed, and stamp a read-only changed-by value and
 * change time. The property helpers derive the property name from depot and ID, remove
 * calculations before writing a constant value and remove constants before writing a calculation,
 * so the old kind of value source is dropped first.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.factory.PVVariantDescriptionModelFactory;
import com.ps.consul.eclipse.core.model.pv.VariantElement;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.xml.ID;
import com.ps.xml.XMLDateFormat;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@jsClass
public class VariantOperations {

  public VariantOperations() {
    super();
  }

  @jsMethod
  public static VariantElement makeUnselection( final IPVElement element ) {
    final VariantElement selection = createVariantElement( "ps:unselected", element ); //$NON-NLS-1$
    return selection;
  }

  @jsMethod
  public static VariantElement makeSelection( final IPVElement element ) {
    final VariantElement selection = createVariantElement( "ps:selected", element ); //$NON-NLS-1$
    return selection;
  }

  @jsMethod
  public static VariantElement makeExclusion( final IPVElement element ) {
    final VariantElement selection = createVariantElement( "ps:excluded", element ); //$NON-NLS-1$
    return selection;
  }

  /**
   * The timestamp is taken once, before the element is built, and formatted with milliseconds.
   * newElement() gets no reference, so the link to the element comes only from addRelationTarget
   * below.
   */
  private static VariantElement createVariantElement( final String type, final IPVElement element ) {
    final String created = XMLDateFormat.formatDateTimeWithMilli( new Date() );
    final VariantElement selection = (VariantElement) PVVariantDescriptionModelFactory.getInstance().newElement();
    selection.setKlass( "ps:selection" ); //$NON-NLS-1$
    selection.setType( type );
    selection.setSelector( "ps:user" ); //$NON-NLS-1$
    Operations.addRelationTarget( selection, "ps:references", "ps:references", element ); //$NON-NLS-1$ //$NON-NLS-2$
    // Source and Created are marked read-only right after they are written, so both carry the
    // values set at creation.
    Property p = Operations.setPropertyValue( selection, "ps:Source", "ps:string", ModelConstants.ATTRIBUTES_MODEL_AUTHOR_DEFAULT ); //$NON-NLS-1$ //$NON-NLS-2$
    p.setReadonly( true );
    p = Operations.setPropertyValue( selection, "ps:Created", "ps:datetime", created ); //$NON-NLS-1$ //$NON-NLS-2$
    p.setReadonly( true );
    return selection;
  }

  @jsMethod
  public static void updateUnselection( final VariantElement selection, final IPVElement element ) {
    updateVariantElement( selection, "ps:unselected", element ); //$NON-NLS-1$
  }

  @jsMethod
  public static void updateSelection( final VariantElement selection, final IPVElement element ) {
    updateVariantElement( selection, "ps:selected", element ); //$NON-NLS-1$
  }

  @jsMethod
  public static void updateExclusion( final VariantElement selection, final IPVElement element ) {
    updateVariantElement( selection, "ps:excluded", element ); //$NON-NLS-1$
  }

  /**
   * Unlike creation, this keeps the element's existing relations and properties. It changes only
   * the type and selector, the reference target when it differs, and the changed-by and
   * change-time stamps.
   */
  private static void updateVariantElement( final VariantElement selection, final String type, final IPVElement element ) {
    final String changed = XMLDateFormat.formatDateTimeWithMilli( new Date() );
    selection.setType( type );
    selection.setSelector( "ps:user" ); //$NON-NLS-1$
    // When the selection does not yet point at the element, the new target is added and every
    // other target in the same relation is removed. For example, with targets A and B and new
    // element C, the list becomes A, B, C, the ids set collects A and B, and only C is left.
    if( !selection.isSelectionOf( element ) ) {
      final Target target = Operations.addRelationTarget( selection, "ps:references", "ps:references", element ); //$NON-NLS-1$ //$NON-NLS-2$
      final Relation relation = (Relation) target.getParentContainer();
      // IDs are gathered first and removed in a second loop, so the target list is not changed
      // while it is being iterated.
      final Set<ID> ids = new HashSet<ID>();
      for( final IPVTarget tmp : relation.getTargetList() ) {
        if( !tmp.getID().equals( target.getID() ) ) {
          ids.add( tmp.getID() );
        }
      }
      for( final ID id : ids ) {
        relation.remTarget( relation.getTargetWithID( id ) );
      }
    }
    Property p = Operations.setPropertyValue( selection, "ps:ChangedBy", "ps:string", ModelConstants.ATTRIBUTES_MODEL_AUTHOR_DEFAULT ); //$NON-NLS-1$ //$NON-NLS-2$
    p.setReadonly( true );
    p = Operations.setPropertyValue( selection, "ps:Changed", "ps:datetime", changed ); //$NON-NLS-1$ //$NON-NLS-2$
    p.setReadonly( true );
  }

  @jsMethod
  public static Property setPropertyValue( final VariantElement element, final IPVProperty prop, final String value ) {
    final String type = prop.getType();
    // With a depot, the name is the target string built from the depot ID and the property ID.
    // Without one, it is the plain ID string. This name is the key used for the lookup and the
    // write below.
    final String name = prop.getDepot() != null ? TargetResolver.createTarget( prop.getDepot().getID(), prop.getID() ) : prop.getID().toString();
    Property property = (Property) element.getPropertyWithName( name );
    if( property != null ) {
      IPVCalculate calc = property.getFirstCalculate();
      // Re-reading the first calculation after each removal empties the list whatever its length,
      // without holding an iterator over it.
      for( ; calc != null; calc = property.getFirstCalculate() ) {
        property.remCalculate( calc );
      }
    }
    property = Operations.setPropertyValue( element, name, type, value );
    // The property written is always marked as not fixed, whether it already existed or was just
    // created.
    property.setFixed( false );
    return property;
  }

  /**
   * Same name derivation and calculation clearing as setPropertyValue, but it returns the boolean
   * from Operations.updatePropertyValue and leaves the fixed flag alone. Calculations are removed
   * before that result is known.
   */
  @jsMethod
  public static boolean updatePropertyValue( final VariantElement element, final IPVProperty prop, final String value ) {
    final String type = prop.getType();
    final String name = prop.getDepot() != null ? TargetResolver.createTarget( prop.getDepot().getID(), prop.getID() ) : prop.getID().toString();
    Property property = (Property) element.getPropertyWithName( name );
    if( property != null ) {
      IPVCalculate calc = property.getFirstCalculate();
      for( ; calc != null; calc = property.getFirstCalculate() ) {
        property.remCalculate( calc );
      }
    }
    return Operations.updatePropertyValue( element, name, type, value );
  }

  /**
   * Mirror of setPropertyValue for computed values: existing constants are removed, then the
   * calculation is written in the given language and the property is marked not fixed.
   */
  @jsMethod
  public static Property setPropertyCalculation( final VariantElement element, final IPVProperty prop, final String language, final String text ) {
    final String type = prop.getType();
    final String name = prop.getDepot() != null ? TargetResolver.createTarget( prop.getDepot().getID(), prop.getID() ) : prop.getID().toString();
    Property property = (Property) element.getPropertyWithName( name );
    if( property != null ) {
      IPVConstant constant = property.getFirstConstant();
      for( ; constant != null; constant = property.getFirstConstant() ) {
        property.remConstant( constant );
      }
    }
    property = Operations.setPropertyCalculation( element, name, type, language, text );
    property.setFixed( false );
    return property;
  }

  /**
   * Clears constants like setPropertyCalculation, then reports the result of
   * Operations.updatePropertyCalculation without touching the fixed flag.
   */
  @jsMethod
  public static boolean updatePropertyCalculation( final VariantElement element, final IPVProperty prop, final String language, final String text ) {
    final String type = prop.getType();
    final String name = prop.getDepot() != null ? TargetResolver.createTarget( prop.getDepot().getID(), prop.getID() ) : prop.getID().toString();
    Property property = (Property) element.getPropertyWithName( name );
    if( property != null ) {
      IPVConstant constant = property.getFirstConstant();
      for( ; constant != null; constant = property.getFirstConstant() ) {
        property.remConstant( constant );
      }
    }
    return Operations.updatePropertyCalculation( element, name, type, language, text );
  }

  @jsMethod
  public static boolean removeProperty( final VariantElement element, final IPVProperty reference ) {
    // Stays false when no property has the derived name. Otherwise it becomes true only if
    // remProperty returns a non-null result.
    boolean ret = false;
    final String name = reference.getDepot() != null ? TargetResolver.createTarget( reference.getDepot().getID(), reference.getID() ) : reference.getID().toString();
    if( element.hasPropertyWithName( name ) ) {
      ret = element.remProperty( element.getPropertyWithName( name ) ) != null;
    }
    return ret;
  }
}
