package com.elmevik.flyzuki.activities;

import com.elmevik.flyzuki.entities.wrappers.CreateMetadataWrapper;

/**
 * Gives read access to the create-issue metadata an implementer holds.
 */
public interface CreateIssueMetadataContainer {

	public CreateMetadataWrapper getCreateIssueMetadata();

}
