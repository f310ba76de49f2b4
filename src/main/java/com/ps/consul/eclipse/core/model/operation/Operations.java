/*
 * Static helpers that create, update or remove the parts of model elements: names, descriptions,
 * properties, relations and targets, variation type, restriction sets, and new elements. Most
 * setters use a find-or-create pattern: they look for an existing child that matches a key, create
 * and attach one if there is none, then overwrite its fields. This lets repeated calls update in
 * place instead of adding duplicates. Shorter overloads fill in defaults (no language,
 * "text/plain", "ps:string", the ModelFactory singleton) and delegate to the full form. Overloads
 * taking an IPVElement target first turn it into a reference string with
 * TargetResolver.createTarget, built from the target's depot ID and element ID.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.container.Descriptable;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@jsClass
public class Operations {

  /** Creates a new instance of Operations */
  public Operations() { }
  
  @jsMethod
  public static VName setVName(Element element, String name) {
    // Passing a null language matches only a name entry that has no lang set.
    return Operations.setVName(element, name, null);
  }
  
  @jsMethod
  public static VName setVName(Element element, String name, String lang) {
    return Operations.setVName(element, name, lang, "text/plain");
  }
  
  /**
   * An entry matches when its language agrees (null means no lang set), its encoding is "utf-8"
   * and its mime type equals mimetype. The first match is reused; otherwise a new VName is
   * appended. Example: calling setVName(e, "Motor", "de") twice leaves one German plain-text name
   * holding "Motor", not two.
   */
  @jsMethod
  public static VName setVName(Element element, String name, String lang, String mimetype) {
    VName vname = null;
    if (element.hasVNameList()) {
      Iterator<IPVVName> idx = element.getVNameList().iterator();
      // The loop stops at the first match, so later entries with the same key are never updated.
      while (vname == null && idx.hasNext()) {
        IPVVName nobj = idx.next();
        if ( (lang == null ? !nobj.hasLang() : lang.equals(nobj.getLang())) &&
             "utf-8".equals(nobj.getEncoding()) && mimetype.equals(nobj.getMimeType())) {
          vname = (VName)nobj;
        }
      }
    }
    if (vname == null) {
      vname = new VName();
      element.addVName(vname);
    }
    // Fields are rewritten even on a reused entry, and the encoding is forced to "utf-8" so the
    // next call can match it again.
    vname.setLang(lang);
    vname.setEncoding("utf-8");
    vname.setMimeType(mimetype);
    vname.setContent(name);
    return vname;
  }

  @jsMethod
  public static Desc setText(Element element, String desc) {
    return Operations.setText(element, desc, null);
  }
  
  @jsMethod
  public static Desc setText(Element element, String desc, String lang) {
    // Fixes the mime type to "text/plain" and delegates to setDesc.
    return Operations.setDesc(element, desc, lang, "text/plain");
  }

  /**
   * Uses the same matching and find-or-create steps as setVName, but over the element's
   * description list.
   */
  @jsMethod
  public static Desc setDesc(Element element, String desc, String lang, String mimetype) {
    Desc description = null;
    if (element.hasDescList()) {
      Iterator<IPVDesc> idx = element.getDescList().iterator();
      while (description == null && idx.hasNext()) {
        IPVDesc nobj = idx.next();
        if ( (lang == null ? !nobj.hasLang() : lang.equals(nobj.getLang())) &&
             "utf-8".equals(nobj.getEncoding()) && mimetype.equals(nobj.getMimeType())) {
          description = (Desc)nobj;
        }
      }
    }
    if (description == null) {
      description = new Desc();
      element.addDesc(description);
    }
    description.setLang(lang);
    description.setEncoding("utf-8");
    description.setMimeType(mimetype);
    description.setContent(desc);
    return description;
  }

  @jsMethod
  public static Desc setText(Descriptable descriptable, String desc) {
    return Operations.setText(descriptable, desc, null);
  }
  
  @jsMethod
  public static Desc setText(Descriptable descriptable, String desc, String lang) {
    return Operations.setDesc(descriptable, desc, lang, "text/plain");
  }

  /**
   * Mirrors the Element version of setDesc for any Descriptable container.
   */
  @jsMethod
  public static Desc setDesc(Descriptable descriptable, String desc, String lang, String mimetype) {
    Desc description = null;
    if (descriptable.hasDescList()) {
      Iterator<IPVDesc> idx = descriptable.getDescList().iterator();
      while (description == null && idx.hasNext()) {
        IPVDesc nobj = idx.next();
        if ( (lang == null ? !nobj.hasLang() : lang.equals(nobj.getLang())) &&
             "utf-8".equals(nobj.getEncoding()) && mimetype.equals(nobj.getMimeType())) {
          description = (Desc)nobj;
        }
      }
    }
    if (description == null) {
      description = new Desc();
      descriptable.addDesc(description);
    }
    description.setLang(lang);
    description.setEncoding("utf-8");
    description.setMimeType(mimetype);
    description.setContent(desc);
    return description;
  }

  @jsMethod
  public static Property setStringPropertyValue(Element element, String name, String value) {
    // Fixes the property type to "ps:string".
    return Operations.setPropertyValue(element, name,  "ps:string", value);
  }
  
  /**
   * Finds the property by name or appends a new one, then resets its flags to fixed, not
   * inheritable and visible, overwriting earlier settings on an existing property. Only the first
   * constant is written and any further constants stay as they were. The constant takes its type
   * from the property.
   */
  @jsMethod
  public static Property setPropertyValue(Element element, String name, String type, String value) {
    Property prop = (Property)element.getPropertyWithName(name);
    if (prop == null) {
      prop = new Property();
      element.addProperty(prop);
    }
    prop.setName(name);
    prop.setFixed(true);
    prop.setInheritable(false);
    prop.setInvisible(false);
    prop.setType(type);
    Constant con = (Constant)prop.getFirstConstant();
    if (con == null) {
      con = new Constant();
      prop.addConstant(con);
    }
    con.setType(prop.getType());
    con.setContent(value);
    return prop;
  }
  
  @jsMethod
  public static boolean updatePropertyValue(Element element, String name, String type, String value) {
    // Unlike setPropertyValue, nothing is created when no property has this name, and the name and
    // flags of an existing property are left alone; the return value reports whether the property
    // was found.
    Property prop = (Property)element.getPropertyWithName(name);
    if (prop != null) {
      prop.setType(type);
      Constant con = (Constant)prop.getFirstConstant();
      if (con == null) {
        con = new Constant();
        prop.addConstant(con);
      }
      con.setType(prop.getType());
      con.setContent(value);
    }
    return prop != null ? true : false;
  }
  
  /**
   * Builds or reuses the chain property, first Calculate, first Script, and gives all three the
   * same type. Only the script carries the language and the code. The property flags are reset
   * exactly as in setPropertyValue.
   */
  @jsMethod
  public static Property setPropertyCalculation(Element element, String name, String type, String lang, String code) {
    Property prop = (Property)element.getPropertyWithName(name);
    if (prop == null) {
      prop = new Property();
      element.addProperty(prop);
    }
    prop.setName(name);
    prop.setFixed(true);
    prop.setInheritable(false);
    prop.setInvisible(false);
    prop.setType(type);
    Calculate calculate = (Calculate)prop.getFirstCalculate();
    if (calculate == null) {
      calculate = new Calculate();
      prop.addCalculate(calculate);
    }
    calculate.setType(type);
    Script script = (Script)calculate.getFirstScript();
    if (script == null) {
      script = new Script();
      calculate.addScript(script);
    }
    script.setType(type);
    script.setLanguage(lang);
    script.setContent(code);
    return prop;
  }
  
  @jsMethod
  public static boolean updatePropertyCalculation(Element element, String name, String type, String lang, String code) {
    // Does the same work as setPropertyCalculation on an existing property, but returns false and
    // changes nothing when no property has this name.
    Property prop = (Property)element.getPropertyWithName(name);
    if (prop != null) {
      prop.setName(name);
      prop.setFixed(true);
      prop.setInheritable(false);
      prop.setInvisible(false);
      prop.setType(type);
      Calculate calculate = (Calculate)prop.getFirstCalculate();
      if (calculate == null) {
        calculate = new Calculate();
        prop.addCalculate(calculate);
      }
      calculate.setType(type);
      Script script = (Script)calculate.getFirstScript();
      if (script == null) {
        script = new Script();
        calculate.addScript(script);
      }
      script.setType(type);
      script.setLanguage(lang);
      script.setContent(code);
    }
    return prop != null ? true : false; 
  }

  /**
   * Reuses the first relation of this klass and type that ModelLogic finds. Otherwise it creates
   * the relations container for klass if needed, plus a new relation of the type. A new Target
   * with a fresh ID is appended every time, so two calls for the same target X add two targets to
   * one shared relation.
   */
  @jsMethod
  public static Target addRelationTarget(Element element, String klass, String type, String target) {
    Target res = null;
    Relation rel = null;
    List<IPVRelation> rellist = ModelLogic.getRelationsOfKlassWithType(element, klass, type);
    if (rellist.size() > 0) {
      rel = (Relation)rellist.get(0);
    } else {
      Relations rels = (Relations)element.getRelationsWithKlass(klass);
      if (rels == null) {
        rels = new Relations(new ID(), klass);
        element.addRelations(rels);
      }
      rel = new Relation(new ID(), null, null, type, null);
      rels.addRelation(rel);
    }
    res = new Target(new ID(), null, target);
    rel.addTarget(res);
    return res;
  }

  @jsMethod
  public static Target addDependency(Element element, String type, String target) {
    // Unlike addDependencyTarget, this creates a new relation on every call, so each dependency
    // target sits alone in its own relation.
    Relations rels = (Relations)element.getRelationsWithKlass("ps:dependencies");
    if (rels == null) {
      rels = new Relations(new ID(), "ps:dependencies");
      element.addRelations(rels);
    }
    Relation rel = new Relation(new ID(), null, null, type, null);
    rels.addRelation(rel);
    Target res = new Target(new ID(), null, target);
    rel.addTarget(res);
    return res;
  }
    
  @jsMethod
  public static Target addDependencyTarget(Element element, String type, String target) {
    // Groups the target into an existing dependency relation of the same type if there is one.
    return Operations.addRelationTarget(element, "ps:dependencies", type, target);
  }

  @jsMethod
  public static Target addRelationTarget(Element element, String klass, String type, IPVElement target) {
    // A reference needs the depot ID, so an element with no depot is rejected with
    // IllegalArgumentException before anything is changed.
    if (target.getDepot() == null) {
      throw new IllegalArgumentException("Target element has no model or depot.");
    }
    String reference = TargetResolver.createTarget(target.getDepot().getID(),target.getID());
    return Operations.addRelationTarget(element, klass, type, reference);
  }

  @jsMethod
  public static Target addDependency(Element element, String type, IPVElement target) {
    if (target.getDepot() == null) {
      throw new IllegalArgumentException("Target element has no model or depot.");
    }
    String reference = TargetResolver.createTarget(target.getDepot().getID(),target.getID());
    return Operations.addDependency(element, type, reference);
  }
    
  @jsMethod
  public static Target addDependencyTarget(Element element, String type, IPVElement target) {
    if (target.getDepot() == null) {
      throw new IllegalArgumentException("Target element has no model or depot.");
    }
    String reference = TargetResolver.createTarget(target.getDepot().getID(),target.getID());
    return Operations.addDependencyTarget(element, type, reference);
  }
    
  @jsMethod
  public static void remRelationTarget(Element element, String klass, String type, String target) {
    List<IPVTarget> targets;
    IPVTarget t;
    // For each relation of klass whose type matches, or for every relation when type is "*",
    // matching targets are first collected and then removed. This keeps the target list from
    // changing while it is being iterated. Relations left empty are not removed here;
    // remDependency does that for dependencies.
    for (IPVRelation relation : element.getRelationListOfKlass(klass)) {
      if (relation.getType().equals(type) || "*".equals(type)) {
        targets = new ArrayList<IPVTarget>();
        for(IPVTarget tt : relation.getTargetList()) {
          // Only the element part of a reference is compared, so targets that differ in their
          // other parts still match and are removed.
          if (tt.getElementPart().equals(TargetResolver.getElementPart(target))) {
            targets.add(tt);
          }
        }
        for (Iterator<IPVTarget> trg = targets.iterator(); trg.hasNext(); ) {
          t = trg.next();
          ((Relation)t.getParentContainer()).remTarget(t);
        }
      }
    }
  }
    
  @jsMethod
  public static void remDependency(Element element, String type, String target) {
    // After the targets are removed, dependency relations of the type that have no targets are
    // dropped, followed by the "ps:dependencies" container if it is left empty.
    Operations.remRelationTarget(element, "ps:dependencies", type, target);
    Relations rels;
    IPVRelations relations;
    for(IPVRelation relation : element.getRelationListOfKlass("ps:dependencies")) {
      // This also drops matching relations that were already empty before the call.
      if ((relation.getType().equals(type) || "*".equals(type)) && !relation.hasTargetList()) {
        rels = (Relations)relation.getParentContainer();
        rels.remRelation(relation);
      }
    }
    relations = element.getRelationsWithKlass("ps:dependencies");
    if (relations != null && !relations.hasRelationList()) {
      element.remRelations(relations);
    }
  }
    
  @jsMethod
  public static void remRelationTarget(Element element, String klass, String type, IPVElement target) {
    if (target.getDepot() == null) {
      throw new IllegalArgumentException("Target element has no model or depot.");
    }
    String reference = TargetResolver.createTarget(target.getDepot().getID(),target.getID());
    Operations.remRelationTarget(element, klass, type, reference);
  }

  @jsMethod
  public static void remDependency(Element element, String type, IPVElement target) {
    if (target.getDepot() == null) {
      throw new IllegalArgumentException("Target element has no model or depot.");
    }
    String reference = TargetResolver.createTarget(target.getDepot().getID(),target.getID());
    Operations.remDependency(element, type, reference);
  }
    
  @jsMethod
  public static boolean setVariationType(Element parent, IPVElement element, String type) {
    // A null range lets the full form choose its default.
    return Operations.setVariationType(parent, element, type, null);
  }
  
  /**
   * Keeps the element's target among the parent's "ps:children" relations in line with the
   * requested type and range. Returns true only when the type or range changed. With a null parent
   * it changes nothing and returns false.
   */
  @jsMethod
  public static boolean setVariationType(Element parent, IPVElement element, String type, String range) {
    boolean result = false;
    
    // A range is kept only for "ps:or", and "ps:or" without a range gets "[1,n]". Example:
    // ("ps:or", null) gives "[1,n]", while any other type given "[2,3]" gives "".
    range = (range != null && "ps:or".equals(type) ? range : "");
    range = ("ps:or".equals(type) && "".equals(range)) ? "[1,n]" : range;
    
    if (parent != null) {
      String oldtype = element.getVariationType();
      String oldrange = null;
      Relation oldrelation = null;
  
      // Finds the parent's child target that points at this element; the relation holding it
      // supplies the old range.
      IPVTarget target = ModelLogic.getTargetWithRef(parent, "ps:children", element.getID());
      if (target != null) {
        oldrelation = (Relation)target.getParentContainer();
        oldrange = oldrelation.getRange();
      }
  
      // The old range is normalized the same way as the new one, so the comparison below compares
      // like with like.
      oldrange = (oldrange != null && "ps:or".equals(oldtype) ? oldrange : "");
      // On a type change, the target is taken out of its old relation, and that relation is
      // removed if it is left empty. The target is re-added under the new type below.
      if (!oldtype.equals(type)) {
        result = true;
        if (oldrelation != null) {
          oldrelation.remTarget(target);
          if (!oldrelation.hasTargetList()) {
            ((Relations)oldrelation.getParentContainer()).remRelation(oldrelation);
          }
        }
      } else if (!oldrange.equals(range)) {
        // Same type with a different range is updated in place. If no relation held the element,
        // result becomes true and the target is added below.
        result = true;
        if (oldrelation != null) {
          oldrelation.setRange(range);
        }
      }
      
      // The target is added when the type changed or when no relation held the element, using "."
      // as the depot part of the reference. The range goes on whichever relation receives the
      // target. That may be an existing relation of this type shared with sibling targets, so
      // their range changes too.
      if (result && (oldrelation == null || !oldtype.equals(type))) {
        Target t = Operations.addRelationTarget(parent, "ps:children", type, TargetResolver.createTarget(".", element.getID().toString()));
        // An empty range means a type other than "ps:or", so the relation's current range is left
        // as it is.
        if (!"".equals(range)) {
            ((Relation)t.getParentContainer()).setRange(range);
        }
      }
    }
    return result;
  }
  
  @jsMethod
  public static RestSet makeRestriction(String code, String lang) {
    // Uses the ModelFactory singleton.
    return Operations.makeRestriction(ModelFactory.getInstance(), code, lang);
  }
  
  @jsMethod
  public static RestSet makeRestriction(ModelFactory factory, String code, String lang) {
    // Builds one rest set holding one restriction with one "ps:boolean" script carrying code in
    // lang. The result is not attached to any model.
    RestSet rset = factory.newRestSet();
    Restriction rest = factory.newRestriction();
    Script script = factory.newScript();
    script.setLanguage(lang);
    script.setType("ps:boolean");
    script.setContent(code);
    rest.addScript(script);
    rset.addRestriction(rest);
    return rset;
  }

  @jsMethod
  public static RestSet makeConstraint(String code, String lang) {
    return Operations.makeConstraint(ModelFactory.getInstance(), code, lang);
  }
  
  @jsMethod
  public static RestSet makeConstraint(ModelFactory factory, String code, String lang) {
    // Identical to makeRestriction except that the rest set is flagged as a constraint.
    RestSet rset = factory.newRestSet();
    rset.setConstraint(true);
    Restriction rest = factory.newRestriction();
    Script script = factory.newScript();
    script.setLanguage(lang);
    script.setType("ps:boolean");
    script.setContent(code);
    rest.addScript(script);
    rset.addRestriction(rest);
    return rset;
  }

  @jsMethod
  public static Element makeElement(String klass, String type) {
    return Operations.makeElement(ModelFactory.getInstance(), klass, type);
  }

  @jsMethod
  public static Element makeElement(ModelFactory factory, String klass, String type) {
    // The new element is not added to any model or parent.
    Element e = factory.newElement();
    e.setKlass(klass);
    e.setType(type);
    return e;
  }

}
