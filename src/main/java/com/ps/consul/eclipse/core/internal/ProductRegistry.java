package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;

/**
 * Checks the version of a core server against the version of this client.
 */
public class ProductRegistry {

    /**
     * Checks that the server version has the same major and minor number as the client.
     * @param info the server information
     * @throws CoreException code {@link ICoreErrorTypes#CORE_CLIENT_INCOMPATIBILITY} if not
     */
    public static void checkEquivalent(ServerInformation info) throws CoreException {
        String client = getClientVersion();
        String server = info.getVersion();
        if (!getMajorMinor(client).equals(getMajorMinor(server))) {
            throw CoreManager.makeCoreException(ICoreErrorTypes.CORE_CLIENT_INCOMPATIBILITY,
                    MessageFormat.format(Messages.ProductRegistry_0, server, client));
        }
    }

    /**
     * Checks that the server version equals the client version.
     * @param info the server information
     * @throws CoreException code {@link ICoreErrorTypes#CORE_CLIENT_INCOMPATIBILITY} (4358) if not
     */
    public static void checkPerfect(ServerInformation info) throws CoreException {
        String client = getClientVersion();
        String server = info.getVersion();
        if (server == null || !server.equals(client)) {
            throw CoreManager.makeCoreException(ICoreErrorTypes.CORE_CLIENT_INCOMPATIBILITY,
                    MessageFormat.format(Messages.ProductRegistry_1, server, client));
        }
    }

    private static String getClientVersion() {
        return ConsulCorePlugin.getDefault().getVersion();
    }

    /**
     * "3.2.13" gives "3.2"; null gives "".
     */
    private static String getMajorMinor(String version) {
        if (version == null) {
            return ""; //$NON-NLS-1$
        }
        String[] parts = version.trim().split("\\."); //$NON-NLS-1$
        return (parts.length > 1) ? parts[0] + "." + parts[1] : parts[0]; //$NON-NLS-1$
    }
}
