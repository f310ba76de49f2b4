/*
 * Groups relations first by their type string and then by the element they were put with, so a
 * caller can fetch every relation of one type, element by element. put creates the inner map and
 * list on first use, so get returns null for a type that was never put.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelationCache {

  Map<String, Map<IPVElement, List<IPVRelation>>> m_storeMap = new HashMap<String, Map<IPVElement, List<IPVRelation>>>();


  public void put(IPVElement element, IPVRelation rel) {

    String type = rel.getType();

    Map<IPVElement, List<IPVRelation>> relList = m_storeMap.get(type);
    if (relList == null) {
      relList = new HashMap<IPVElement, List<IPVRelation>>();
      m_storeMap.put(type, relList);
    }

    List<IPVRelation> rels = relList.get(element);
    if (rels == null) {
      rels = new ArrayList<IPVRelation>();
      relList.put(element, rels);
    }

    // Duplicates are kept: putting the same relation twice for one element lists it twice.
    rels.add(rel);
  }

  public Set<String> getRelationTypes() {
    // This is the map's live key set, so it changes with later put or clear calls.
    return m_storeMap.keySet();
  }

  public Map<IPVElement, List<IPVRelation>> get(String relType) {
    return m_storeMap.get(relType);
  }

  public void clear() {
    m_storeMap.clear();
  }

}
