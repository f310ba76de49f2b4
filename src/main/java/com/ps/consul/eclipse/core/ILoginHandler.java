package com.ps.consul.eclipse.core;

/**
 * Opens a session on a core server for one login type offered by the server (e.g. "licence",
 * "md5digestlogon", "systemlogon").
 */
public interface ILoginHandler {

    /**
     * Performs the login.
     * @param cman the core manager to log in to
     * @param type the login type
     * @return the result of the login, may be {@code null}
     */
    public LoginResult doLogin(ICoreManager cman, String type);
}
