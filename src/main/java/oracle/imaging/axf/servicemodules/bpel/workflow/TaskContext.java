/*
 * Wraps one mutable TaskQuery that is created with the context and never replaced.
 */
package oracle.imaging.axf.servicemodules.bpel.workflow;

public class TaskContext {

  private final TaskQuery taskQuery = new TaskQuery();

  public TaskQuery getTaskQuery() {
    return taskQuery;
  }
}
