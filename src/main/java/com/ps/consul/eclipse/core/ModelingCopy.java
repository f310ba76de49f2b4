package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Klasse zum Kopieren und Entfernen von Modellobjekten über XML-Kommandolisten.
 * 
 * @see IPVRestrictable#toXML(org.w3c.dom.Document)
 */
public class ModelingCopy {

	/**
	 * Nimmt ein Elementknoten und vergibt rekursiv neue IDs.
	 * @param node Elementknoten
	 */
	protected static void changeIDs(NodeEx node) {
		// Only nodes that already carry an ID get a fresh one; nodes without one, such as text
		// nodes, are walked but left unchanged. After this, no ID in the copy matches its source,
		// so the copy can be added to a model next to the original.
		if (node.hasID())
			node.setID(new ID());
		
		// Recursion depth equals the XML depth of the fragment.
		NodeList nl = node.getNode().getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) {
			changeIDs(new NodeEx(nl.item(i)));
		}
	}
	
	/**
	 * Entfernt vorübergehend den Root-Knoten des übergebenen Dokuments,
	 * erzeugt aus dem übergebenen Objekt ein XML-Fragment, erzeugt daraus
	 * einen XML-Knoten und stellt das Dokument danach wieder her.<br><br>
	 * 
	 * Geht ein bereits existierender Knoten den Weg durch diese Methode, entsteht
	 * eine tiefe Kopie.
	 * 
	 * @param doc Dokument für die Knotenerzeugung
	 * @param item Objekt für den Knoten
	 * @return Neuer Knoten
	 */
	private static NodeEx getNode(Document doc, IPVRestrictable item) {
		// toXML writes the item as the document element, and a document may hold only one. So any
		// existing root is detached first, the new node is taken out again, and the old root is
		// put back. The returned node is owned by doc but not attached to it, so it can be
		// appended under command nodes of the same document.
		NodeEx res = null;
		
		//eigenen Root speichern wenn vorhanden
		Node rootNode = doc.getDocumentElement();
		//temporar Root-Element entfernen
		if (rootNode != null)
			doc.removeChild(rootNode);
		
		//Dokumentknoten Xml daraus machen
		item.toXML(doc);
		//DocumentEinstieg ist garantiert nur ein Knoten
		res = new NodeEx(doc.getDocumentElement());
		//und wieder entfernen
		doc.removeChild(res.getNode());
		
		//Dokument entweder leer oder ursprünglicher Knoten wieder da
		if (rootNode != null)
			doc.appendChild(rootNode);
		
		return res;
	}
	
	/**
	 * Erstellt einen Knoten für das übergebene Item und vergibt
	 * allen Knoten neue IDs.
	 * 
	 * @param doc Dokument
	 * @param item Modellelement
	 * @return Knoten mit neuen IDs
	 * 
	 * @see #getNode(Document, IPVRestrictable)
	 * @see #changeIDs
	 */
	protected static NodeEx makeClone(Document doc, IPVRestrictable item) {
		// IDs are replaced only after the node is detached from the document, so the restored root
		// is never touched.
		NodeEx res = getNode(doc, item);
		changeIDs(res);
		return res;
	}

	/**
	 * Erzeugt eine Kommandoliste für das Kopieren einer übergebenen Restriktion
	 * ({@link IPVRestriction} Objekt) zu einem Zielelement. Hat das Ziel noch kein RestSet,
	 * wird ein neues erzeugt, sonst wird die Restriktion dem vorhandenen Set hinzugefügt.<br>
	 * Alle IDs in der Kopie werden neu vergeben.
	 * 
	 * @param doc document.
	 * @param dest Ziel IPVRestrictable item.
	 * @param rest hinzuzufügende Restriktion
	 * 
	 * @return XML list of messages for new restrictionSet or restUnit/item.
	 * 
	 */
	public static Node createCopyRestrictionsMsg(Document doc,
			IPVRestrictable dest, IPVRestriction rest) {
		//cmdlist für alles
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		
		//Kopie der Restriktion   
		NodeEx newRest = makeClone(doc,rest);
		
		// Without a set on dest, a new set with the fresh ID rsid is created. The add-set command
		// is appended to msg before the command that points dest at rsid, so the list adds the set
		// before anything refers to it.
		if (dest.hasRestrictionID() == false) {
			//Ziel hat keine Restrictions, neues Set erzeugen
			ID rsid = new ID();

			//Set neu erstellen und neue Restriktion anhängen
			Node addset = Modeling.createAddRestrictionSetMsg(doc, dest.getModelContainer().getID());

			//Set und Restriktion hinzufügen
			Node restset = Modeling.createRestrictionSet(doc, rsid);
			// The cloned restriction becomes the only member of the new set.
			restset.appendChild(newRest.getNode());
			addset.appendChild(restset);

			//an Liste anhängen
			msg.appendChild(addset);

			//Set an Element setzen
			addSetRestrictionSetMsg(msg, dest, rsid);
		}
		else {
			//Ziel hat schon Restrictions, einfach Restriktion neu anhängen
			//Restriktion ändern
			Node change = Modeling.createChangeRestrictionSetMsg(doc, dest.getRestrictionID(), dest.getModelContainer().getID());
			//Neue anfügen
			Node addrest = Modeling.createAddRestrictionMsg(doc, null);
			//Restriktion hinzufügen
			addrest.appendChild(newRest.getNode());
			//hinten anfügen
			change.appendChild(addrest);
			//an Liste anhängen
			msg.appendChild(change);
		}
		
		return msg;
	}

	/**
	 * Erzeugt eine Kommandoliste für das Kopieren eines übergebenen Constraints
	 * ({@link IPVRestriction} Objekt, siehe {@link #createCopyRestrictionsMsg}) zu einem Zielelement.
	 * Hat das Ziel noch kein ConstraintSet, wird ein neues erzeugt, sonst wird der Constraint
	 * dem vorhandenen Set hinzugefügt.<br>
	 * Alle IDs in der Kopie werden neu vergeben.
	 * 
	 * @param doc document.
	 * @param dest Ziel IPVElement item.
	 * @param rest hinzuzufügende Restriktion
	 * 
	 * @return XML list of messages for new constraintSet or restUnit/item.
	 * 
	 */
	public static Node createCopyConstraintsMsg(Document doc, IPVElement dest, IPVRestriction rest) {
		//cmdlist für alles
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		
		//Kopie der Restriktion   
		NodeEx newRest = makeClone(doc,rest);
		
		// The same scheme as for restrictions. dest is always an IPVElement here, so
		// addSetConstraintSetMsg always appends its set-constraint command.
		if (dest.hasConstraintID() == false) {
			//Ziel hat keine Constraints, neues Set erzeugen
			ID rsid = new ID();

			//Set neu erstellen und neue Restriktion anhängen
			Node addset = Modeling.createAddConstraintSetMsg(doc, dest.getModelContainer().getID());

			//Set und Restriktion hinzufügen
			Node restset = Modeling.createConstraintSet(doc, rsid);
			restset.appendChild(newRest.getNode());
			addset.appendChild(restset);

			//an Liste anhängen
			msg.appendChild(addset);

			//Set an Element setzen
			addSetConstraintSetMsg(msg, dest, rsid);
		}
		else {
			//Ziel hat schon Constraints, einfach Restriktion neu anhängen
			//ConstraintSet ändern
			Node change = Modeling.createChangeConstraintSetMsg(doc, dest.getConstraintID(), dest.getModelContainer().getID());
			//Neue anfügen
			Node addrest = Modeling.createAddConstraintMsg(doc, null);
			//Restriktion hinzufügen
			addrest.appendChild(newRest.getNode());
			//hinten anfügen
			change.appendChild(addrest);
			//an Liste anhängen
			msg.appendChild(change);
		}
		
		return msg;
	}
	
	/**
	 * Erzeugt eine Kommandoliste für das Kopieren einer übergebenen Property ({@link IPVProperty} Objekt)
	 * mit Restriktionen und neuen IDs, siehe {@link #createCopyRestrictionsMsg}
	 * 
	 * @param doc Document.
	 * @param dest Ziel IPVElement.
	 * @param prop hinzuzufügende IPVProperty
	 * @param rests Map of all available restriction sets for add cloned restriction sets if needed.
	 * 
	 * @return XML msg.
	 *  
	 */
	public static Node createCopyPropertyMsg(Document doc, IPVElement dest, IPVProperty prop, HashMap<ID, IPVRestSet> rests) {
		//cmdlist für alles
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		
		//Kopie der Property   
		NodeEx newProp = makeClone(doc,prop);
		
		//und neue Restriktionen mit hinzufügen
		addCloneAllRestrictionsMsg(msg, newProp, dest.getModelContainer().getID(), rests);
		
		//Element ändern
		Node ce = Modeling.createChangeElementMsg(doc, dest);

		//Property hinzufügen
		Node ap = Modeling.createAddPropertyMsg(doc);
		
		//Property anhängen
		ap.appendChild(newProp.getNode());
		
		// addCloneAllRestrictionsMsg has already appended the add-set commands for referenced
		// sets. They therefore come before this change-element command in msg.
		ce.appendChild(ap);
		msg.appendChild(ce);
		
		return msg;
	}

	/**
	 * Erzeugt eine Kommandoliste für das Kopieren einer übergebenen Relation ({@link IPVRelation} Objekt)
	 * mit Restriktionen und neuen IDs, siehe {@link #createCopyRestrictionsMsg}, und Umbenennung der Targets.
	 * 
	 * 
	 * @param doc Document.
	 * @param dest Ziel IPVElement.
	 * @param rel  hinzuzufügende IPVRelation
	 * @param rests Map of all available restriction sets for add cloned restriction sets if needed.
	 * 
	 * @return XML msg.
	 *  
	 */
	public static Node createCopyRelationMsg(Document doc, IPVElement dest, IPVRelation rel, HashMap<ID, IPVRestSet> rests) {
		//cmdlist für alles
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		
		//Kopie der Relation   
		NodeEx newRel = makeClone(doc,rel);

		//Lokale Targets mit der ID des Quellmodells qualifizieren
		if (rel.getModelContainer() != null) {
			// The source model's ID is used, not the target model's. A local target with a
			// non-empty element part, say E1, becomes "<source model ID>/E1", so the copied
			// relation still points into the source model. Targets with an empty element part, and
			// non-local targets, stay as they are. Only the direct children of the relation node
			// are examined.
			ID mid = rel.getModelContainer().getID();
			NodeList targets = newRel.getNode().getChildNodes();
			for (int i = 0; i < targets.getLength(); ++i) {
				Node target = targets.item(i);
				
				String content = NodeEx.getContent(target);
				if (TargetResolver.isLocalTarget(content) && !"".equals(TargetResolver.getElementPart(content))) {
					NodeEx.setContent(target,mid.toString() +"/" +TargetResolver.getElementPart(content));					
				}
			}
		}
		
		//und neue Restriktionen mit hinzufügen
		addCloneAllRestrictionsMsg(msg, newRel, dest.getModelContainer().getID(), rests);

		//Element ändern
		Node ce = Modeling.createChangeElementMsg(doc, dest);

		//Relation hinzufügen
		Node ar = Modeling.createAddRelationMsg(doc, rel.getKlass());
		
		//Targets usw. hinzufügen
		ar.appendChild(newRel.getNode());
		
		ce.appendChild(ar);
		msg.appendChild(ce);
		
		return msg;
	}

	/**
	 * Erzeugt eine Kommandoliste für das Kopieren einer übergebenen Berechnung ({@link IPVCalculate} Objekt)
	 * mit Restriktionen und neuen IDs, siehe {@link #createCopyRestrictionsMsg}
	 * 
	 * @param doc Document.
	 * @param dest Ziel IPVProperty.
	 * @param calc hinzuzufügende IPVCalculate
	 * @param rests Map of all available restriction sets for add cloned restriction sets if needed.
	 * 
	 * @return XML msg to add calculate to property
	 *
	 */
	public static Node createCopyCalculationMsg(Document doc, IPVProperty dest, IPVCalculate calc, HashMap<ID, IPVRestSet> rests) {
		//cmdlist für alles
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		
		//Kopie der CalculateItem   
		NodeEx newCalc = makeClone(doc,calc);
		
		//und neue Restriktionen mit hinzufügen
		addCloneAllRestrictionsMsg(msg, newCalc, dest.getModelContainer().getID(), rests);

		//Element ändern
		IPVElement elem = (IPVElement)dest.getParentContainer();
		// The property's parent is cast to IPVElement; any other parent type throws
		// ClassCastException.
		Node ce = Modeling.createChangeElementMsg(doc, elem);

		//Property ändern
		Node cp = Modeling.createChangePropertyMsg(doc, dest.getID());
		
		//Calc hinzufügen
		Node ac = Modeling.createAddCalculationMsg(doc, null);
		
		//CalculateItem hinzufügen
		ac.appendChild(newCalc.getNode());
		
		//in richtiger Reihenfolge anfügen
		cp.appendChild(ac);
		// The nesting is change-element, then change-property, then add-calculation, so the
		// calculation is added to property dest of its owning element.
		ce.appendChild(cp);
		
		//Elementänderung anfügen
		msg.appendChild(ce);
		
		return msg;
	}
	
	/**
	 * Erzeugt eine Kommandoliste für das Kopieren einer übergebenen Konstante ({@link IPVConstant} Objekt)
	 * mit Restriktionen und neuen IDs, siehe {@link #createCopyRestrictionsMsg}.
	 * Typ und Default-Kennzeichen werden an die Ziel-Property angepasst.
	 * 
	 * @param doc Document.
	 * @param dest Ziel IPVProperty.
	 * @param item hinzuzufügende IPVConstant
	 * @param rests Map of all available restriction sets for add cloned restriction sets if needed.
	 * 
	 * @return XML msg to add constant to property
	 *
	 */
	public static Node createCopyPropertyConstantMsg(Document doc, IPVProperty dest, IPVConstant item, HashMap<ID, IPVRestSet> rests) {
		//cmdlist für alles
		Node msg = Modeling.createCmdList(doc, dest.getModelContainer().getID());
		
		//Kopie der ConstantItem   
		NodeEx newItem = makeClone(doc,item);

		//Daten ggf. anpassen für neues Model
		newItem.setAttribute("type", dest.getType());
		// The copy always takes dest's type. A fixed property gets no default flag on the copy;
		// any other property gets default="true", whatever the source had.
		if (dest.isFixed()) {
			if (newItem.hasAttribute("default"))
				newItem.removeAttribute("default");
		}
		else {
			newItem.setAttribute("default", "true");
		}
		
		//und neue Restriktionen mit hinzufügen
		addCloneAllRestrictionsMsg(msg, newItem, dest.getModelContainer().getID(), rests);
		
		//Element ändern
		IPVElement elem = (IPVElement)dest.getParentContainer();
		Node ce = Modeling.createChangeElementMsg(doc, elem);

		//Property ändern
		Node cp = Modeling.createChangePropertyMsg(doc, dest.getID());
		
		//Konstante hinzufügen
		Node ac = Modeling.createAddConstantMsg(doc, null);
		
		//ConstantItem hinzufügen
		ac.appendChild(newItem.getNode());
		
		//in richtiger Reihenfolge anfügen
		cp.appendChild(ac);
		ce.appendChild(cp);
		
		//Elementänderung anfügen
		msg.appendChild(ce);
		
		return msg;
	}
	
	/**
	 * Untersucht den übergebenen Knoten rekursiv auf Verweise auf RestSets.
	 * Jedes referenzierte RestSet wird mit neuen IDs geklont, als
	 * AddRestrictionSet-Nachricht an die Liste angehängt und der Verweis
	 * auf die neue ID umgesetzt.
	 * 
	 * @param msg XML-Node für Anfügeoperationen
	 * @param obj Dieser Block wird auf Restriktionen innerhalb anderer Objekte untersucht.
	 * @param mid ID des Zielmodells
	 * @param rests verfügbare RestrictionSets nach ID
	 */
	protected static void addCloneAllRestrictionsMsg(Node msg, NodeEx obj, ID mid, HashMap<ID, IPVRestSet> rests) {
		// All new nodes are created in msg's document, so they can be appended to msg.
		Document doc = msg.getOwnerDocument();
		
		//Restreferenz Attribut auswerten
		if (obj.hasAttribute("restriction")) {
			// The reference is rewritten only when its ID is found in rests; unknown IDs stay
			// unchanged. Clones are not cached, so two references to the same set produce two
			// separate cloned sets. The cloned set itself is not scanned for further references.
			ID rsid = new ID(obj.getAttribute("restriction"));
			IPVRestSet rs = rests.get(rsid);
			if (rs != null) {
				//Set erstellen
				NodeEx newRSet = makeClone(doc, rs);
				
				//in cmd Liste aufnehmen
				Node ars = Modeling.createAddRestrictionSetMsg(doc, mid);
				
				//set hinzufügen
				ars.appendChild(newRSet.getNode());

				//set anfügen
				msg.appendChild(ars);
				
				//ID neu setzen
				obj.setAttribute("restriction", newRSet.getID().toString());
			}
		}

		// One wrapper is re-pointed at each child in turn. Each recursion level creates its own
		// wrapper, so the nested calls do not disturb this loop. Cloned sets are appended to msg,
		// not to obj, so the live child list does not grow during the loop.
		NodeEx nex = new NodeEx();
		NodeList nl = obj.getNode().getChildNodes();
		//alle Kinder auch nach Restsets untersuchen und Sets adden
		for (int i = 0; i < nl.getLength(); ++i) {
			nex.setNode(nl.item(i));
			
			addCloneAllRestrictionsMsg(msg, nex, mid, rests);
		}
	}
	
	/**
	 * Nimmt eine XML-Liste und fügt dieser den Code zum Erstellen
	 * von Operationen zum Setzen eines neuen Constraintsets
	 * an das durch 'item' repräsentierte Element   
	 * 
	 * @param msg XML-Node für Anfügeoperationen
	 * @param item Modellelement
	 */
	protected static void addSetConstraintSetMsg(Node msg, IPVRestrictable item, ID rsid) {
		// Only elements get a set-constraint command; for any other restrictable, nothing is
		// appended.
		Document doc = msg.getOwnerDocument();
		
		Node res = null;
		
		if (item instanceof IPVElement) {
			IPVElement e = (IPVElement) item;
			res = Modeling.createChangeElementMsg(doc, e);

			res.appendChild(Modeling.createSetConstraintMsg(doc,rsid));
		}
		
		if (res != null)
			msg.appendChild(res);
	}
	
	/**
	 * Nimmt eine XML-Liste und fügt dieser den Code zum Erstellen
	 * von Operationen zum Setzen eines neuen Restrictionsets
	 * an das durch 'item' repräsentierte Element   
	 * 
	 * @param msg XML-Node für Anfügeoperationen
	 * @param item Modellelement
	 */
	protected static void addSetRestrictionSetMsg(Node msg, IPVRestrictable item, ID rsid) {
		// This builds the change chain from the owning element down to item, and places the
		// set-restriction command at its innermost level. Types not listed here append nothing.
		Document doc = msg.getOwnerDocument();
		
		Node res = null;
		
		if (item instanceof IPVElement) {
			IPVElement e = (IPVElement) item;
			res = Modeling.createChangeElementMsg(doc, e);

			res.appendChild(Modeling.createSetRestrictionMsg(doc,rsid));
		}
		else if (item instanceof IPVProperty) {
			IPVProperty prop = (IPVProperty) item;
			IPVElement e = (IPVElement) prop.getParentContainer();
			res = Modeling.createChangeElementMsg(doc, e);

			Node cprop = Modeling.createChangePropertyMsg(doc, prop.getID());
			cprop.appendChild(Modeling.createSetRestrictionMsg(doc,rsid));

			res.appendChild(cprop);
		}
		else if (item instanceof IPVConstant) {
			IPVConstant pc = (IPVConstant) item;
			IPVProperty prop = (IPVProperty) pc.getParentContainer();
			IPVElement e = (IPVElement) prop.getParentContainer();
			res = Modeling.createChangeElementMsg(doc, e);

			Node cprop = Modeling.createChangePropertyMsg(doc, prop.getID());
			
			Node cconst = Modeling.createChangeConstantMsg(doc, pc.getID());
			cconst.appendChild(Modeling.createSetRestrictionMsg(doc,rsid));

			cprop.appendChild(cconst);
			res.appendChild(cprop);
		}
		else if (item instanceof IPVCalculate) {
			IPVCalculate pc = (IPVCalculate) item;
			IPVProperty prop = (IPVProperty) pc.getParentContainer();
			IPVElement e = (IPVElement) prop.getParentContainer();
			res = Modeling.createChangeElementMsg(doc, e);

			Node cprop = Modeling.createChangePropertyMsg(doc, prop.getID());
			
			Node ccalc = Modeling.createChangeCalculationMsg(doc, pc.getID());
			ccalc.appendChild(Modeling.createSetRestrictionMsg(doc,rsid));

			cprop.appendChild(ccalc);
			res.appendChild(cprop);
		}
		else if (item instanceof IPVRelation) {
			IPVRelation rel = (IPVRelation) item;
			// The element is the grandparent of a relation, not its direct parent.
			IPVElement e = (IPVElement) rel.getParentContainer().getParentContainer();
			res = Modeling.createChangeElementMsg(doc, e);
			
			Node crel = Modeling.createChangeRelationMsg(doc, rel.getKlass(), rel.getID());
			crel.appendChild(Modeling.createSetRestrictionMsg(doc,rsid));

			res.appendChild(crel);
		}
		
		if (res != null)
			msg.appendChild(res);
	}
	
	/**
	 * Nimmt eine XML-Liste und fügt dieser den Code zum Erstellen
	 * von Löschoperationen für die in 'objs' aufgeführten Elemente hinzu
	 * 
	 * @param msg XML-Node für Anfügeoperationen
	 * @param model Modell
	 * @param objs Modellelemente
	 * @see #addRemoveObjectsMsg(Node, IPVModel, Object[], Object[])
	 */
	public static void addRemoveObjectsMsg(Node msg, IPVModel model, Object[] objs) {
		// Without parents, a set left empty is still removed, but no owner's reference to it is
		// cleared.
		addRemoveObjectsMsg(msg,model,objs,null);
	}
	
	/**
	 * Nimmt eine XML-Liste und fügt dieser den Code zum Erstellen
	 * von Löschoperationen für die in 'objs' aufgeführten Elemente hinzu.
	 * Restriktionen und Constraints werden einzeln entfernt, solange der Satz mehr
	 * als ein Mitglied hat.
	 * Werden alle Mitglieder eines Satzes gelöscht, wird der Verweis des betroffenen
	 * Objekts auf den Satz zurückgesetzt und der nicht geteilte Satz entfernt.
	 * 
	 * @param msg XML-Node für Anfügeoperationen
	 * @param model Modell
	 * @param objs Modellelemente
	 * @param parents Objekte, die die zu löschenden Restriktionen besitzen (gleicher Index wie objs)
	 * 
	 */
	public static void addRemoveObjectsMsg(Node msg, IPVModel model, Object[] objs, Object[] parents) {
		//Es müssen ggf. unveränderte Elemente für die entfernten Werte neu geschrieben werden
		HashMap<IPVRestSet, IPVRestrictable> set_item_map = new HashMap<IPVRestSet, IPVRestrictable>();
		// set_number_map counts how many restrictions of each set this call removes. set_item_map
		// keeps the last owner seen for each set, because put overwrites.
		HashMap<IPVRestSet, Integer> set_number_map = new HashMap<IPVRestSet, Integer>();
		//Document als Builder
		Document doc = msg.getOwnerDocument();

		// Commands are appended in the order of objs; objects of other types are skipped. A
		// restriction listed twice is counted twice.
		for (int i = 0; i < objs.length; ++i) {
			if (objs[i] instanceof IPVValue) {
				addRemovePropertyValueMsg(msg, (IPVValue) objs[i]);
			}
			else if (objs[i] instanceof IPVProperty) {
				IPVProperty prop = (IPVProperty)objs[i];
				IPVElement elem = (IPVElement)prop.getParentContainer();
				Node ce = Modeling.createChangeElementMsg(doc, elem);
				
				Node rem = Modeling.createRemovePropertyMsg(doc, prop.getID());
				ce.appendChild(rem);
				msg.appendChild(ce);
			}
			else if (objs[i] instanceof IPVRelation) {
				IPVRelation rel = (IPVRelation)objs[i];
				IPVElement elem = ModelLogic.getParentElement(rel);
				
				Node ce = Modeling.createChangeElementMsg(doc, elem);
				Node rem = Modeling.createRemoveRelationMsg(doc, rel.getKlass(), rel.getID());
				ce.appendChild(rem);
				msg.appendChild(ce);
			}
			else if (objs[i] instanceof IPVRestriction) {
				IPVRestriction rest = (IPVRestriction)objs[i];
				IPVRestrictable item = null;
				//ParentObjekt
				if (parents != null && parents[i] != null && parents[i] instanceof IPVRestrictable) {
					item = (IPVRestrictable) parents[i];
				}
				// This handles sets with a single member right away. Sets with several members
				// that all end up removed are handled afterwards by
				// adaptRestrictionSetOnRemoveAllMember.
				createRemoveRestrictionMsg(msg, rest, item);
				IPVRestSet set = (IPVRestSet) rest.getParentContainer();
				if (set != null) {
					//mappen, um die Objekte ggf. noch einlesen und neu schreiben zu können
					set_item_map.put(set, item);
					Integer number = set_number_map.get(set);
					if (number == null)
						number = 0;
					number = number + 1;
					
					set_number_map.put(set, number);
				}
			} 
		}  
		//Ggf. die objekte noch mal neuschreiben lassen, damit sie "korrekt" entfernt werden können
		adaptRestrictionSetOnRemoveAllMember(msg, model, set_item_map, set_number_map, doc);
	}

	/**
	 * Schreibt Änderungen in den XML Code für alle RestrictionSets,
	 * deren Mitglieder sämtlich zum Löschen markiert sind.
	 * 
	 * @param msg XML-Node für Anfügeoperationen
	 * @param model CurrentModel, relevant for results processing
	 * 
	 * @param set_item_map Map with Sets that are to be changed, a key contains the recently changed item
	 * 
	 * @param set_number_map map key: RestrictionSet, value: number of members to delete from the set
	 */
	private static void adaptRestrictionSetOnRemoveAllMember(Node msg, IPVModel model, HashMap<IPVRestSet, IPVRestrictable> set_item_map, HashMap<IPVRestSet, Integer> set_number_map, Document doc) {
	// Both maps receive the same keys at the same time, so every set found here also has a count.
	Set<IPVRestSet> keys = set_item_map.keySet();
	Iterator<IPVRestSet> idx = keys.iterator();
	
	while (idx.hasNext()) {
		IPVRestSet set = idx.next();
		//Anzahl der Mitglieder im Satz
		int member_number = set.getRestrictionList().size();

		if (set_number_map.get(set) != null) {
			int remove_number = set_number_map.get(set).intValue();
			//Nur dann, wenn mehr als ein member vorher im Satz war
			if (member_number == remove_number && member_number > 1) {
				IPVRestrictable item = set_item_map.get(set);
				if (item != null) {
					Node changeItem = createChangeRestrictedItemMsg(msg, item);
					if (changeItem != null) {
						// A null ID clears the owner's reference; constraint sets are cleared
						// through set-constraint, all others through set-restriction.
						Node unsetRestriction = set.isConstraint() ? Modeling.createSetConstraintMsg(doc, null) : Modeling.createSetRestrictionMsg(doc, null);
						changeItem.appendChild(unsetRestriction);
					}
				}
				//falls geteilt, wird das Set nicht gelöscht
				if (!(ModelOperation.isSharedRestSet(set))) {
					Node rr = Modeling.createRemoveRestrictionSetMsg(doc, set.getID(), model.getID());
					msg.appendChild(rr);
				}
			}
		}
	}
}
	
	/**
	 * Erzeugt die Kommandos zum Löschen einer Restriktion.<br>
	 * Hat der Satz mehr als ein Mitglied, wird nur die Restriktion entfernt.
	 * Sonst wird der Verweis des übergebenen Objekts (<b>Restrictable</b>) auf den Satz
	 * zurückgesetzt und der Satz entfernt, sofern die Restriktion nicht geteilt wird.
	 * 
	 * @param  cmdList Liste auf die alles ggf. angehangen wird 
	 * @param  res Restriktion, die es zu löschen gilt.
	 * @param item Objekt, das Restriktionen besitzt
	 */
	public static void createRemoveRestrictionMsg(Node cmdList, IPVRestriction res, IPVRestrictable item) {
		// The restriction's parent must be an IPVRestSet, or the cast throws.
		boolean constraint =  ((IPVRestSet)res.getParentContainer()).isConstraint();

		IPVRestSet set = (IPVRestSet)res.getParentContainer();
		List<IPVRestriction> members = set.getRestrictionList();
		IPVModel model = res.getModelContainer();
		//Document als Builder
		Document doc = cmdList.getOwnerDocument();
		
		//Nur diese Restriktion entfernen
		if (members.size() > 1) {
			//restset ändern
			Node cr = Modeling.createChangeRestrictionSetMsg(doc, set.getID(), model.getID());

			//restriktion entfernen
			Node rem = Modeling.createRemoveRestrictionMsg(doc, res.getID());
			
			cr.appendChild(rem);
			cmdList.appendChild(cr);
		}
		//RestSetobjekt muss entfernt werden
		else if (members.size() < 2) {
			// Without an owner, no reference is cleared, but the set can still be removed.
			if (item != null) {
				Node changeItem = createChangeRestrictedItemMsg(cmdList, item);
				if (changeItem != null) {
					Node unsetRestriction = constraint ? Modeling.createSetConstraintMsg(doc, null) : Modeling.createSetRestrictionMsg(doc, null);
					changeItem.appendChild(unsetRestriction);
				}
			}
			//Set nur entfernen, wenn die Restriktion nicht geteilt wird
			if (!(ModelOperation.isSharedRestriction(res))) {
				Node ac = Modeling.createRemoveRestrictionSetMsg(doc, set.getID(), model.getID());
				cmdList.appendChild(ac);
			}
		}
	}

	/**
	 * Erzeugt die changeXXX-Nachrichten für das übergebene Restrictable
	 * (Element, Relation, Property, Wert) und hängt sie an die Liste an.
	 * 
	 * @param cmdList document level to attach the created node(s)
	 * @param toChange the restrictable subject to issue the changeXYZ-Message for
	 * 
	 * @return Change Node of the restrictable subject, or null
	 */
	private static Node createChangeRestrictedItemMsg(Node cmdList, IPVRestrictable toChange) {
		//Document als Builder
		Document doc = cmdList.getOwnerDocument();	
		// The change chain from the element down to toChange is already attached to cmdList. The
		// innermost node is returned so the caller can add its command there. Null is returned for
		// a property whose parent is not an element, and for a value that is neither a constant
		// nor a calculation.
		Node result = null;		
		if (toChange instanceof IPVElement) {
			result = Modeling.createChangeElementMsg(doc, (IPVElement)toChange);
			cmdList.appendChild(result);
		}
		else if (toChange instanceof IPVRelation) {
			IPVRelation rel = (IPVRelation) toChange;
			IPVElement el = ModelLogic.getParentElement(rel);
			Node changeElement = Modeling.createChangeElementMsg(doc, el);
			
			result = Modeling.createChangeRelationMsg(doc, ((IPVRelation)toChange).getKlass(), ((IPVRelation)toChange).getID());
			cmdList.appendChild(changeElement);
			changeElement.appendChild(result);
		}
		else if (toChange instanceof IPVProperty) {
			IPVProperty prop = (IPVProperty) toChange;
			Object o = prop.getParentContainer();
			if (o instanceof IPVElement) {
				Node changeElement = Modeling.createChangeElementMsg(doc, (IPVElement)o);
			
				result = Modeling.createChangePropertyMsg(doc, ((IPVProperty)toChange).getID());
				cmdList.appendChild(changeElement);
				changeElement.appendChild(result);
			}
		}
		else if (toChange instanceof IPVValue) {
			IPVValue value = (IPVValue) toChange;
			IPVProperty parent = (IPVProperty)value.getParentContainer();
			Object o = parent.getParentContainer();
			if (o instanceof IPVElement) {
				Node changeElement = Modeling.createChangeElementMsg(doc, (IPVElement)o);
				Node changeProperty = Modeling.createChangePropertyMsg(doc, parent.getID());
	
				cmdList.appendChild(changeElement);
				changeElement.appendChild(changeProperty);
				
				if (value instanceof IPVConstant) {
					result = Modeling.createChangeConstantMsg(doc, ((IPVConstant)value).getID());
					changeProperty.appendChild(result);
				}
				else if (value instanceof IPVCalculate) {
					result = Modeling.createChangeCalculationMsg(doc, ((IPVCalculate)value).getID());
					changeProperty.appendChild(result);
				}
			}
		}		
		return result;
	}
	
	/**
	 * Creates the xml message for removing a property value.
	 * 
	 * @param msg document level to attach the created node(s)
	 * @param pval PropertyValue
	 */
	public static void addRemovePropertyValueMsg(Node msg, IPVValue pval) {
		Document doc = msg.getOwnerDocument();	
		
		IPVProperty prop = (IPVProperty)pval.getParentContainer();
		IPVElement elem = (IPVElement)prop.getParentContainer();
		Node ce = Modeling.createChangeElementMsg(doc, elem);
		
		Node cp = Modeling.createChangePropertyMsg(doc, prop.getID());
		
		Node rem = null;
		if (pval instanceof IPVConstant) {
			rem = Modeling.createRemoveConstantMsg(doc, pval.getID());
		}
		else if (pval instanceof IPVCalculate) {
			rem = Modeling.createRemoveCalculationMsg(doc, pval.getID());			
		}
		
		cp.appendChild(rem);
		ce.appendChild(cp);
		
		msg.appendChild(ce);
	}
}
