/*
 * Parses a PVSCL constraint or calculation string into a PVSCLObject tree and walks it depth
 * first. The generic show method dispatches on the object's type to overloads that subclasses
 * override. A scope of names goes with the walk in a PVSCLVisitorContext. Let-declarations,
 * definition bodies and iterators each work on a cloned context, so the names they add stay out of
 * the caller's scope. Exceptions raised by parsing or by the walk are logged and not rethrown.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl;

import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLDefinition;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLDefinitions;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLElementRef;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLFunctionCall;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLIterator;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLLocalDecls;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLObject;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLPropertyRef;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLSemParser;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.semantics.PVSCLVariableDecl;
import com.ps.object.Logger;

public class PVSCLVisitor {

   public PVSCLVisitor() {
   }

   public void acceptConstraint(String sConstraint) {

      PVSCLSemParser parser = new PVSCLSemParser(sConstraint);

      try {
         PVSCLObject obj = parser.parse();
         // Each accepted string starts from a new, empty context.
         start(obj, createContext());
      } catch (Exception e) {
         Logger.log(e);
      }
   }

   public void acceptCalculation(String sCalculation) {

      PVSCLSemParser parser = new PVSCLSemParser(sCalculation);

      try {
         PVSCLObject obj = parser.parseCalculation();
         start(obj, createContext());
      } catch (Exception e) {
         Logger.log(e);
      }
   }

   protected PVSCLVisitorContext createContext() {
      return new PVSCLVisitorContext();
   }

   protected PVSCLVisitorContext cloneContext(PVSCLVisitorContext context) {
      return new PVSCLVisitorContext(context);
   }

   protected void start(PVSCLObject obj, PVSCLVisitorContext context) {
      show(obj, context);
   }

   protected void show(PVSCLObject obj, PVSCLVisitorContext context) {

      if (obj != null) {
         // ELEMENT, FUNCTION, ITERATOR, LOCAL_DECLS and DEFINITIONS return after their overload
         // runs, so children are not walked generically for them. A PROPERTY breaks out instead,
         // so its overload runs and its children are visited as well. Every other type only has
         // its children visited.
         switch (obj.getType()) {
         case PVSCLObject.ELEMENT:
            show((PVSCLElementRef) obj, context);
            return;

         case PVSCLObject.PROPERTY:
            show((PVSCLPropertyRef) obj, context);
            break;

         case PVSCLObject.FUNCTION:
            show((PVSCLFunctionCall) obj, context);
            return;

         case PVSCLObject.ITERATOR:
            show((PVSCLIterator) obj, context);
            return;

         case PVSCLObject.LOCAL_DECLS:
            show((PVSCLLocalDecls) obj, context);
            return;

         case PVSCLObject.DEFINITIONS:
            show((PVSCLDefinitions) obj, context);
            return;

         default:
            break;
         }

         // Handle children.
         for (PVSCLObject child : obj.getChildren()) {
            show(child, context);
         }
      }
   }

   /**
    * This default does nothing. Subclasses override it to handle element references.
    */
   protected void show(PVSCLElementRef eref, PVSCLVisitorContext context) {
   }

   protected void show(PVSCLLocalDecls ldecl, PVSCLVisitorContext context) {

      // Working on a clone keeps the declared variables from staying visible in the caller's
      // context.
      PVSCLVisitorContext lcontext = cloneContext(context);

      for (PVSCLObject decl : ldecl.getDeclarators()) {

         // Only variable declarators are registered as locals.
         if (decl.getType() == PVSCLObject.VARIABLE_DECL) {
            PVSCLVariableDecl variable = (PVSCLVariableDecl) decl;
            // The initializer is visited before its own name is added. For declarators x then y,
            // y's initializer can see x, but x's initializer sees neither x nor y.
            show(variable.getInitializer(), lcontext);
            // If a name is declared twice, the later declarator replaces the earlier one in the
            // map.
            lcontext.addLocal(variable.getName(), variable);
         }
      }

      show(ldecl.getExpression(), lcontext);
   }

   protected void show(PVSCLDefinitions defs, PVSCLVisitorContext context) {

      // Add local definitions list to context prior to visiting them.

      for (PVSCLObject def : defs.getDefinitions()) {
         // All names are registered before any body is visited, so a body can refer to definitions
         // that come later or to itself. They go into the given context directly, not a clone, so
         // the caller's context keeps them after this call.
         context.addFunction(((PVSCLDefinition) def).getName(), (PVSCLDefinition) def);
      }

      for (PVSCLObject def : defs.getDefinitions()) {
         // Only entries of type DEFINITION have their bodies visited.
         if (def.getType() == PVSCLObject.DEFINITION) {
            show((PVSCLDefinition) def, context);
         }
      }

      show(defs.getExpression(), context);
   }

   protected void show(PVSCLDefinition def, PVSCLVisitorContext context) {

      // Set up identifiers known for definition parameters.

      PVSCLVisitorContext defcontext = cloneContext(context);

      // Each parameter name is bound to the definition object itself, visible only inside the
      // body.
      for (String p : def.getParameters()) {
         defcontext.addLocal(p, def);
      }

      show(def.getBody(), defcontext);
   }

   protected void show(PVSCLIterator iter, PVSCLVisitorContext context) {

      PVSCLVisitorContext itercontext = cloneContext(context);

      // The accumulator initializer is visited before the iterator and accumulator names are
      // added, so it cannot see them.
      show(iter.getAccumulatorInit(), itercontext);

      itercontext.addLocal(iter.getIteratorName(), iter);
      itercontext.addLocal(iter.getAccumulatorName(), iter);

      show(iter.getExpression(), itercontext);
   }

   protected void show(PVSCLFunctionCall fct, PVSCLVisitorContext context) {

      // Arguments are visited in the caller's context. The called function itself is not looked up
      // here.
      for (PVSCLObject arg : fct.getArguments()) {
         show(arg, context);
      }
   }

   protected void show(PVSCLPropertyRef fct, PVSCLVisitorContext context) {
   }

   /**
    * Returns true for references to context, self, true or false.
    */
   protected boolean isSpecial(PVSCLElementRef eref) {
      return eref.isContext() || eref.isSelf() || eref.isTrue() || eref.isFalse();
   }
}
