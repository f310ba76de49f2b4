/*
 * Keeps a lookup table from function names to PVSCL function objects, with optional chaining to a
 * parent registry. A single shared instance is built once, filling its own table with the built-in
 * functions; further registries made with the public constructor start empty and fall back to
 * their parent for any name they do not hold. Lookups, name listings and function listings walk
 * the parent chain, so a child's own entries take precedence over, and are listed alongside, those
 * of its ancestors. Registration and removal only ever change the registry they are called on.
 */
package com.ps.consul.eclipse.ui.pvscleditor.evaluator;

import com.ps.consul.eclipse.ui.pvscleditor.function.AbsFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.AllChildrenFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.AppendFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.AsSetFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.AttributeFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.CharactersFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ChildFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ChildrenByStateFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ChildrenFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ClassFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.CollectFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.DefaultSelectedFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ElementFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.FailFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.FloorFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ForAllFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.GetFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.HasAttributeFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.HasElementFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.HasModelFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.IdFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.IndexOfFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.InformFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.IsContainerFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.IsFixedFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.IsInheritableFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.IsKindOfFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ItemFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.IterateFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.MaxFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.MinFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ModelFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ModelsFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.NameFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ParentFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.PrependFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.RelationsFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.RootElementFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.RoundFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.SelectFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.SelectedChildrenFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.SelectedFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.SelectionStateFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.SelectorFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.SizeFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.SubStringFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.SumFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.TargetFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.TargetsFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ToFloatFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ToLowerCaseFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ToStringFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.ToUpperCaseFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.TypeFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.VariationTypeFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.WarnFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each registry owns its own name table; a parent is shared by reference, so functions registered
 * on the parent later are also visible through every child.
 */
public class PVSCLFunctionRegistry {

    /**
     * Keyed by each function's own getName() value, so a function is always found under the name
     * it reports.
     */
    private Map<String, PVSCLFunction> m_Functions = new HashMap<String, PVSCLFunction>();

    /**
     * Null for the shared instance, which ends the lookup chain.
     */
    private PVSCLFunctionRegistry m_Parent = null;

    /**
     * Built eagerly when the class is loaded; the instance field initializer for the function map
     * runs before the constructor body, so register() can be called from within the constructor.
     */
    private static PVSCLFunctionRegistry m_Instance = new PVSCLFunctionRegistry();

    public static PVSCLFunctionRegistry getInstance() {
        return m_Instance;
    }

    /**
     * Private so that the built-in set is created only for the shared instance; registering two
     * functions with the same name would keep only the later one.
     */
    private PVSCLFunctionRegistry() {

        // Iteration
        register(new IterateFunction());
        // The order of registration has no effect on lookup, because entries are stored in a hash
        // map.
        register(new CollectFunction());
        register(new ForAllFunction());

        register(new AbsFunction());
        register(new AllChildrenFunction());
        register(new AppendFunction());
        register(new AsSetFunction());
        register(new AttributeFunction());
        register(new CharactersFunction());
        register(new ChildFunction());
        register(new ChildrenFunction());
        register(new ChildrenByStateFunction());
        register(new ClassFunction());
        register(new DefaultSelectedFunction());
        register(new ElementFunction());
        register(new FailFunction());
        register(new FloorFunction());
        register(new GetFunction());
        register(new HasAttributeFunction());
        register(new HasElementFunction());
        register(new HasModelFunction());
        register(new InformFunction());
        register(new WarnFunction());
        register(new IdFunction());
        register(new IndexOfFunction());
        register(new IsContainerFunction());
        register(new IsFixedFunction());
        register(new IsInheritableFunction());
        register(new IsKindOfFunction());
        register(new ItemFunction());
        register(new MaxFunction());
        register(new MinFunction());
        register(new ModelFunction());
        register(new ModelsFunction());
        register(new NameFunction());
        register(new ParentFunction());
        register(new PrependFunction());
        register(new RelationsFunction());
        register(new RoundFunction());
        register(new RootElementFunction());
        register(new SelectFunction());
        register(new SelectedFunction());
        register(new SelectedChildrenFunction());
        register(new SelectionStateFunction());
        register(new SelectorFunction());
        register(new SizeFunction());
        register(new SubStringFunction());
        register(new SumFunction());
        register(new TargetFunction());
        register(new TargetsFunction());
        register(new ToLowerCaseFunction());
        register(new ToUpperCaseFunction());
        register(new ToFloatFunction());
        register(new ToStringFunction());
        register(new TypeFunction());
        register(new VariationTypeFunction());

    }

    /**
     * A child registry holds no functions of its own at first; passing null gives a standalone
     * empty registry with no fallback.
     */
    public PVSCLFunctionRegistry(PVSCLFunctionRegistry parent) {
        m_Parent = parent;
    }

    /**
     * Returns false only when the name is absent here and either there is no parent or the parent
     * chain lacks it as well, so each level is checked recursively.
     */
    public boolean has(String name) {
        if (!m_Functions.containsKey(name) && (m_Parent == null || !m_Parent.has(name))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the nearest definition: a function registered here hides one of the same name in any
     * ancestor, and null comes back when no level has the name.
     */
    public PVSCLFunction get(String name) {
        PVSCLFunction f = m_Functions.get(name);
        if (f == null && m_Parent != null) {
            f = m_Parent.get(name);
        }
        return f;
    }

    /**
     * Replaces any function already registered here under the same name; a same-named function in
     * a parent is shadowed rather than changed.
     */
    public void register(PVSCLFunction func) {
        m_Functions.put(func.getName(), func);
    }

    /**
     * Removes only this registry's own entry, so if a parent also defines the name, has() and
     * get() still find the parent's function afterwards.
     */
    public void unregister(String name) {
        m_Functions.remove(name);
    }

    /**
     * Own names come first and the parent's full list is appended, so a name defined both here and
     * in a parent appears once for each level that defines it.
     */
    public List<String> getNames() {
        List<String> result = new ArrayList<String>(m_Functions.keySet());
        if (m_Parent != null) {
            result.addAll(m_Parent.getNames());
        }
        // Sorting happens at every level, so the combined list returned to the caller is in
        // ascending string order.
        Collections.sort(result);
        return result;
    }

    /**
     * Collects function objects in the same way as getNames(), including shadowed ancestor
     * functions.
     */
    public List<PVSCLFunction> getFunctions() {
        List<PVSCLFunction> result = new ArrayList<PVSCLFunction>(m_Functions.values());
        if (m_Parent != null) {
            result.addAll(m_Parent.getFunctions());
        }
        // Collections.sort is stable, so for equal names this registry's function stays ahead of
        // the parent's; for example, with a child and a parent each defining a function named
        // size, the child's one is listed first.
        Collections.sort(result, new Comparator<PVSCLFunction>() {
            public int compare(PVSCLFunction o1, PVSCLFunction o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        return result;
    }
}
