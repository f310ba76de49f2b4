package com.ps.consul.eclipse.core.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IServerErrorTypes;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelCreator;
import com.ps.xml.ID;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIn;

/**
 * Remote projects on a remote core: list, create, open, revisions, delete; a model of a
 * project opened by its pvrm URL.
 */
public class RemoteProjectManagerTest {

	private static StandIn s_Core;

	@BeforeClass
	public static void startCore() throws Exception {
		s_Core = StandIn.signedIn("carol", "pw"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@AfterClass
	public static void stopCore() {
		s_Core.close();
	}

	@Test
	public void projectLifecycle() throws Exception {
		RemoteProjectManager rpm = RemoteProjectManager.getInstance();
		URL url = s_Core.getURL();

		ID pid = rpm.createProject(url, "Demo", "a demo project").getID(); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Demo", rpm.getProjectListItem(url, pid).getName()); //$NON-NLS-1$

		RemoteProject project = rpm.openProject(url, pid);
		assertSame(project, rpm.getProject(pid));
		assertTrue(project.getRootEntry().isDirectory());

		// a model put into the project comes back as its entry and opens by its pvrm URL
		IPVModel car = ModelCreator.createModel("Car", "ps:fm"); //$NON-NLS-1$ //$NON-NLS-2$
		RemoteEntry entry = project.importModel(car, null);
		assertEquals("ps:fm", entry.getModelType()); //$NON-NLS-1$
		assertEquals("Car.xfm", entry.getFilename()); //$NON-NLS-1$
		IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
		IPVModel opened = mman.openModel(entry.getModelUrl());
		assertEquals(car.getID(), opened.getID());
		assertEquals("Car", opened.getName()); //$NON-NLS-1$
		mman.closeModel(opened);

		// a version, then a branch of that version in one command list
		rpm.createProjectVersion("v1", project, null); //$NON-NLS-1$
		rpm.createProjectBranch("b1", null, project, "v1"); //$NON-NLS-1$ //$NON-NLS-2$
		RemoteProjectListItem item = rpm.getProjectListItem(url, pid);
		assertEquals(RemoteProjectManager.VERSION, item.getRevisionType("v1")); //$NON-NLS-1$
		assertEquals(RemoteProjectManager.BRANCH, item.getRevisionType("b1")); //$NON-NLS-1$
		try {
			rpm.createProjectVersion("v1", project, null); //$NON-NLS-1$
			fail("revision created twice"); //$NON-NLS-1$
		} catch (CoreException e) {
			assertEquals(IServerErrorTypes.FOUND_REVISION_TWICE, e.getStatus().getCode());
		}

		rpm.closeProject(project);
		assertFalse(rpm.hasProject(pid));

		// the version keeps the model
		RemoteProject v1 = rpm.openProject(url, pid, "v1"); //$NON-NLS-1$
		RemoteEntry v1entry = v1.getEntry(entry.getID());
		URL v1url = v1entry.getModelUrl();
		assertEquals("v1", v1url.getRef()); //$NON-NLS-1$
		opened = mman.openModel(v1url);
		assertEquals(car.getID(), opened.getID());
		mman.closeModel(opened);
		rpm.closeProject(v1);

		rpm.deleteProject(url, pid, "b1"); //$NON-NLS-1$
		rpm.deleteProject(url, pid);
		assertNull(rpm.getProjectListItem(url, pid));
		try {
			rpm.openProject(url, pid);
			fail("deleted project opened"); //$NON-NLS-1$
		} catch (CoreException e) {
			assertEquals(IServerErrorTypes.NO_PROJECT, e.getStatus().getCode());
		}
	}
}
