package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.xml.ID;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Compares two IPVDesc objects attribute by attribute. Each difference becomes an action that
 * copies the value from one side onto the changed copy of the other inside a ModelMergeOperation.
 */
public class Differ 
{
	/**
	 * Ensures that this ancestory of the given <code>IPVDesc</code> exists.
	 * If beneficial, adds the description to appropriate change-enabled ancestor.
	 * @throws CoreException 
	 */
	protected boolean ensureExistence(ModelMergeOperation op, IPVDesc to) throws CoreException
	{
		// Returns true only when op holds no instance of the desc and either the copy was attached
		// here or the parent's ensureExistence reported true. An existing instance, or a parent of
		// none of the listed kinds, gives false.
		boolean done = false;
		IPVIdentifiable from = op.getInstance(to);
		if (from == null)
		{
			IPVIdentifiable parentTo = to.getParentContainer();
			// The copy is made before the owner kind is known. It is only attached in one of the
			// branches below.
			IPVDesc toadd = ((Desc)to).getFactory().newDesc(to);
			// Add the copy to the changed instance of whichever kind of owner holds it.
			{
				// These are separate ifs, not else-ifs, so a parent matching several interfaces
				// would run every matching branch.
				if (parentTo instanceof IPVModel)
				{
					// A desc owned directly by the model goes straight into the operation, since
					// the model itself needs no ensuring.
					ModelMergeOperation parentChange = op;
					parentChange.addDesc(toadd);
					done = true;
				}
				if (parentTo instanceof IPVRestriction)
				{
					// The parent is ensured first. When that call returns true, the copy is not
					// attached here and done stays true. Only when the parent already exists is
					// the copy added to the parent's changed instance.
					done = ensureExistence(op, (IPVRestriction)parentTo);
					if (!done)
					{
						Restriction parentChange = (Restriction)op.change(parentTo);
						parentChange.addDesc(toadd);
						done = true;
					}
				}
				if (parentTo instanceof IPVElement)
				{
					// Same order as for restrictions: ensure the parent, then attach only if that
					// returned false.
					done = ensureExistence(op, (IPVElement)parentTo);
					if (!done)
					{
						Element parentChange = (Element)op.change(parentTo);
						parentChange.addDesc(toadd);
						done = true;
					}
				}
				if (parentTo instanceof IPVRelation)
				{
					done = ensureExistence(op, (IPVRelation)parentTo);
					if (!done)
					{
						Relation parentChange = (Relation)op.change(parentTo);
						parentChange.addDesc(toadd);
						done = true;
					}
				}
				if (parentTo instanceof IPVProperty)
				{
					done = ensureExistence(op, (IPVProperty)parentTo);
					if (!done)
					{
						Property parentChange = (Property)op.change(parentTo);
						parentChange.addDesc(toadd);
						done = true;
					}
				}
				if (parentTo instanceof IPVCalculate)
				{
					done = ensureExistence(op, (IPVCalculate)parentTo);
					if (!done)
					{
						Calculate parentChange = (Calculate)op.change(parentTo);
						parentChange.addDesc(toadd);
						done = true;
					}
				}
			}
		}
		return done;
	}
	/**
	 * Returns null, not an empty list, when no attribute differs, because diffs is only assigned
	 * through add. Optional attributes are read as null when absent, so each one yields at most
	 * one action: ADDED (only right has it), REMOVED (only left has it) or CHANGED (both have it,
	 * unequal). When both are absent, no action is produced.
	 */
	protected List<IDiffAction> diffAttributes(IPVDesc left, IPVDesc right)
	{
		List<IDiffAction> diffs = null;
		// RestrictionID
		{
			ID leftRestrictionId = ( left.hasRestrictionID() ? left.getRestrictionID() : null );
			ID rightRestrictionId = ( right.hasRestrictionID() ? right.getRestrictionID() : null );
			if (leftRestrictionId == null && rightRestrictionId != null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_RESTRICTIONID_ADDED, leftRestrictionId, rightRestrictionId, left, right, "RestrictionID"){
					// All three RestrictionID actions share this body. It reads presence and value
					// from `from` when applied, not the compared values, so the same code serves
					// add, remove and change.
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						// The desc and its ancestry must exist in the operation before
						// op.change(to) is used. The returned flag is not needed here.
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasRestrictionID())
						{
							((Desc)change).unsetRestrictionID();
						}
						else
						{
							((Desc)change).setRestrictionID(((IPVDesc)from).getRestrictionID());
						}
					}
				});
			}
			else
			if (leftRestrictionId != null && rightRestrictionId == null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_RESTRICTIONID_REMOVED, leftRestrictionId, rightRestrictionId, left, right, "RestrictionID"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasRestrictionID())
						{
							((Desc)change).unsetRestrictionID();
						}
						else
						{
							((Desc)change).setRestrictionID(((IPVDesc)from).getRestrictionID());
						}
					}
				});
			}
			else
			if (leftRestrictionId != null && !leftRestrictionId.equals(rightRestrictionId))
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_RESTRICTIONID_CHANGED, leftRestrictionId, rightRestrictionId, left, right, "RestrictionID"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasRestrictionID())
						{
							((Desc)change).unsetRestrictionID();
						}
						else
						{
							((Desc)change).setRestrictionID(((IPVDesc)from).getRestrictionID());
						}
					}
				});
			}
		}
		// MimeType
		{
			// MimeType has no has-check. The left value is dereferenced directly, so it must not
			// be null. A null on the right is reported as CHANGED.
			String leftMimeType = left.getMimeType();
			String rightMimeType = right.getMimeType();
			if (!leftMimeType.equals(rightMimeType))
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_MIMETYPE_CHANGED, leftMimeType, rightMimeType, left, right, "MimeType"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						// Unlike the optional attributes, there is no unset path: the value from
						// `from` is always set.
						change.setMimeType(((IPVDesc)from).getMimeType());
					}
				});
			}
		}
		// Lang
		{
			String leftLang = ( left.hasLang() ? left.getLang() : null );
			String rightLang = ( right.hasLang() ? right.getLang() : null );
			if (leftLang == null && rightLang != null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_LANG_ADDED, leftLang, rightLang, left, right, "Lang"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasLang())
						{
							((Desc)change).unsetLang();
						}
						else
						{
							((Desc)change).setLang(((IPVDesc)from).getLang());
						}
					}
				});
			}
			else
			if (leftLang != null && rightLang == null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_LANG_REMOVED, leftLang, rightLang, left, right, "Lang"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasLang())
						{
							((Desc)change).unsetLang();
						}
						else
						{
							((Desc)change).setLang(((IPVDesc)from).getLang());
						}
					}
				});
			}
			else
			if (leftLang != null && !leftLang.equals(rightLang))
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_LANG_CHANGED, leftLang, rightLang, left, right, "Lang"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasLang())
						{
							((Desc)change).unsetLang();
						}
						else
						{
							((Desc)change).setLang(((IPVDesc)from).getLang());
						}
					}
				});
			}
		}
		// Encoding
		{
			String leftEncoding = ( left.hasEncoding() ? left.getEncoding() : null );
			String rightEncoding = ( right.hasEncoding() ? right.getEncoding() : null );
			if (leftEncoding == null && rightEncoding != null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_ENCODING_ADDED, leftEncoding, rightEncoding, left, right, "Encoding"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasEncoding())
						{
							((Desc)change).unsetEncoding();
						}
						else
						{
							((Desc)change).setEncoding(((IPVDesc)from).getEncoding());
						}
					}
				});
			}
			else
			if (leftEncoding != null && rightEncoding == null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_ENCODING_REMOVED, leftEncoding, rightEncoding, left, right, "Encoding"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasEncoding())
						{
							((Desc)change).unsetEncoding();
						}
						else
						{
							((Desc)change).setEncoding(((IPVDesc)from).getEncoding());
						}
					}
				});
			}
			else
			if (leftEncoding != null && !leftEncoding.equals(rightEncoding))
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_ENCODING_CHANGED, leftEncoding, rightEncoding, left, right, "Encoding"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasEncoding())
						{
							((Desc)change).unsetEncoding();
						}
						else
						{
							((Desc)change).setEncoding(((IPVDesc)from).getEncoding());
						}
					}
				});
			}
		}
		// Content
		{
			String leftContent = ( left.hasContent() ? left.getContent() : null );
			String rightContent = ( right.hasContent() ? right.getContent() : null );
			if (leftContent == null && rightContent != null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_CONTENT_ADDED, leftContent, rightContent, left, right, "Content"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasContent())
						{
							((Desc)change).unsetContent();
						}
						else
						{
							((Desc)change).setContent(((IPVDesc)from).getContent());
						}
					}
				});
			}
			else
			if (leftContent != null && rightContent == null)
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_CONTENT_REMOVED, leftContent, rightContent, left, right, "Content"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasContent())
						{
							((Desc)change).unsetContent();
						}
						else
						{
							((Desc)change).setContent(((IPVDesc)from).getContent());
						}
					}
				});
			}
			else
			if (leftContent != null && !leftContent.equals(rightContent))
			{
				diffs = add(diffs, new AttrDiffAction(DifferConstants.DESC_ATTRIBUTE_CONTENT_CHANGED, leftContent, rightContent, left, right, "Content"){
					void doit(ModelMergeOperation op, IPVIdentifiable to, IPVIdentifiable from) throws CoreException {
						Differ.this.ensureExistence(op, (IPVDesc)to);
						Desc change = (Desc)op.change(to);
						if (!((IPVDesc)from).hasContent())
						{
							((Desc)change).unsetContent();
						}
						else
						{
							((Desc)change).setContent(((IPVDesc)from).getContent());
						}
					}
				});
			}
		}
		return diffs;
	}
}
