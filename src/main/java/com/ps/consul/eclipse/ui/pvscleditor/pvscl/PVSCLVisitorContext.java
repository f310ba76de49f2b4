/*
 * Holds the names in scope during a PVSCLVisitor walk, with one map for definitions and one for
 * local names. The copy constructor makes new maps holding the same entries, so later additions to
 * the copy do not affect the original, while the mapped objects stay shared. Only the no-argument
 * constructor calls the init hook. Adding a name that is already present replaces its entry. The
 * getters return null for an unknown name.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLDefinition;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;

import java.util.HashMap;
import java.util.Map;

public class PVSCLVisitorContext {

   public Map<String, PVSCLDefinition> m_Functions = new HashMap<String, PVSCLDefinition>();

   public Map<String, PVSCLObject> m_Locals = new HashMap<String, PVSCLObject>();

   public PVSCLVisitorContext() {
      init();
   }

   /**
    * This constructor does not call init, so a subclass's init setup reaches a copy only through
    * the copied map entries.
    */
   public PVSCLVisitorContext(PVSCLVisitorContext other) {
      m_Functions = new HashMap<String, PVSCLDefinition>(other.m_Functions);
      m_Locals = new HashMap<String, PVSCLObject>(other.m_Locals);
   }

   protected void init() {
   }

   public void addLocal(String name, PVSCLObject obj) {
      m_Locals.put(name, obj);
   }

   public void addFunction(String name, PVSCLDefinition def) {
      m_Functions.put(name, def);
   }

   public boolean hasLocal(String name) {
      return m_Locals.containsKey(name);
   }

   public boolean hasFunction(String name) {
      return m_Functions.containsKey(name);
   }

   public PVSCLObject getLocal(String name) {
      return m_Locals.get(name);
   }

   public PVSCLDefinition getFunction(String name) {
      return m_Functions.get(name);
   }
}
