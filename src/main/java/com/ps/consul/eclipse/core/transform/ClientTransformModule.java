package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.xml.ID;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * Dummy base class to use for simplified client transformations.
 * 
 *
 */
public class ClientTransformModule implements IClientTransformModule, IClientTransformModule3 {

	// our vdm id
	private ID m_VDMID = null;
	
	/**
	 * Get access to the current variant environment.
	 * 
	 * @return null if no variant model is known yet
	 * @throws CoreException If access is not allowed
	 * 
	 */
	protected IVariantModelEnvironment getVariantEnvironment() throws CoreException {
		// The result stays null until init has stored a VDM id. Once an id is known, a missing
		// environment is reported as error 261 rather than returned as null, so callers can tell
		// "not yet" apart from "not allowed".
		IVariantModelEnvironment env = null;
		if (m_VDMID != null) {
			env = ConsulCorePlugin.getDefault().getVDMManager().getVariantEnvironment(m_VDMID);
			if (env == null) {
				throw CoreManager.makeCoreException(ICoreErrorTypes.UNSUPPORTED_OPERATION, "Access to variant environment not allowed in VRM transformation."); //$NON-NLS-1$
			}
		}
		return env;
	}


	/**
	 * @see com.ps.consul.eclipse.core.transform.IClientTransformModule#init(com.ps.consul.eclipse.core.model.IPVVariantModel, com.ps.consul.eclipse.core.model.IPVModel[], java.util.Map, java.util.Map)
	 */
	public ClientTransformStatus init(IPVVariantModel vdm, IPVModel[] models, Map<String,String> variables, Map<String,String> parameter) {
		// Only the id is kept. The environment is looked up again on every getVariantEnvironment
		// call. vdm must not be null here.
		m_VDMID = vdm.getID();
		return ClientTransformStatus.STATUS_OK;
	}

	/**
	 * @see com.ps.consul.eclipse.core.transform.IClientTransformModule#work()
	 */
	public ClientTransformStatus work() {
		// The defaults return the shared STATUS_OK, which throws if setStatus or setMessage is
		// called on it.
		return ClientTransformStatus.STATUS_OK;
	}

	/**
	 * @see com.ps.consul.eclipse.core.transform.IClientTransformModule#done()
	 */
	public ClientTransformStatus done() {
		return ClientTransformStatus.STATUS_OK;
	}

	/**
	 * @see com.ps.consul.eclipse.core.transform.IClientTransformModule3#init(com.ps.consul.eclipse.core.model.IPVVariantModel, com.ps.consul.eclipse.core.model.IPVModel[], java.util.Map, java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public ClientTransformStatus init(IPVVariantModel vdm, IPVModel[] models, Map<String, String> variables,
			Map<String, String> parameter, IProgressMonitor monitor) {
		// The monitor is dropped, so a subclass that overrides only the four-argument init is
		// still reached through IClientTransformModule3.
		return init(vdm,models,variables,parameter);
	}

	/**
	 * @see com.ps.consul.eclipse.core.transform.IClientTransformModule3#work(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public ClientTransformStatus work(IProgressMonitor monitor) {
		return work();
	}

	/**
	 * @see com.ps.consul.eclipse.core.transform.IClientTransformModule3#done(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public ClientTransformStatus done(IProgressMonitor monitor) {
		return done();
	}

}
