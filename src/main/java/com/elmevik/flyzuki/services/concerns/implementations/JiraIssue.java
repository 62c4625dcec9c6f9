/*
 * Issue operations against the Jira REST API. Each method builds a route, either from the issue's
 * self URL or from a key filled into a path template. It sends the request with createResponse or
 * createFilesResponse from BaseJiraService, then passes the ClientResponse to readResponseTemplate
 * along with an anonymous reader that turns the body into a DTO. Outgoing bodies are written by
 * the shared mapper under a Jackson view, so only the fields of that view are sent. Most write
 * operations need issue.getSelf() to be set, and getIssue fills it from the key when it is
 * missing.
 */
package com.elmevik.flyzuki.services.concerns.implementations;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.CommentPaginationDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.IssueTransitionsDTO;
import com.elmevik.flyzuki.entities.IssueUpdatedFieldsDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.TransitionDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.entities.WorklogDTO;
import com.elmevik.flyzuki.entities.creators.TransitionCreator;
import com.elmevik.flyzuki.entities.issue.WatchesDTO;
import com.elmevik.flyzuki.entities.views.Views;
import com.elmevik.flyzuki.entities.wrappers.CreateMetadataWrapper;
import com.elmevik.flyzuki.entities.wrappers.EditMetadataWrapper;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.exceptions.ZukiServerException;
import com.elmevik.flyzuki.exceptions.ZukiUnknownException;
import com.elmevik.flyzuki.services.concerns.IJiraIssue;
import com.elmevik.flyzuki.services.routes.Routes;
import com.elmevik.flyzuki.utils.CacheManager;
import com.elmevik.flyzuki.utils.routes.UriParamsCreator;
import com.sun.jersey.api.client.ClientResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared service object for issue calls, reached through getInstance; it keeps no per-call state
 * of its own, and every request is built from the arguments and the cached login.
 */
public class JiraIssue extends BaseJiraService implements IJiraIssue {

  /**
   * Created once when the class loads, so every getInstance call returns this same object.
   */
  private static JiraIssue instance = new JiraIssue();

  /**
   * Private so that getInstance is the only way to obtain the service.
   */
  private JiraIssue() {
  }

  public static synchronized IJiraIssue getInstance() {
    return instance;
  }

  @Override
  public EditMetadataWrapper editMeta(String issueKey) throws ZukiBaseException {
    ClientResponse response =
        createResponse("GET", Routes.getWithArguments("/rest/api/latest/issue/%s/editmeta",
            issueKey));
    return readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<EditMetadataWrapper>() {
          @Override
          public EditMetadataWrapper readValue(ClientResponse response) throws Exception {
            return response.getEntity(EditMetadataWrapper.class);
          }
        });
  }

  @Override
  public CreateMetadataWrapper createMeta() throws ZukiBaseException {
    // No query parameters are put in the map, so the route carries only what UriParamsCreator
    // produces for an empty map.
    Map<String, String> paramsMap = new HashMap<>();
    String params = UriParamsCreator.create(paramsMap);
    ClientResponse response = createResponse("GET", "/rest/api/latest/issue/createmeta" + params);
    return readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<CreateMetadataWrapper>() {
          @Override
          public CreateMetadataWrapper readValue(ClientResponse response) throws Exception {
            return response.getEntity(CreateMetadataWrapper.class);
          }
        });
  }

  @Override
  public boolean projectCreateMeta(final ProjectDTO project) throws ZukiBaseException {
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("expand", "projects.issuetypes.fields");
    paramsMap.put("projectIds", project.getId());
    String params = UriParamsCreator.create(paramsMap);
    ClientResponse response = createResponse("GET", "/rest/api/latest/issue/createmeta" + params);
    return readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<Boolean>() {
          @Override
          public Boolean readValue(ClientResponse response) throws Exception {
            boolean isFound = false;
            CreateMetadataWrapper wrapper = response.getEntity(CreateMetadataWrapper.class);
            // A null body or any project count other than one counts as not found; two or more
            // projects are not merged.
            if (wrapper != null && wrapper.getProjects().size() == 1) {
              isFound = true;
              project.setIssueTypes(wrapper.getProjects().get(0).getIssueTypes());
            }
            return isFound;
          }
        });
  }

  @Override
  public IssueDTO getIssue(final IssueDTO issueBase) throws ZukiBaseException {
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("fields", "*all");
    paramsMap.put("expand", "names,changelog,renderedFields");
    String params = UriParamsCreator.create(paramsMap);
    // When only the key is known, the self route is built from it and stored on the passed object,
    // so later calls on the same object (comments, transitions, watchers) can use getSelf().
    if (issueBase.getSelf() == null) {
      issueBase.setSelf(
          Routes.getWithArguments("/rest/api/latest/issue/%s", issueBase.getKey()));
    }
    // The query string is appended straight onto the self URL.
    ClientResponse response = createResponse("GET", issueBase.getSelf() + params);
    return readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<IssueDTO>() {
          @Override
          public IssueDTO readValue(ClientResponse response) throws Exception {
            return response.getEntity(IssueDTO.class);
          }
        });
  }

  @Override
  public IssueDTO createIssue(IssueDTO issue) throws ZukiBaseException {
    try {
      // The create view limits which issue fields go into the request body.
      final String issueJson =
          getMapper().writerWithView(Views.CreateView.class).writeValueAsString(issue);
      String route;
      String verb;
      // A new issue is posted to the issue collection; an existing one is sent with PUT to its own
      // self URL.
      if (issue.isNewRecord()) {
        route = "/rest/api/latest/issue";
        verb = "POST";
      } else {
        route = issue.getSelf();
        verb = "PUT";
      }
      ClientResponse response = createResponse(verb, route, issueJson);
      IssueDTO saved =
          readResponseTemplate(response,
              new BaseJiraService.ReadResponseFromClient<IssueDTO>() {
                @Override
                public IssueDTO readValue(ClientResponse response) throws Exception {
                  return response.getEntity(IssueDTO.class);
                }
              });
      // The create or update response is not returned directly; the issue is fetched again so the
      // caller gets every field with names, changelog and rendered fields expanded. An update
      // answers with no body, so the issue sent is the one fetched.
      issue = getIssue(saved != null ? saved : issue);
      return issue;
    } catch (IOException e) {
      throw new ZukiServerException(e, null);
    }
  }

  @Override
  public void changeAssignee(IssueDTO issue, UserDTO user) throws ZukiBaseException {
    try {
      final String userJson =
          getMapper().writerWithView(Views.CreateView.class).writeValueAsString(user);
      String route = issue.getSelf() + "/assignee";
      String verb = "PUT";
      ClientResponse response = createResponse(verb, route, userJson);
      readResponseTemplate(response,
          new BaseJiraService.ReadResponseFromClient<IssueDTO>() {
            @Override
            public IssueDTO readValue(ClientResponse response) throws Exception {
              return response.getEntity(IssueDTO.class);
            }
          });
    } catch (IOException exception) {
      // An IOException here carries the assignee-specific message resources.
      throw new ZukiUnknownException(exception, R.string.unknown_exception_message,
          R.string.unknown_exception_message_parsing_assignee_response);
    }
  }

  @Override
  public WorklogDTO saveWorklog(IssueDTO issue, WorklogDTO worklog) throws ZukiBaseException {
    try {
      final String worklogJson =
          getMapper().writerWithView(Views.CreateView.class).writeValueAsString(worklog);

      String route;
      String verb;
      // The issue is used only to build the route for a new worklog; an existing worklog is
      // addressed by its own self URL.
      if (worklog.isNewRecord()) {
        route = issue.getSelf() + "/worklog";
        verb = "POST";
      } else {
        route = worklog.getSelf();
        verb = "PUT";
      }
      // The map stays empty, so nothing is added to the route beyond what UriParamsCreator yields
      // for no parameters.
      Map<String, String> paramsMap = new HashMap<>();
      String params = UriParamsCreator.create(paramsMap);
      ClientResponse response = createResponse(verb, route + params, worklogJson);
      // This overload of readResponseTemplate also receives the worklog-specific message resources
      // along with the reader.
      return readResponseTemplate(response,
          R.string.unknown_exception_message,
          R.string.unknown_exception_message_parsing_worklog_response,
          new BaseJiraService.ReadResponseFromClient<WorklogDTO>() {
            @Override
            public WorklogDTO readValue(ClientResponse response) throws Exception {
              return response.getEntity(WorklogDTO.class);
            }
          });
    } catch (IOException exception) {
      throw new ZukiUnknownException(exception, R.string.unknown_exception_message,
          R.string.unknown_exception_message_saving_worklog);
    }
  }

  @Override
  public void deleteWorklog(WorklogDTO worklog) throws ZukiBaseException {
    ClientResponse response = createResponse("DELETE", worklog.getSelf());
    readResponseTemplate(response,
        R.string.unknown_exception_message, R.string.unknown_exception_deleting_worklog,
        new BaseJiraService.ReadResponseFromClient<WorklogDTO>() {
          @Override
          public WorklogDTO readValue(ClientResponse response) throws Exception {
            return response.getEntity(WorklogDTO.class);
          }
        });
  }

  @Override
  public List<TransitionDTO> getIssueTransitions(IssueDTO issue) throws ZukiBaseException {

    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("expand", "transitions.fields");
    String params = UriParamsCreator.create(paramsMap);
    String route = issue.getSelf() + "/transitions" + params;
    // The route already contains the query string, so it is sent as is.
    ClientResponse response = createResponse("GET", route);
    IssueTransitionsDTO issueTransitionsDTO = readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<IssueTransitionsDTO>() {
          @Override
          public IssueTransitionsDTO readValue(ClientResponse response) throws Exception {
            return response.getEntity(IssueTransitionsDTO.class);
          }
        });
    return issueTransitionsDTO.getTransitions();
  }

  @Override
  public AttachmentDTO createAttachment(IssueDTO issue, AttachmentDTO attachment)
      throws ZukiBaseException {
    List<AttachmentDTO> attachments = new ArrayList<>();
    attachments.add(attachment);
    return createAttachments(issue, attachments).get(0);
  }

  @Override
  public List<AttachmentDTO> createAttachments(IssueDTO issue, List<AttachmentDTO> attachments)
      throws ZukiBaseException {
    List<File> files = new ArrayList<>();
    for (AttachmentDTO attachment : attachments) {
      files.add(attachment.getFile());
    }
    ClientResponse response = createFilesResponse("POST", issue.getSelf() + "/attachments", files);
    return readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<List<AttachmentDTO>>() {
          @Override
          public List<AttachmentDTO> readValue(ClientResponse response) throws Exception {
            // The body is read as a String and parsed with a TypeReference, because getEntity
            // takes a Class and cannot express List<AttachmentDTO> under generic erasure.
            return getMapper().readValue(response.getEntity(String.class),
                new TypeReference<List<AttachmentDTO>>() {
                });
          }
        });
  }

  @Override
  public void deleteAttachment(AttachmentDTO attachment) throws ZukiBaseException {
    ClientResponse response = createResponse("DELETE", attachment.getSelf());
    readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<AttachmentDTO>() {
          @Override
          public AttachmentDTO readValue(ClientResponse response) throws Exception {
            return response.getEntity(AttachmentDTO.class);
          }
        });
  }

  @Override
  public boolean toggleWatch(IssueDTO issue) throws ZukiBaseException {
    ClientResponse response;
    // Unwatching sends DELETE with the user name in a "username" parameter. Watching sends POST
    // with an empty body and the user name in a "user" parameter.
    if (issue.isWatched()) {
      response =
          createResponse("DELETE",
              issue.getSelf() + "/watchers" + UriParamsCreator.create(Collections.singletonMap("username",
                  CacheManager.getInstance().getLogin().getUserName())));
    } else {
      response =
          createResponse("POST",
              issue.getSelf() + "/watchers" + UriParamsCreator.create(Collections.singletonMap("user",
                  CacheManager.getInstance().getLogin().getUserName())), "");
    }
    // The reader returns whatever WatchesDTO the response body holds.
    WatchesDTO watches = readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<WatchesDTO>() {
          @Override
          public WatchesDTO readValue(ClientResponse response) throws Exception {
            return response.getEntity(WatchesDTO.class);
          }
        });
    // The local flag is set from the server's answer; without watches in the response, the
    // requested state is taken as the result.
    boolean result = watches != null ? watches.isWatching() : !issue.isWatched();
    issue.setIsWatched(result);
    return result;
  }

  @Override
  public CommentDTO saveComment(IssueDTO issue, CommentDTO comment) throws ZukiBaseException {
    String route;
    String verb;
    Class<?> view;
    if (comment.isNewRecord()) {
      route = issue.getSelf() + "/comment";
      verb = "POST";
      view = Views.CreateView.class;
    } else {
      route = comment.getSelf();
      verb = "PUT";
      view = Views.UpdateView.class;
    }
    // The chosen view decides which comment fields go into the body.
    ClientResponse response = createResponse(verb, route, comment.toJsonNodes(view));
    return readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<CommentDTO>() {
          @Override
          public CommentDTO readValue(ClientResponse response) throws Exception {
            return response.getEntity(CommentDTO.class);
          }
        });
  }

  @Override
  public void deleteComment(CommentDTO comment) throws ZukiBaseException {
    ClientResponse response = createResponse("DELETE", comment.getSelf());
    readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<CommentDTO>() {
          @Override
          public CommentDTO readValue(ClientResponse response) throws Exception {
            return response.getEntity(CommentDTO.class);
          }
        });
  }

  @Override
  public void transitionTo(IssueDTO issue, TransitionCreator transition)
      throws ZukiBaseException {
    try {
      Class<?> view = Views.CreateTransitionWithFieldsView.class;
      // The with-fields view is used only when the transition carries fields; otherwise the plain
      // transition view is used.
      if (transition.getFields().isEmpty()) {
        view = Views.CreateTransitionView.class;
      }
      String transitionJson =
          getMapper().writerWithView(view).writeValueAsString(transition);
      ClientResponse response =
          createResponse("POST", issue.getSelf() + "/transitions", transitionJson);
      readResponseTemplate(response,
          new BaseJiraService.ReadResponseFromClient<TransitionDTO>() {
            @Override
            public TransitionDTO readValue(ClientResponse response) throws Exception {
              return response.getEntity(TransitionDTO.class);
            }
          });
    } catch (IOException exception) {
      // Serialization failures of the transition become a ZukiUnknownException with no extra
      // messages.
      throw new ZukiUnknownException(exception);
    }
  }

  @Override
  public List<CommentDTO> getComments(IssueDTO issue) throws ZukiBaseException {
    ClientResponse response =
        createResponse("GET",
            Routes.getWithArguments("/rest/api/latest/issue/%s/comment", issue.getKey()));
    CommentPaginationDTO commentPaginationDTO = readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<CommentPaginationDTO>() {
          @Override
          public CommentPaginationDTO readValue(ClientResponse response) throws Exception {
            return response.getEntity(CommentPaginationDTO.class);
          }
        });
    return commentPaginationDTO.getComments();
  }

  @Override
  public List<WorklogDTO> getWorkLogs(IssueDTO issue) throws ZukiBaseException {
    return null;
  }

  @Override
  public boolean changeWatch(IssueDTO issue, boolean watch) throws ZukiBaseException {
    ClientResponse response;
    if (!watch) {
      response =
          createResponse("DELETE",
              issue.getSelf() + "/watchers" + UriParamsCreator.create(Collections.singletonMap("username",
                  CacheManager.getInstance().getLogin().getUserName())));
    } else {
      response =
          createResponse("POST",
              issue.getSelf() + "/watchers" + UriParamsCreator.create(Collections.singletonMap("user",
                  CacheManager.getInstance().getLogin().getUserName())), "");
    }
    WatchesDTO watches =
        readResponseTemplate(response, new BaseJiraService.ReadResponseFromClient<WatchesDTO>() {
          @Override
          public WatchesDTO readValue(ClientResponse response) throws Exception {
            return response.getEntity(WatchesDTO.class);
          }
        });
    // Without watches in the response, the requested state is taken as the result.
    if (watches != null) {
      issue.getFields().setWatches(watches);
    } else {
      issue.setIsWatched(watch);
    }
    return issue.isWatched();
  }

  @Override
  public void updateIssue(IssueDTO issue, IssueUpdatedFieldsDTO fields) throws ZukiBaseException {
    ClientResponse response = createResponse("PUT", issue.getSelf(), fields.toJSON());
    readResponseTemplate(response,
        new BaseJiraService.ReadResponseFromClient<Void>() {
          @Override
          public Void readValue(ClientResponse response) throws Exception {
            // The body is read as a String and dropped, since there is no DTO to build from it;
            // the reader returns null.
            response.getEntity(String.class);
            return null;
          }
        });
  }
}
