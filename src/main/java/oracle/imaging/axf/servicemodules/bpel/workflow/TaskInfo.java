/*
 * Mutable bean for one workflow task as it passes between server and caller: identity, definition
 * and process, state, outcome, holder and payload, plus comment and attachment lists. The lists
 * start empty rather than null, and their getters hand out the live lists, so callers add to them
 * directly, as the tests do with attachments.
 */
package oracle.imaging.axf.servicemodules.bpel.workflow;

import java.util.ArrayList;

public class TaskInfo {

  private String id;
  private String title;
  private String taskDefinitionName;
  private String processId;
  private String state;
  private String outcome;
  private String acquiredBy;
  private String payload;
  /**
   * No setter exists; comments are added through the returned list.
   */
  private ArrayList<String> comments = new ArrayList<String>();
  private ArrayList<TaskAttachmentAttribute> attachments =
    new ArrayList<TaskAttachmentAttribute>();

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTaskDefinitionName() {
    return taskDefinitionName;
  }

  public void setTaskDefinitionName(String taskDefinitionName) {
    this.taskDefinitionName = taskDefinitionName;
  }

  public String getProcessId() {
    return processId;
  }

  public void setProcessId(String processId) {
    this.processId = processId;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getOutcome() {
    return outcome;
  }

  /**
   * Set on completion, for example to APPROVE in the tests.
   */
  public void setOutcome(String outcome) {
    this.outcome = outcome;
  }

  public String getAcquiredBy() {
    return acquiredBy;
  }

  /**
   * Null means no one holds the task; the tests expect release to set it back to null.
   */
  public void setAcquiredBy(String acquiredBy) {
    this.acquiredBy = acquiredBy;
  }

  public String getPayload() {
    return payload;
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }

  /** Each comment as "author: text". */
  public ArrayList<String> getComments() {
    return comments;
  }

  public ArrayList<TaskAttachmentAttribute> getAttachments() {
    return attachments;
  }
}
