/*
 * Stores elements along with the reasons they were added, indexed three ways: reasons by element
 * ID, elements by ID in insertion order, and IDs by reason. put merges new reasons into an
 * existing entry, and remove drops the element from all three maps.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.evaluate.evaluator.Selection.Reason;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.xml.ID;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Container {

  private Map<ID, Set<Reason>> idList = new HashMap<ID, Set<Reason>>();
  /**
   * Insertion order drives getElements; putting an existing ID again keeps its first position.
   */
  private Map<ID, IPVElement> elementList = new LinkedHashMap<ID, IPVElement>();
  private Map<Reason, Set<ID>> idByReason = new HashMap<Reason, Set<ID>>();

  public void put(IPVElement element, Reason r) {
    Set<Reason> reasons = new HashSet<Reason>();
    reasons.add(r);
    put(element, reasons);
  }

  public boolean contains(ID elementID) {
    return idList.containsKey(elementID);
  }

  public Set<ID> getIDs() {
    return idList.keySet();
  }

  public Collection<IPVElement> getElements() {
    return elementList.values();
  }

  /**
   * Null for unknown IDs; the set returned is the stored one, so changing it changes the
   * container.
   */
  public Set<Reason> getReasons(ID elementID) {
    return idList.get(elementID);
  }

  public void put(IPVElement element, Set<Reason> reasons) {
    Set<Reason> rSet = idList.get(element.getID());
    if (rSet == null) {
      rSet = new HashSet<Reason>();
      idList.put(element.getID(), rSet);
    }
    rSet.addAll(reasons);
    elementList.put(element.getID(), element);

    for (Reason r : reasons) {
      Set<ID> idSet = idByReason.get(r);
      if (idSet == null) {
        idSet = new HashSet<ID>();
        idByReason.put(r, idSet);
      }
      idSet.add(element.getID());
    }
  }

  public void remove(IPVElement e) {
    idList.remove(e.getID());
    elementList.remove(e.getID());
    // Emptied reason sets stay in the map, so getByReason can return an empty set.
    for (Set<ID> set : idByReason.values())
      set.remove(e.getID());
  }

  public void clear() {
    idList.clear();
    elementList.clear();
    idByReason.clear();
  }

  /**
   * Null for a reason never used with put.
   */
  public Set<ID> getByReason(Reason r) {
    return idByReason.get(r);
  }
}
