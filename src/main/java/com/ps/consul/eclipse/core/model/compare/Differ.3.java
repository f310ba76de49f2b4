package com.ps.consul.eclipse.core.model.compare;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.xml.ID;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Computes attribute differences between two versions of model nodes. Each difference becomes an
 * action whose doit copies that attribute from one node onto the other inside a
 * ModelMergeOperation.
 */
public class Differ
{

  /**
   * Compares RestrictionID, MimeType, Lang, Encoding and Content of two IPVVName nodes. Each
   * attribute yields at most one action, because its branches exclude each other.
   */
  protected List<IDiffAction> diffAttributes(IPVVName left, IPVVName right)
  {
    List<IDiffAction> diffs = null;  // null means no changes

    // ** RestrictionID
    // Three styles (Added/Removed/Changed)
    ID leftRestriction = left.hasRestrictionID() ? left.getRestrictionID() : null;
    // An absent attribute is turned into null so the branches below can tell added, removed and
    // changed apart.
    ID rightRestriction = right.hasRestrictionID() ? right.getRestrictionID() : null;
    // When both sides are absent, or both hold equal values, none of the three branches match and
    // no action is produced.
    if (leftRestriction == null && rightRestriction != null)
    {
      // diffs starts as null and is passed to add, so the result of add has to be stored back each
      // time or earlier actions are lost.
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.VNAME_ATTRIBUTE_RESTRICTIONID_ADDED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // ensureExistence runs first so the target is part of the merge before
                         // op.change is asked for its editable form. Its boolean result is not
                         // needed here.
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         // The cast relies on op.change returning the concrete VName data class
                         // for an IPVVName.
                         VName change = (VName)op.change(to);
                         // Whether to set or unset is decided from the from node when the action
                         // is applied, not from the ADDED, REMOVED or CHANGED kind. The same body
                         // therefore works in either merge direction, and all three branches share
                         // it.
                         if (!((IPVVName)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVVName)from)
                                 .getRestrictionID());
                       }
                     });
    }
    else if (leftRestriction != null && rightRestriction == null)
    {
      // Removed case: left holds a RestrictionID and right has none. Applied with right as from,
      // the action unsets it.
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.VNAME_ATTRIBUTE_RESTRICTIONID_REMOVED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVVName)from)
                                 .getRestrictionID());
                       }
                     });
    }
    else if (leftRestriction != null && !leftRestriction.equals(rightRestriction))
    {
      // Both sides are non-null here, since the one-sided cases were taken by the branches above.
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.VNAME_ATTRIBUTE_RESTRICTIONID_CHANGED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVVName)from)
                                 .getRestrictionID());
                       }
                     });
    }

    // ** MimeType
    // Mime type is always present on IPVVName, so only a change is checked
    String leftMime = left.getMimeType();
    String rightMime = right.getMimeType();
    // leftMime is dereferenced with no null check, relying on the rule above that the mime type is
    // always present.
    if (!leftMime.equals(rightMime))
    {
      // MimeType only has a CHANGED kind, so there is no added or removed action for it.
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_MIMETYPE_CHANGED,
                                        leftMime, rightMime, left, right, "MimeType")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         // Don't bother checking to see if never set in from; simple set
                         change.setMimeType(((IPVVName)from).getMimeType());
                       }
                     });
    }

    // ** Lang
    // Three styles (Added/Removed/Changed)
    String leftLang = left.hasLang() ? left.getLang() : null;
    String rightLang = right.hasLang() ? right.getLang() : null;
    // Lang uses String.equals, so a difference in case alone counts as a change. For example, "en"
    // against "EN" yields LANG_CHANGED.
    if (leftLang == null && rightLang != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_LANG_ADDED, leftLang,
                                        rightLang, left, right, "Lang")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasLang())
                           change.unsetLang();
                         else
                           change.setLang(((IPVVName)from).getLang());
                       }
                     });
    }
    else if (leftLang != null && rightLang == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_LANG_REMOVED, leftLang,
                                        rightLang, left, right, "Lang")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasLang())
                           change.unsetLang();
                         else
                           change.setLang(((IPVVName)from).getLang());
                       }
                     });
    }
    else if (leftLang != null && !leftLang.equals(rightLang))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_LANG_CHANGED, leftLang,
                                        rightLang, left, right, "Lang")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasLang())
                           change.unsetLang();
                         else
                           change.setLang(((IPVVName)from).getLang());
                       }
                     });
    }

    // ** Encoding
    // Three styles (Added/Removed/Changed)
    String leftEncoding = left.hasEncoding() ? left.getEncoding() : null;
    String rightEncoding = right.hasEncoding() ? right.getEncoding() : null;
    // Encoding follows the same rules. For example, "UTF-8" on the left and no encoding on the
    // right gives ENCODING_REMOVED. Applied with right as from, that action unsets the encoding.
    if (leftEncoding == null && rightEncoding != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_ENCODING_ADDED,
                                        leftEncoding, rightEncoding, left, right, "Encoding")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasEncoding())
                           change.unsetEncoding();
                         else
                           change.setEncoding(((IPVVName)from).getEncoding());
                       }
                     });
    }
    else if (leftEncoding != null && rightEncoding == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_ENCODING_REMOVED,
                                        leftEncoding, rightEncoding, left, right, "Encoding")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasEncoding())
                           change.unsetEncoding();
                         else
                           change.setEncoding(((IPVVName)from).getEncoding());
                       }
                     });
    }
    else if (leftEncoding != null && !leftEncoding.equals(rightEncoding))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_ENCODING_CHANGED,
                                        leftEncoding, rightEncoding, left, right, "Encoding")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasEncoding())
                           change.unsetEncoding();
                         else
                           change.setEncoding(((IPVVName)from).getEncoding());
                       }
                     });
    }

    // ** Content
    // Three styles (Added/Removed/Changed)
    String leftContent = left.hasContent() ? left.getContent() : null;
    String rightContent = right.hasContent() ? right.getContent() : null;
    // Content is compared as one whole string, so any difference gives a single CONTENT_CHANGED
    // action that carries both full values.
    if (leftContent == null && rightContent != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_CONTENT_ADDED,
                                        leftContent, rightContent, left, right, "Content")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasContent())
                           change.unsetContent();
                         else
                           change.setContent(((IPVVName)from).getContent());
                       }
                     });
    }
    else if (leftContent != null && rightContent == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_CONTENT_REMOVED,
                                        leftContent, rightContent, left, right, "Content")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasContent())
                           change.unsetContent();
                         else
                           change.setContent(((IPVVName)from).getContent());
                       }
                     });
    }
    else if (leftContent != null && !leftContent.equals(rightContent))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.VNAME_ATTRIBUTE_CONTENT_CHANGED,
                                        leftContent, rightContent, left, right, "Content")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVVName)to);
                         VName change = (VName)op.change(to);
                         if (!((IPVVName)from).hasContent())
                           change.unsetContent();
                         else
                           change.setContent(((IPVVName)from).getContent());
                       }
                     });
    }

    // Null, rather than an empty list, tells the caller that the two nodes agree on every compared
    // attribute.
    return diffs;
  }

  /**
   * This method will add the IPVRelations (and its parent IPVElement as needed) to acquiesce the
   * merge operation. If its parent is not an IPVElement, then no work is done.
   */
  protected boolean ensureExistence(ModelMergeOperation op, IPVRelations to) throws CoreException
  {
    // Stays false unless this call or a recursive one attaches a new node.
    boolean done = false;
    // A node the merge already holds needs no work, and false is returned for it.
    if (op.getInstance(to) == null)
    {
      IPVIdentifiable parentTo = to.getParentContainer();
      // The new node is built through the factory of the concrete Relations class before the
      // parent check. It is therefore created even when the parent is not an IPVElement, and is
      // then simply dropped.
      IPVRelations toadd = ((Relations)to).getFactory().newRelations(to);
      if (parentTo instanceof IPVElement)
      {
        // Recursing first puts the parent into the merge before op.change is asked for it.
        done = ensureExistence(op, (IPVElement)parentTo);
        // A true result means an ancestor was newly added further up. This node is then not
        // attached again, because that added ancestor is taken to bring it along.
        if (!done)
        {
          Element parentChange = (Element)op.change(parentTo);
          parentChange.addRelations(toadd);
          done = true;
        }
      }

    }
    // True only when something was attached. False when to already existed in the merge or its
    // parent is not an IPVElement.
    return done;
  }

  /**
   * Compares the Klass attribute of two IPVRelations. Returns null when the two are equal,
   * otherwise a list holding a single KLASS_CHANGED action.
   */
  protected List<IDiffAction> diffAttributes(IPVRelations left, IPVRelations right)
  {
    List<IDiffAction> diffs = null;  // null means no changes
    // Klass is read with no presence check and compared with leftKlass.equals, so both sides are
    // expected to carry it.
    String leftKlass = left.getKlass();
    String rightKlass = right.getKlass();
    if (!leftKlass.equals(rightKlass))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATIONS_ATTRIBUTE_KLASS_CHANGED,
                                        leftKlass, rightKlass, left, right, "Klass")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // The IPVRelations overload is called so that a missing parent IPVElement
                         // is handled before the change.
                         Differ.this.ensureExistence(op, (IPVRelations)to);
                         Relations change = (Relations)op.change(to);
                         // No need to understand Remove v. Change, just set Klass, which is not
                         // optional
                         change.setKlass(((IPVRelations)from).getKlass());
                       }
                     });

    }
    return diffs;
  }

  /**
   * This method will add the IPVRelation (and its parent IPVRelations and IPVElement as needed) to
   * acquiesce the merge operation. If its parent is not an IPVRelations, then no work is done.
   */
  protected boolean ensureExistence(ModelMergeOperation op, IPVRelation to) throws CoreException
  {
    // Same return rule as the IPVRelations overload: true only when a node was attached by this
    // call or further up.
    boolean done = false;
    if (op.getInstance(to) == null)
    {
      IPVIdentifiable parentTo = to.getParentContainer();
      // Built before the parent check, like the Relations case, and dropped when the parent is not
      // an IPVRelations.
      IPVRelation toadd = ((Relation)to).getFactory().newRelation(to);
      if (parentTo instanceof IPVRelations)
      {
        // Walks up through the IPVRelations overload, so a missing chain is attached only at its
        // highest missing level. Example with relation R inside relations S inside element E: if S
        // is already in the merge, the call on S returns false and R's new node is attached to
        // op.change(S). If S is missing and the element call returns false, S's new node is
        // attached under E and true comes back, so R is not attached on its own.
        done = ensureExistence(op, (IPVRelations)parentTo);
        if (!done)
        {
          // Reached when the parent already exists in the merge, or when the recursive call
          // attached nothing.
          Relations parentChange = (Relations)op.change(parentTo);
          parentChange.addRelation(toadd);
          done = true;
        }
      }

    }
    return done;
  }

  /**
   * Compares RestrictionID, Name, Type and Range of two IPVRelation nodes, using the same added,
   * removed and changed rules as for IPVVName. Null means none of them differ.
   */
  protected List<IDiffAction> diffAttributes(IPVRelation left, IPVRelation right)
  {
    List<IDiffAction> diffs = null;  // null means no changes

    // ** RestrictionID
    // Three styles (Added/Removed/Changed)
    ID leftRestriction = left.hasRestrictionID() ? left.getRestrictionID() : null;
    // Absence is mapped to null, exactly as in the IPVVName comparison.
    ID rightRestriction = right.hasRestrictionID() ? right.getRestrictionID() : null;
    if (leftRestriction == null && rightRestriction != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.RELATION_ATTRIBUTE_RESTRICTIONID_ADDED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         // The relation-level ensureExistence may also attach the parent
                         // IPVRelations, so the target can be edited even when it was not yet in
                         // the merge.
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         // The cast relies on op.change returning the concrete Relation data
                         // class.
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVRelation)from).getRestrictionID());
                       }
                     });
    }
    else if (leftRestriction != null && rightRestriction == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.RELATION_ATTRIBUTE_RESTRICTIONID_REMOVED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVRelation)from).getRestrictionID());
                       }
                     });
    }
    else if (leftRestriction != null && !leftRestriction.equals(rightRestriction))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(
                                        DifferConstants.RELATION_ATTRIBUTE_RESTRICTIONID_CHANGED,
                                        leftRestriction, rightRestriction, left, right,
                                        "RestrictionID")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRestrictionID())
                           change.unsetRestrictionID();
                         else
                           change.setRestrictionID(((IPVRelation)from).getRestrictionID());
                       }
                     });
    }

    // ** Name
    // Three styles (Added/Removed/Changed)
    String leftName = left.hasName() ? left.getName() : null;
    String rightName = right.hasName() ? right.getName() : null;
    // Name is compared with String.equals. A name present on both sides but spelled differently
    // yields NAME_CHANGED, never a remove followed by an add.
    if (leftName == null && rightName != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_NAME_ADDED, leftName,
                                        rightName, left, right, "Name")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasName())
                           change.unsetName();
                         else
                           change.setName(((IPVRelation)from).getName());
                       }
                     });
    }
    else if (leftName != null && rightName == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_NAME_REMOVED,
                                        leftName, rightName, left, right, "Name")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasName())
                           change.unsetName();
                         else
                           change.setName(((IPVRelation)from).getName());
                       }
                     });
    }
    else if (leftName != null && !leftName.equals(rightName))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_NAME_CHANGED,
                                        leftName, rightName, left, right, "Name")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasName())
                           change.unsetName();
                         else
                           change.setName(((IPVRelation)from).getName());
                       }
                     });
    }

    // ** Type
    // Three styles (Added/Removed/Changed)
    String leftType = left.hasType() ? left.getType() : null;
    String rightType = right.hasType() ? right.getType() : null;
    // Type follows the same three-way split. An absent Type on one side and a value on the other
    // always gives ADDED or REMOVED, never CHANGED.
    if (leftType == null && rightType != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_TYPE_ADDED, leftType,
                                        rightType, left, right, "Type")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasType())
                           change.unsetType();
                         else
                           change.setType(((IPVRelation)from).getType());
                       }
                     });
    }
    else if (leftType != null && rightType == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_TYPE_REMOVED, leftType,
                                        rightType, left, right, "Type")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasType())
                           change.unsetType();
                         else
                           change.setType(((IPVRelation)from).getType());
                       }
                     });
    }
    else if (leftType != null && !leftType.equals(rightType))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_TYPE_CHANGED, leftType,
                                        rightType, left, right, "Type")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasType())
                           change.unsetType();
                         else
                           change.setType(((IPVRelation)from).getType());
                       }
                     });
    }

    // ** Range
    // Three styles (Added/Removed/Changed)
    String leftRange = left.hasRange() ? left.getRange() : null;
    String rightRange = right.hasRange() ? right.getRange() : null;
    // Range is compared as plain text without any parsing, so two strings that differ only in
    // spacing still count as a change.
    if (leftRange == null && rightRange != null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_RANGE_ADDED,
                                        leftRange, rightRange, left, right, "Range")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRange())
                           change.unsetRange();
                         else
                           change.setRange(((IPVRelation)from).getRange());
                       }
                     });
    }
    else if (leftRange != null && rightRange == null)
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_RANGE_REMOVED,
                                        leftRange, rightRange, left, right, "Range")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRange())
                           change.unsetRange();
                         else
                           change.setRange(((IPVRelation)from).getRange());
                       }
                     });
    }
    else if (leftRange != null && !leftRange.equals(rightRange))
    {
      diffs =
          Differ.this
                .add(
                     diffs,
                     new AttrDiffAction(DifferConstants.RELATION_ATTRIBUTE_RANGE_CHANGED,
                                        leftRange, rightRange, left, right, "Range")
                     {
                       @Override
                       void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from)
                               throws CoreException
                       {
                         Differ.this.ensureExistence(op, (IPVRelation)to);
                         Relation change = (Relation)op.change(to);
                         if (!((IPVRelation)from).hasRange())
                           change.unsetRange();
                         else
                           change.setRange(((IPVRelation)from).getRange());
                       }
                     });
    }

    // Null when all four relation attributes match.
    return diffs;
  }

}
