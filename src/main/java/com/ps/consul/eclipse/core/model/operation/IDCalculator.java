/*
 * Derives repeatable IDs for model items by hashing a parent ID with one or two identifying
 * strings. Each typed calcID overload reads those strings from a model interface. It then
 * delegates, through a named calc...ID method, to one of the two base calcID methods, so an equal
 * parent and equal fields always feed the hash the same input.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.object.Logger;
import com.ps.object.SHA1_Buffer;
import com.ps.xml.ID;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class IDCalculator {

	/**
	 * One buffer serves every call, filled by add and closed by finish, so calls on one instance
	 * must not overlap. When the constructor fails, the exception is only logged and the field
	 * stays null.
	 */
	private SHA1_Buffer m_SHA1 = null;
	public IDCalculator() {
		try {
			m_SHA1 = new SHA1_Buffer();
		} catch (NoSuchAlgorithmException e1) {
			Logger.log(e1);
		}
	}

	public ID calcID(ID pid, String first) {
		m_SHA1.add(pid.toString());
		// A null field is hashed as the fixed marker "s1" instead, so it still adds input.
		m_SHA1.add(first == null ? "s1" : first);
		
		return new ID(m_SHA1.finish("i"));
	}
	public ID calcID(ID pid,String first, String second) {
		m_SHA1.add(pid.toString());
		
		m_SHA1.add(first == null ? "s1" : first);
		// Fields are added in order, so swapping first and second changes the hash input.
		m_SHA1.add(second == null ? "s2" : second);
		
		return new ID(m_SHA1.finish("i"));
	}
	
	public ID calcID(ID parent, IPVElement e) {
		return calcID(parent, e.getType(), e.hasName() ? e.getName() : e.getVName());
	}
	public ID calcElementID(ID parent, String type, String name) {
		return calcID(parent, type, name);
	}

	public ID calcID(ID parent, IPVProperty p) {
		return calcPropertyID(parent, p.getType(), p.getName());
	}
	public ID calcPropertyID(ID parent, String type, String name) {
		return calcID(parent, type, name);
	}

	public ID calcID(ID parent, IPVConstant c) {
		return calcConstantID(parent, c.getContent());
	}
	public ID calcConstantID(ID parent, String content) {
		return calcID(parent, content);
	}

	public ID calcID(ID parent, IPVRestSet restset) {
		// Only the kind is hashed, so a parent has one constraints ID and one restrictions ID.
		return calcRestrictionsID(parent, restset.isConstraint() ? "constraints" : "restrictions");
	}
	public ID calcRestrictionsID(ID parent, String type) {
		return calcID(parent, type);
	}
	
	public ID calcID(ID parent, IPVRestriction rest) {
		return calcRestrictionID(parent, rest.getName(), rest.getScriptList());
	}
	/**
	 * Script codes are joined without a separator, so codes "ab" and "c" give the same ID as a
	 * single script "abc".
	 */
	public ID calcRestrictionID(ID parent, String name, List<IPVScript> scripts) {
		StringBuilder concatScripts = new StringBuilder();
		for (IPVScript script : scripts)
			concatScripts.append(script.getCode());
		
		return calcID(parent, name, concatScripts.toString());
	}
	
	public ID calcID(ID parent, IPVDesc desc) {
		return calcDescriptionID(parent, desc.getContent(), desc.getLang());
	}
	public ID calcDescriptionID(ID parent, String content, String lang) {
		return calcID(parent, content, lang);
	}
	
	public ID calcID(ID parent, IPVRelations rels) {
		return calcRelationsID(parent, rels.getKlass());
	}
	public ID calcRelationsID(ID parent, String klass) {
		return calcID(parent, klass);
	}
	
	public ID calcID(ID parent, IPVRelation rel) {
		return calcRelationID(parent, rel.getType());
	}
	public ID calcRelationID(ID parent, String type) {
		return calcID(parent, type);
	}
	
	public ID calcID(ID parent, IPVVName vname) {
		return calcVNameID(parent, vname.getContent(), vname.getLang());
		
	}
	public ID calcVNameID(ID parent, String content, String lang) {
		return calcID(parent, content, lang);
	}
	
	public ID calcID(ID parent, IPVScript script) {
		return calcScriptID(parent, script.getContent());
	}
	
	public ID calcScriptID(ID parent, String content) {
		return calcID(parent, content);
	}
	
	public ID calcID(ID parent, IPVTarget target) {
		// calcScriptID hashes content exactly as calcTargetID does, so a target and a script with
		// an equal parent and content share an ID.
		return calcScriptID(parent, target.getContent());
	}
	public ID calcTargetID(ID parent, String content) {
		return calcID(parent, content);
	}
}
