/*
 * Runs a fixed sequence of rebuild tasks over one list of diff actions, each task changing the
 * list in place. The constructor registers the standard tasks, and rebuild runs them in
 * registration order and returns the same list object it was given. The overload then applies
 * caller-supplied tasks after the standard ones.
 */
package com.ps.consul.eclipse.core.model.compare;

import com.ps.consul.eclipse.core.model.compare.rebuild.AddRemoveElementRebuildTask;
import com.ps.consul.eclipse.core.model.compare.rebuild.AddRemoveRestSetRebuildTask;
import com.ps.consul.eclipse.core.model.compare.rebuild.ChildrenRelationsChangesRemover;
import com.ps.consul.eclipse.core.model.compare.rebuild.CleanupRebuildTask;
import com.ps.consul.eclipse.core.model.compare.rebuild.DependencyRelationRebuildTask;
import com.ps.consul.eclipse.core.model.compare.rebuild.ElementSorterRebuildTask;
import com.ps.consul.eclipse.core.model.compare.rebuild.IgnoreRuntimeAttributes;
import com.ps.consul.eclipse.core.model.compare.rebuild.MoveElementRebuildTask;
import com.ps.consul.eclipse.core.model.compare.rebuild.RelationChangesRemover;
import com.ps.consul.eclipse.core.model.compare.rebuild.RenameToConstraintRebuildTask;
import com.ps.consul.eclipse.core.model.compare.rebuild.ScriptRebuildTask;
import com.ps.consul.eclipse.core.model.compare.rebuild.VNameAndDescRebuildTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The DiffRebuilder handles the optimisation of the difference list, to the means:
 * <ul>
 * 	<li>remove one of the same changes</li>
 * 	<li>create one action out of a list of atomic actions (one could be description, one could be a script)</li>
 * 	<li>the rest is tasks themselfes</li>
 * </ul>
 *
 */
public class DiffRebuilder {
	
	private List<IDiffRebuildTask> m_Tasks= new ArrayList<IDiffRebuildTask>();
	private List<IDiffAction> m_Actions;
	
	public DiffRebuilder(List<IDiffAction> actions) {
		m_Actions= actions;

		// Called from the constructor, so a subclass that overrides createStdTasks runs before its
		// own field initialisers have executed.
		createStdTasks();
	}
	
	public List<IDiffAction> rebuild() {
		for( IDiffRebuildTask task: m_Tasks ) {
			// Tasks return nothing; each one sees the list as the tasks before it left it, so
			// order matters.
			task.perform(m_Actions);
		}
		
		return m_Actions;
	}

	public List<IDiffAction> rebuild(List<IDiffRebuildTask> tasks) {
		// Standard tasks always run first, and calling rebuild again runs them again on the
		// already rebuilt list.
		rebuild();
		for( IDiffRebuildTask task: tasks ) {
			task.perform(m_Actions);
		}
		
		return m_Actions;
	}

	protected void createStdTasks() {
		addStdTask(new ScriptRebuildTask());
		addStdTask(new IgnoreRuntimeAttributes());
		addStdTask(new VNameAndDescRebuildTask());
		addStdTask(new ChildrenRelationsChangesRemover());
		addStdTask(new RelationChangesRemover());		
		addStdTask(new DependencyRelationRebuildTask());
		addStdTask(new AddRemoveRestSetRebuildTask());		
		addStdTask(new RenameToConstraintRebuildTask());
		addStdTask(new AddRemoveElementRebuildTask());		
		addStdTask(new MoveElementRebuildTask());
		addStdTask(new CleanupRebuildTask());
		addStdTask(new ElementSorterRebuildTask());
	}
	
	/**
	 * Appends, so a task added here runs after every task registered earlier.
	 */
	protected void addStdTask(IDiffRebuildTask task) {
		m_Tasks.add(task);
	}

	protected void removeStdTask(IDiffRebuildTask task) {
		m_Tasks.remove(task);
	}

}
