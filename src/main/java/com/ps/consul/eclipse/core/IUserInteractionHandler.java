package com.ps.consul.eclipse.core;

/**
 * Asks the user (or a headless replacement) how to go on in a situation the core manager cannot
 * decide alone. Handlers are registered per action name, e.g. "ACTION_SERVER_UNKNOWN" (infos {url};
 * answer 2 if the server was registered and the request can be retried).
 */
public interface IUserInteractionHandler {

    /**
     * Performs the interaction.
     * @param core the core manager concerned, may be {@code null}
     * @param infos the infos of the action
     * @return the answer code of the action
     */
    public int doInteraction(ICoreManager core, String[] infos);
}
