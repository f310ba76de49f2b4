/*
 * Example: the host's part. A host tool loads the core through ToolConnector (the core plugin on the
 * installation folder, here the core-server stand-in under stubs/), starts the UI and float plugins
 * with init, signs in on a remote core, opens a feature model and a variant model there, evaluates
 * the variant, prints the selected elements and disposes. On the way it shows the local core
 * refusing the licence. Build and run it as README.md ("Example") says, from the checkout.
 *
 *   java ... HostExample [CORE-URL [USER [PASSWORD]]]   (default http://127.0.0.1:9090/ demo demo)
 */
import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IEvaluationManager;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.ToolConnector;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.internal.CoreOneTimeAuthData;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.ui.dialogs.LicenceLoginHandler;
import com.ps.consul.eclipse.ui.floatplugin.LicenseServer;
import com.ps.consul.eclipse.ui.remote.MD5DigestLogonHandler;
import com.ps.consul.eclipse.ui.remote.SystemLogonHandler;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;

public class HostExample {

	public static void main(String[] args) throws Exception {
		URL core = new URL(args.length > 0 ? args[0] : "http://127.0.0.1:9090/"); //$NON-NLS-1$
		String user = args.length > 1 ? args[1] : "demo"; //$NON-NLS-1$
		String password = args.length > 2 ? args[2] : "demo"; //$NON-NLS-1$

		// the host's start: the core plugin, on the installation folder that holds the local core
		ToolConnector connector = new ToolConnector(new File("stubs/core-server")); //$NON-NLS-1$
		// the licence login: the project's handler, given the licence the host has stored
		LicenceLoginHandler licence = new LicenceLoginHandler() {
			@Override
			protected byte[] getStoredLicense() {
				return "<licence><type>node</type></licence>".getBytes(); //$NON-NLS-1$
			}

			@Override
			protected boolean askForLicence(ICoreManager cman, String msg) {
				System.out.println("licence login: " + msg); //$NON-NLS-1$
				return false;
			}
		};
		// building a LicenseServer asks the local core for the mac addresses and the user name,
		// so it starts the local core (stubs/core-server/server/bin/variantsd)
		connector.init(licence, new LicenseServer());
		connector.registerServerLoginHandler(new MD5DigestLogonHandler(), new SystemLogonHandler());
		try {
			// the local core asks for the licence login and refuses the licence
			try {
				ConsulCorePlugin.getDefault().getLocalCoreManager().getSessionKey();
				System.out.println("local core: licence accepted"); //$NON-NLS-1$
			} catch (CoreException e) {
				System.out.println("local core: refused (" + e.getStatus().getCode() + "): " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// the remote core: not known yet, so init's handler for unknown servers adds it
			ICoreManager remote = ConsulCorePlugin.getDefault().getCoreManager(core);
			CoreOneTimeAuthData.set(remote, user, password, null);
			System.out.println("remote core " + core + ": session " + remote.getSessionKey()); //$NON-NLS-1$ //$NON-NLS-2$

			// the models are files the core reads: their URLs are the core's URL and the file path
			IModelManager models = ConsulCorePlugin.getDefault().getModelManager();
			URL fmURL = new URL(core, new File("example/models/car.xfm").getAbsolutePath()); //$NON-NLS-1$
			URL vdmURL = new URL(core, new File("example/models/mycar.vdm").getAbsolutePath()); //$NON-NLS-1$
			IPVModel fm = models.openModel(fmURL);
			IPVVariantModel vdm = (IPVVariantModel)models.openModel(vdmURL);
			System.out.println("opened " + fm.getName() + " and " + vdm.getName()); //$NON-NLS-1$ //$NON-NLS-2$

			// evaluate the variant over a configuration space that uses the feature model
			ConfigSpace cs = new ConfigSpace(new File("target/example/cs"), true); //$NON-NLS-1$
			cs.addUsedModel(fm.getID(), "ps:fm", fmURL); //$NON-NLS-1$
			IEvaluationManager evaluation = ConsulCorePlugin.getDefault().getEvaluationManager();
			evaluation.evaluate(vdm, cs, new EvaluateSettings(true, false), null);
			IVariantResult result = evaluation.getLastResult(vdm);
			System.out.println("variant " + vdm.getName() + (result.getSuccess() ? " is valid" : " has problems") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ", selected elements:"); //$NON-NLS-1$
			for (IPVElement element : fm.getElementList()) {
				if (result.hasElement(element.getID())) {
					System.out.println("  " + element.getName()); //$NON-NLS-1$
				}
			}

			models.closeModel(vdm);
			models.closeModel(fm);
			remote.disconnect();
		} finally {
			connector.dispose();
		}
	}
}
