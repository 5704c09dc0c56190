/*
 * Plain holder of the filter, paging, search and sort settings of one task-list request, carried
 * inside a TaskContext; every field starts null or zero until the caller sets it.
 */
package oracle.imaging.axf.servicemodules.bpel.workflow;

import java.util.List;

/**
 * What a task list asks the server for. A null view is the inbox; StartRow and EndRow are
 * one-based and inclusive.
 */
public class TaskQuery {

  private String viewID;
  /**
   * Restricts the list to these definitions; the tests expect a comma list from TASK_DEF, spaces
   * after commas included, to narrow results this way.
   */
  private List<String> taskDefinitionNames;
  private String processID;
  private List<String> skipIDs;
  /**
   * With startRow 2 and endRow 4 the rows are the second, third and fourth; the tests ask the view
   * list for index 2 and range 2 and get rows three and four.
   */
  private int startRow;
  private int endRow;
  /**
   * The tests expect a lower-case alpha to match the title Alpha invoice, so matching ignores
   * case.
   */
  private String search;
  /**
   * The tests expect a null sort column from the facade to clear the sort, returning tasks in id
   * order.
   */
  private List<TaskSortAttribute> sorts;

  public String getViewID() {
    return viewID;
  }

  public void setViewID(String viewID) {
    this.viewID = viewID;
  }

  public List<String> getTaskDefinitionNames() {
    return taskDefinitionNames;
  }

  public void setTaskDefinitionNames(List<String> taskDefinitionNames) {
    this.taskDefinitionNames = taskDefinitionNames;
  }

  public String getProcessID() {
    return processID;
  }

  public void setProcessID(String processID) {
    this.processID = processID;
  }

  public List<String> getSkipIDs() {
    return skipIDs;
  }

  public void setSkipIDs(List<String> skipIDs) {
    this.skipIDs = skipIDs;
  }

  public int getStartRow() {
    return startRow;
  }

  public void setStartRow(int startRow) {
    this.startRow = startRow;
  }

  public int getEndRow() {
    return endRow;
  }

  public void setEndRow(int endRow) {
    this.endRow = endRow;
  }

  public String getSearch() {
    return search;
  }

  public void setSearch(String search) {
    this.search = search;
  }

  public List<TaskSortAttribute> getSorts() {
    return sorts;
  }

  public void setSorts(List<TaskSortAttribute> sorts) {
    this.sorts = sorts;
  }
}
