/*
 * Combines the generated content object API with identifiability into one base type for nodes that
 * carry content.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IContentObjectAPI;

public interface IPVContentObject extends IContentObjectAPI, IPVIdentifiable {}
