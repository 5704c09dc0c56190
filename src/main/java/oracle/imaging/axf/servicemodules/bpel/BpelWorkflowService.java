/*
 * Operations on BPEL tasks, views, users and groups for one authenticated user. The tests reach
 * them only through BPELFacade, which keeps one implementation per cid and user and passes a
 * TaskContext to the list, count and next-task calls.
 */
package oracle.imaging.axf.servicemodules.bpel;

import java.util.HashMap;
import java.util.List;

import oracle.imaging.axf.resources.AxfException;
import oracle.imaging.axf.servicemodules.bpel.workflow.BpelUser;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskContext;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskInfo;

/**
 * A connection to the BPEL workflow server, made by AxfConnectionFactory for one user.
 */
public interface BpelWorkflowService {

  TaskContext getTaskContext() throws AxfException;

  List<TaskInfo> getTasks(TaskContext context) throws AxfException;

  int getTaskCount(TaskContext context) throws AxfException;

  /** The server's views, id to label; null when it has none. */
  HashMap<String, String> getViews() throws AxfException;

  TaskInfo acquireTask(String taskId) throws AxfException;

  void releaseTask(String taskId) throws AxfException;

  /**
   * Through the facade, the tests expect tasks already held to be skipped, and an empty TaskInfo
   * with a null id when none is free.
   */
  TaskInfo acquireNextAvailableTask(TaskContext context) throws AxfException;

  TaskInfo getTaskDetails(String taskId, TaskContext context) throws AxfException;

  List<BpelUser> searchBPELUsers(String value) throws AxfException;

  List<BpelUser> searchBPELUsers(String attribute, String value) throws AxfException;

  List<BpelUser> searchBPELGroups(String value) throws AxfException;

  /**
   * The tests expect the text stored as "user: text" with the connection's user.
   */
  void setComment(String taskId, String comment) throws AxfException;

  void updateTask(TaskInfo task) throws AxfException;

  /**
   * Unlike updateTask it returns a task, which the tests expect to carry the new payload.
   */
  TaskInfo updatePayLoad(TaskInfo task) throws AxfException;

  /**
   * The tests expect the outcome recorded and the task gone from later lists and counts.
   */
  void completeTask(TaskInfo task, String outcome) throws AxfException;

  String getAuthenticatedUser();

  void dispose();
}
