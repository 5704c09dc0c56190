/*
 * Stand-in for a connection to the BPEL workflow server: AxfConnectionFactory makes it from the
 * properties map when the solution's CONNECTION_PROVIDER names this class. It works on the
 * in-memory BpelServer of BPEL_CONNECTION, as PROXY_USER, and hands out copies of the tasks.
 */
package bpelserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.imaging.axf.resources.AxfException;
import oracle.imaging.axf.servicemodules.bpel.BpelWorkflowService;
import oracle.imaging.axf.servicemodules.bpel.workflow.BpelUser;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskContext;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskInfo;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskQuery;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskSortAttribute;

/**
 * Serves workflow calls from the in-memory BpelServer shared under the BPEL_CONNECTION name,
 * instead of reaching a running workflow server. It takes PROXY_USER as the authenticated user
 * without checking any credentials. Queries filter and sort that stored map on each call. Lock
 * checks compare the task's holder with that user. Tasks handed out are copies, so a caller's
 * changes reach the stored task only through updateTask, updatePayLoad, setComment, completeTask
 * or the acquire and release calls.
 */
public class BpelServerConnection implements BpelWorkflowService {

  private static final String COMPLETED = "COMPLETED";

  private final BpelServer server;
  private final String user;
  private final boolean autoLocking;

  public BpelServerConnection(Map<String, String> properties) {
    server = BpelServer.get(properties.get("BPEL_CONNECTION"));
    user = properties.get("PROXY_USER");
    autoLocking = Boolean.parseBoolean(properties.get("USE_AUTOTASK_LOCKING"));
    server.connections.add(this);
  }

  public TaskContext getTaskContext() {
    return new TaskContext();
  }

  /** The open tasks that match the query, sorted by its first sort attribute; no paging. */
  private List<TaskInfo> matching(TaskQuery query) {
    List<String> view =
      query.getViewID() == null ? null : server.viewFilters.get(query.getViewID());
    String search = query.getSearch() == null ? null : query.getSearch().toLowerCase();
    List<TaskInfo> found = new ArrayList<TaskInfo>();
    for (TaskInfo task : server.tasks.values()) {
      if (!COMPLETED.equals(task.getState())
          && (query.getViewID() == null
              || view != null && view.contains(task.getTaskDefinitionName()))
          && (query.getTaskDefinitionNames() == null
              || query.getTaskDefinitionNames().contains(task.getTaskDefinitionName()))
          && (query.getProcessID() == null || query.getProcessID().equals(task.getProcessId()))
          && (query.getSkipIDs() == null || !query.getSkipIDs().contains(task.getId()))
          && (search == null
              || task.getTitle() != null && task.getTitle().toLowerCase().contains(search))) {
        found.add(task);
      }
    }
    List<TaskSortAttribute> sorts = query.getSorts();
    if (sorts != null && !sorts.isEmpty()) {
      final TaskSortAttribute sort = sorts.get(0);
      Comparator<TaskInfo> order =
        Comparator.comparing((TaskInfo task) -> property(task, sort.getColumn()),
                             Comparator.nullsLast(Comparator.<String>naturalOrder()));
      Collections.sort(found, sort.isAscending() ? order : order.reversed());
    }
    return found;
  }

  /** Rows StartRow to EndRow, one-based and inclusive; a StartRow below 1 counts from row 1. */
  public List<TaskInfo> getTasks(TaskContext context) {
    TaskQuery query = context.getTaskQuery();
    List<TaskInfo> found = matching(query);
    List<TaskInfo> page = new ArrayList<TaskInfo>();
    int last = Math.min(query.getEndRow(), found.size());
    for (int row = Math.max(query.getStartRow(), 1); row <= last; row++) {
      page.add(copy(found.get(row - 1)));
    }
    return page;
  }

  public int getTaskCount(TaskContext context) {
    return matching(context.getTaskQuery()).size();
  }

  public HashMap<String, String> getViews() {
    return server.viewLabels.isEmpty()
      ? null : new LinkedHashMap<String, String>(server.viewLabels);
  }

  private TaskInfo find(String taskId) throws AxfException {
    TaskInfo task = server.tasks.get(taskId);
    if (task == null) {
      throw new AxfException("No task " + taskId, null);
    }
    return task;
  }

  /** The stored task, when nobody but this connection's user holds it. */
  private TaskInfo notHeldByOthers(String taskId) throws AxfException {
    TaskInfo task = find(taskId);
    if (task.getAcquiredBy() != null && !task.getAcquiredBy().equals(user)) {
      throw new AxfException("Task " + taskId + " is held by " + task.getAcquiredBy(), null);
    }
    return task;
  }

  public TaskInfo acquireTask(String taskId) throws AxfException {
    TaskInfo task = notHeldByOthers(taskId);
    task.setAcquiredBy(user);
    return copy(task);
  }

  public void releaseTask(String taskId) throws AxfException {
    notHeldByOthers(taskId).setAcquiredBy(null);
  }

  public TaskInfo acquireNextAvailableTask(TaskContext context) {
    for (TaskInfo task : matching(context.getTaskQuery())) {
      if (task.getAcquiredBy() == null) {
        if (autoLocking) {
          task.setAcquiredBy(user);
        }
        return copy(task);
      }
    }
    return null;
  }

  public TaskInfo getTaskDetails(String taskId, TaskContext context) throws AxfException {
    return copy(find(taskId));
  }

  public List<BpelUser> searchBPELUsers(String value) {
    return search(server.users, "name", value);
  }

  public List<BpelUser> searchBPELUsers(String attribute, String value) {
    return search(server.users, attribute, value);
  }

  public List<BpelUser> searchBPELGroups(String value) {
    return search(server.groups, "name", value);
  }

  /** Those whose attribute matches value, * standing for any run of characters, ignoring case. */
  private static List<BpelUser> search(List<BpelUser> candidates, String attribute, String value) {
    Pattern pattern = Pattern.compile(Arrays.stream(value.split("\\*", -1)).map(Pattern::quote)
                                      .collect(Collectors.joining(".*")), Pattern.CASE_INSENSITIVE);
    List<BpelUser> found = new ArrayList<BpelUser>();
    for (BpelUser candidate : candidates) {
      String text = property(candidate, attribute);
      if (text != null && pattern.matcher(text).matches()) {
        found.add(candidate);
      }
    }
    return found;
  }

  public void setComment(String taskId, String comment) throws AxfException {
    find(taskId).getComments().add(user + ": " + comment);
  }

  public void updateTask(TaskInfo task) throws AxfException {
    find(task.getId());
    server.tasks.put(task.getId(), copy(task));
  }

  public TaskInfo updatePayLoad(TaskInfo task) throws AxfException {
    TaskInfo stored = find(task.getId());
    stored.setPayload(task.getPayload());
    return copy(stored);
  }

  public void completeTask(TaskInfo task, String outcome) throws AxfException {
    TaskInfo stored = notHeldByOthers(task.getId());
    stored.setOutcome(outcome);
    stored.setState(COMPLETED);
  }

  public String getAuthenticatedUser() {
    return user;
  }

  public void dispose() {
    server.connections.remove(this);
  }

  /** A bean property by name, such as title for getTitle(), as text. */
  private static String property(Object bean, String name) {
    try {
      Object value = bean.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) +
                                               name.substring(1)).invoke(bean);
      return value == null ? null : value.toString();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("No property " + name, e);
    }
  }

  private static TaskInfo copy(TaskInfo task) {
    TaskInfo copy = new TaskInfo();
    copy.setId(task.getId());
    copy.setTitle(task.getTitle());
    copy.setTaskDefinitionName(task.getTaskDefinitionName());
    copy.setProcessId(task.getProcessId());
    copy.setState(task.getState());
    copy.setOutcome(task.getOutcome());
    copy.setAcquiredBy(task.getAcquiredBy());
    copy.setPayload(task.getPayload());
    copy.getComments().addAll(task.getComments());
    copy.getAttachments().addAll(task.getAttachments());
    return copy;
  }
}
