/*
 * Extends Differ to remember which rest sets and elements produced differences. It uses that
 * record to add extra actions to the diff result. The overriding diff methods for rest sets and
 * elements fill two ID sets, and later calls on the same instance read them. Each diffAttributes
 * override adds a proxy action when both sides point to the same changed rest set. diff(IPVModel)
 * adds a list-changed container with one entry per element present on both sides but not recorded
 * as changed, then passes the list through DiffRebuilder. During a merge, ensureExistence creates
 * missing elements in the operation, parents first, keeping sibling order.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.attributeprovider.VariationTypeProvider;
import com.ps.consul.eclipse.core.model.pv.container.Restrictable;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.xml.ID;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class ModelDiffer extends Differ {

   /**
    * IDs taken from the left side of rest-set diffs that returned at least one action;
    * diffRestrictable and diffConstraint consult them.
    */
   private Set<ID>   m_ChangedRestSets = new HashSet<ID>();
   /**
    * IDs taken from the left side of element diffs that returned at least one action;
    * diff(IPVModel) leaves these out of its per-element entries.
    */
   private Set<ID>   m_ChangedElements = new HashSet<ID>();

   /**
    * Description given to the proxy actions created by diffRestrictable and diffConstraint.
    */
   public static String RESTSET_CHANGED_PROXY = "RESTSET_CHANGED_PROXY";

   @Override
   public List<IDiffAction> diff( IPVRestSet left, IPVRestSet right ) {
      List<IDiffAction> list = super.diff( left, right );
      // A null or empty result records nothing, so the rest set counts as unchanged.
      if ( list != null && list.size() > 0 ) {
         m_ChangedRestSets.add( left.getID() );
      }
      return list;
   }

   @Override
   public List<IDiffAction> diff( IPVElement left, IPVElement right ) {
      List<IDiffAction> list = super.diff( left, right );
      // Keyed by the left element's ID, the same ID diff(IPVModel) looks up below.
      if ( list != null && list.size() > 0 ) {
         m_ChangedElements.add( left.getID() );
      }

      return list;
   }

   @Override
   public List<IDiffAction> diff( IPVModel left, IPVModel right ) {
      List<IDiffAction> list = super.diff( left, right );

      // When the base diff finds nothing, the list is started with a list-changed container so
      // that the lookup below finds it.
      if ( list == null ) {
         list = add(  list, new DiffActionContainer( DifferConstants.CONSULMODEL_ELEMENT_LIST_CHANGED, left, right ) );
      }

      // Reuses a list-changed container if the base diff already produced one, so element entries
      // are grouped under it.
      DiffActionContainer parent = findCreateListChanged( list );

      if ( parent == null ) {
         parent = new DiffActionContainer( DifferConstants.CONSULMODEL_ELEMENT_LIST_CHANGED, left, right );
         add( list, parent );
      }

      // Example: left holds A, B and C, right holds A and B, and B is in m_ChangedElements. C has
      // no right counterpart and B is recorded as changed, so only A gets an element-changed
      // entry.
      for ( IPVElement eleft: left.getElementList() ) {
         IPVElement eright = right.getElementWithID( eleft.getID() );
         if ( eright != null && ! m_ChangedElements.contains( eleft.getID() ) ) {
            parent.add( new DiffActionContainer( DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_CHANGED, eleft, eright ) );
         }
      }

      // Before the result is returned, the whole list, including the container just filled, goes
      // through DiffRebuilder.
      return list != null ? new DiffRebuilder( list ).rebuild() : null;
   }

   /**
    * Compares descriptions with ==, so only an action whose description is the very same String
    * instance as the constant matches. With several matches, the last one wins, and null means
    * none. A matching action is cast to DiffActionContainer.
    */
   private DiffActionContainer findCreateListChanged( List<IDiffAction> list ) {
      DiffActionContainer parent = null;
      for ( IDiffAction action: list ) {
         if ( action.getDescription() == DifferConstants.CONSULMODEL_ELEMENT_LIST_CHANGED ) {
            parent = ( DiffActionContainer ) action;
         }
      }
      return parent;
   }

   /**
    * Walks the parent's ps:children targets of the given relation type in order and returns the
    * last sibling before e that already exists in the operation. Example: targets X, Y, e, where Y
    * is not yet in the operation, gives X. It returns null when e is the first target or is not
    * among the targets at all.
    */
   private IPVElement getPrevious( ModelMergeOperation op, IPVModel model, IPVElement parent, IPVElement e, String type ) {
      IPVElement prev = null;
      List<IPVTarget> targets = ModelLogic.getRelationTargets( parent, "ps:children", type );
      for ( IPVTarget tar : targets ) {
         String cur = TargetResolver.getElementPart( tar.getContent() );
         if ( cur.equals( e.getID().toString() ) ) {
            return prev;
         }
         IPVElement tmp = op.getElementInstance( new ID( cur ) );
         if ( tmp!= null ) {
            prev = tmp;
         }
      }
      return null;
   }

   @Override
   protected boolean ensureExistence( ModelMergeOperation op, IPVElement to ) throws CoreException {
      boolean done = false;
      // Does nothing if the operation already holds an instance of the element.
      if ( op.getInstance( to ) == null ) {
         IPVModel model = to.getModelContainer();
         IPVElement parent = model.getElementWithID( to.getParentID() );
         // An element whose parent is not found in its own model is not added, and the method
         // returns false. true means this call itself added the element.
         if ( parent != null ) {
            // The parent is created first, recursively, so that addElement below can attach the
            // element under an existing instance.
            ensureExistence( op, parent );
            // The same relation type is used both to locate the preceding sibling and to create
            // the new child relation.
            String type = new VariationTypeProvider().getValue( parent, to );
            IPVElement prev = getPrevious( op, model, parent, to, type );
            op.addElement( to, parent,  type, prev );
            done = true;
         }
      }
      return done;
   }

   /**
    * An action is created only when left has a restriction ID, right has an equal one, and that
    * rest set's diff produced changes. The attribute values are then equal, so the action stands
    * for the changed rest set rather than for a changed ID.
    */
   protected IDiffAction diffRestrictable( IPVRestrictable left, IPVRestrictable right ) {
      IDiffAction action = null;
      if (    left.hasRestrictionID() && 
              left.getRestrictionID().equals( right.getRestrictionID() ) && 
              m_ChangedRestSets.contains( left.getRestrictionID() ) ) {
         // Under the condition above, left always has a restriction ID, so leftAttribute is never
         // null here.
         ID leftAttribute = left.hasRestrictionID() ? left.getRestrictionID() : null;
         ID rightAttribute = right.hasRestrictionID() ? right.getRestrictionID() : null;
         action = new AttrDiffAction( RESTSET_CHANGED_PROXY, leftAttribute, rightAttribute, left, right, "RestrictionID" ) {

            @Override
            void doit( ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from ) throws CoreException {
               ModelDiffer.this.ensureExistence( op, ( IPVRestrictable )to );
               Restrictable change = new Restrictable( ( IPVRestrictable )op.change( to ) );
               if ( !( ( IPVRestrictable )from ).hasRestrictionID() ) {
                  change.unsetRestrictionID();
               }
               else {
                  change.setRestrictionID( ( ( IPVRestrictable )from ).getRestrictionID() );
               }
            }
         };
      }
      return action;
   }

   /**
    * Same rule as diffRestrictable, applied to the element's constraint ID: an action is created
    * only when both sides share an ID whose rest set changed.
    */
   protected IDiffAction diffConstraint( IPVElement left, IPVElement right ) {
      IDiffAction action = null;
      if (    left.hasConstraintID() && 
              left.getConstraintID().equals( right.getConstraintID() ) && 
              m_ChangedRestSets.contains( left.getConstraintID() ) ) {
         ID leftAttribute = left.hasConstraintID() ? left.getConstraintID() : null;
         ID rightAttribute = right.hasConstraintID() ? right.getConstraintID() : null;
         action = new AttrDiffAction( RESTSET_CHANGED_PROXY, leftAttribute, rightAttribute, left, right, "ConstraintID" ) {

            @Override
            void doit( ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from ) throws CoreException {
               // The destination element must exist in the operation before op.change can return
               // it; op.change's result is cast to Element.
               ModelDiffer.this.ensureExistence( op, ( IPVElement )to );
               Element change = (Element) op.change( to );
               if ( !((IPVElement) from).hasConstraintID() ) {
                  change.unsetConstraintID();
               }
               else {
                  change.setConstraintID( ((IPVElement)from).getConstraintID() );
               }
            }
         };
      }
      return action;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVCalculate left, IPVCalculate right ) {
      // Each diffAttributes override keeps the base result and appends the restriction proxy when
      // diffRestrictable returns one. add's return value is kept, so a null base list is handled
      // by add.
      List<IDiffAction> list = super.diffAttributes( left, right );
      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }

      return list;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVConstant left, IPVConstant right ) {
      List<IDiffAction> list = super.diffAttributes( left, right );
      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }

      return list;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVDesc left, IPVDesc right ) {
      List<IDiffAction> list = super.diffAttributes( left, right );
      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }

      return list;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVElement left, IPVElement right ) {
      List<IDiffAction> list = super.diffAttributes( left, right );
      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }
      // Elements can also get a second proxy for the constraint ID, appended after the restriction
      // proxy.
      action = diffConstraint( left, right );
      if ( action != null ) {
         list = add( list, action );
      }
      return list;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVProperty left, IPVProperty right ) {
      List<IDiffAction> list = super.diffAttributes( left, right );
      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }

      return list;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVRelation left, IPVRelation right ) {
      List<IDiffAction> list = super.diffAttributes( left, right );
      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }

      return list;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVRestriction left, IPVRestriction right ) {
      List<IDiffAction> list = super.diffAttributes( left, right );
      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }

      return list;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVRestSet left, IPVRestSet right ) {
      List<IDiffAction> list = super.diffAttributes( left, right );
      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }

      return list;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVScript left, IPVScript right ) {
      List<IDiffAction> list = super.diffAttributes( left, right );
      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }

      return list;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVTarget left, IPVTarget right ) {
      List<IDiffAction> list = super.diffAttributes( left, right );

      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }

      return list;
   }

   @Override
   protected List<IDiffAction> diffAttributes( IPVVName left, IPVVName right ) {
      List<IDiffAction> list = super.diffAttributes( left, right );

      IDiffAction action = diffRestrictable( left, right );
      if ( action != null ) {
         list = add( list, action );
      }

      return list;
   }
}
