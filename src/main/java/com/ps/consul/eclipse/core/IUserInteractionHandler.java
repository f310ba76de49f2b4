package com.ps.consul.eclipse.core;

/**
 * Asks the user (or a headless replacement) how to go on in a situation the core manager cannot
 * decide alone. Handlers are registered per action, e.g. {@link #ACTION_SERVER_UNKNOWN}.
 */
public interface IUserInteractionHandler {

    /** Infos {url}; return 2 if the server was registered and the request can be retried. */
    public static final String ACTION_SERVER_UNKNOWN = "ACTION_SERVER_UNKNOWN"; //$NON-NLS-1$

    /** Infos {plugin version, server version}; return 0 cancel, 1 continue, 2 restart local server. */
    public static final String ACTION_SERVER_VERSION_MISMATCH = "ACTION_SERVER_VERSION_MISMATCH"; //$NON-NLS-1$

    /** Infos {expiration}. */
    public static final String ACTION_SERVER_EXPIRATION_WARNING = "ACTION_SERVER_EXPIRATION_WARNING"; //$NON-NLS-1$

    /** Infos {session id}. */
    public static final String ACTION_SET_INITIAL_SESSION_PROPERTIES = "ACTION_SET_INITIAL_SESSION_PROPERTIES"; //$NON-NLS-1$

    /**
     * Performs the interaction.
     * @param core the core manager concerned, may be {@code null}
     * @param infos the infos of the action
     * @return the answer code of the action
     */
    public int doInteraction(ICoreManager core, String[] infos);
}
