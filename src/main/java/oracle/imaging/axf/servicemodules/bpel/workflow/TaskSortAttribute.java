/*
 * Immutable sort instruction: a column name and a direction, with two further flags taken as given
 * by the constructor.
 */
package oracle.imaging.axf.servicemodules.bpel.workflow;

public class TaskSortAttribute {

  private final String column;
  private final boolean firstFlag;
  private final boolean ascending;
  private final boolean secondFlag;

  public TaskSortAttribute(String column, boolean firstFlag, boolean ascending,
                           boolean secondFlag) {
    this.column = column;
    this.firstFlag = firstFlag;
    this.ascending = ascending;
    this.secondFlag = secondFlag;
  }

  public String getColumn() {
    return column;
  }

  /**
   * True sorts ascending: the tests' title sort with true puts Alpha invoice before Beta invoice.
   */
  public boolean isAscending() {
    return ascending;
  }
}
