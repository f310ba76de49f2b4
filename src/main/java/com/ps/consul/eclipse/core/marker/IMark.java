package com.ps.consul.eclipse.core.marker;

/**
 * A mark (marker) on a model item, e.g. a problem reported by a core server.
 */
public interface IMark {
}
