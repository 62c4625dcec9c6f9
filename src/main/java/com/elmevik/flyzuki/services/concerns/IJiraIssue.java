/*
 * Declares the per-issue operations: reading an issue, its transitions, comments and worklogs;
 * editing, creating, transitioning and assigning issues; adding or removing attachments, comments
 * and worklogs; and watching. Every method declares ZukiBaseException, so callers handle one
 * checked type, and IJiraServices.manageIssue hands out the implementation.
 */
package com.elmevik.flyzuki.services.concerns;

import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.IssueUpdatedFieldsDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.TransitionDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.entities.WorklogDTO;
import com.elmevik.flyzuki.entities.creators.TransitionCreator;
import com.elmevik.flyzuki.entities.wrappers.CreateMetadataWrapper;
import com.elmevik.flyzuki.entities.wrappers.EditMetadataWrapper;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;

import java.util.List;

public interface IJiraIssue {
	/**
	 * Identified by a plain key string while the other lookups take an IssueDTO; the fields come
	 * back inside EditMetadataWrapper.
	 */
	public EditMetadataWrapper editMeta(String issueKey)
			throws ZukiBaseException;

	public List<TransitionDTO> getIssueTransitions(IssueDTO target) throws ZukiBaseException;

	public IssueDTO getIssue(IssueDTO target) throws ZukiBaseException;

	public WorklogDTO saveWorklog(IssueDTO issue, WorklogDTO worklog)
			throws ZukiBaseException;

	public CommentDTO saveComment(IssueDTO issueDTO, CommentDTO comment)
			throws ZukiBaseException;

	public void updateIssue(IssueDTO issueDTO,
			IssueUpdatedFieldsDTO updatedFields) throws ZukiBaseException;

	/**
	 * Takes no arguments, unlike projectCreateMeta, which is scoped to one project and returns
	 * only a boolean.
	 */
	public CreateMetadataWrapper createMeta() throws ZukiBaseException;

	public boolean projectCreateMeta(ProjectDTO project)
			throws ZukiBaseException;

	public IssueDTO createIssue(IssueDTO issue) throws ZukiBaseException;

	public AttachmentDTO createAttachment(IssueDTO issue,
			AttachmentDTO attachment) throws ZukiBaseException;

	/**
	 * Batch form of createAttachment: a list of attachments for one issue in, a list out.
	 */
	public List<AttachmentDTO> createAttachments(IssueDTO issue,
			List<AttachmentDTO> attachments) throws ZukiBaseException;

	/**
	 * The delete methods receive only the attachment, worklog or comment DTO, with no owning issue
	 * passed alongside.
	 */
	public void deleteAttachment(AttachmentDTO attachmentDTO)
			throws ZukiBaseException;

	public void deleteWorklog(WorklogDTO worklogDTO) throws ZukiBaseException;

	public void deleteComment(CommentDTO commentDTO) throws ZukiBaseException;

	public void transitionTo(IssueDTO target, TransitionCreator transition)
			throws ZukiBaseException;

	public void changeAssignee(IssueDTO issueDTO, UserDTO targetUser)
			throws ZukiBaseException;

	public List<CommentDTO> getComments(IssueDTO issueDTO)
			throws ZukiBaseException;

	public List<WorklogDTO> getWorkLogs(IssueDTO issueDTO)
			throws ZukiBaseException;

	/**
	 * The flag passed in is the watch state wanted after the change. The return value is the
	 * resulting state.
	 */
	public boolean changeWatch(IssueDTO issue, boolean watch)
			throws ZukiBaseException;

	/**
	 * Takes only the issue, without the wanted state that changeWatch receives.
	 */
	public boolean toggleWatch(IssueDTO issue) throws ZukiBaseException;
}
