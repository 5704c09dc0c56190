/*
 * The calling application's part: puts tasks, views and users into the BPEL server stand-in,
 * sets up a solution and opens a conversation, then works the tasks through BPELFacade.
 */
import java.util.Collections;
import java.util.List;

import bpelserver.BpelServer;
import bpelserver.BpelServerConnection;
import oracle.imaging.axf.AxfServiceLocator;
import oracle.imaging.axf.data.beans.AxfSolutionParametersPK;
import oracle.imaging.axf.data.version2.AxfConversation;
import oracle.imaging.axf.data.version2.ParameterSet;
import oracle.imaging.axf.model.bpel.BPELFacade;
import oracle.imaging.axf.service.AxfConfigurationService;
import oracle.imaging.axf.servicemodules.bpel.workflow.BpelUser;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskInfo;

/**
 * Runs the task-list flow once in main: fill the server, configure solution AP, register
 * conversation c1, then list, acquire, comment on and complete a task through one facade.
 */
public class TaskListExample {

  public static void main(String[] args) throws Exception {
    // This name is what the BPEL_CONNECTION attribute below refers to, as the tests do with one
    // name per run.
    BpelServer server = BpelServer.get("example");
    server.addTask(task("101", "Invoice from Wexford Mills", "InvoiceApproval"));
    server.addTask(task("102", "Invoice from Alder Print", "InvoiceApproval"));
    server.addTask(task("103", "Expense claim for travel", "ExpenseApproval"));
    server.addTask(task("104", "Vendor change request", "VendorMaintenance"));
    server.addView("invoices", "Invoices", "InvoiceApproval");
    server.addView("expenses", "Expenses", "ExpenseApproval");
    server.addUser(new BpelUser("jcooper", "Jane", "Cooper", "jane.cooper@example.com"));
    server.addUser(new BpelUser("rlee", "Ray", "Lee", "ray.lee@example.com"));

    // Attributes and parameters must be in place before the facade opens its connection; the tests
    // show a solution missing either attribute fails with AxfException.
    AxfConfigurationService config = AxfServiceLocator.getConfigurationService();
    config.addSolutionAttribute("AP", "BPEL_CONNECTION", "example");
    config.addSolutionAttribute("AP", "CONNECTION_PROVIDER", BpelServerConnection.class.getName());
    // Keyed by command namespace ApTaskList, the same value parameter set p1 carries as
    // COMMAND_NAMESPACE; with a mismatch these parameters wouldn't apply.
    config.addSolutionParameter(parameter("VIEW_LIST"), "expenses,invoices");
    config.addSolutionParameter(parameter("SHOW_INBOX"), "true");
    // The space after the comma is tolerated, as the tests show; task 104's definition isn't
    // listed, so it drops out of the lists.
    config.addSolutionParameter(parameter("TASK_DEF"), "InvoiceApproval, ExpenseApproval");

    AxfConversation conversation = new AxfConversation("jcooper", "AP");
    conversation.addParameterSet("p1", new ParameterSet(
      Collections.singletonMap("COMMAND_NAMESPACE", "ApTaskList")));
    // Registering under c1 lets the facade, given only the cid and user, find the solution and
    // parameter set.
    AxfServiceLocator.getAxfSessionManager().setConversation("c1", conversation);

    BPELFacade facade = new BPELFacade("c1", "jcooper");
    System.out.println("Views (label=id): " + facade.getViews("c1", "p1"));
    // True sorts ascending by title, so the first row is task 103.
    List<TaskInfo> tasks = facade.getTaskList("c1", "p1", 0, 10, "title", null, true);
    print("Tasks by title", tasks);

    TaskInfo task = facade.acquireTask("c1", tasks.get(0).getId());
    facade.addComment("c1", task.getId(), "Amounts checked against the order");
    // Read again so the comment added above shows, stored with the user's name before it.
    task = facade.getTaskDetail("c1", task.getId());
    System.out.println("Acquired " + task.getId() + " (" + task.getTitle() + ") by " +
                       task.getAcquiredBy() + ", comments " + task.getComments());

    // Takes the TaskInfo itself, not the cid; the completed task is absent from the second
    // listing.
    facade.completeTask(task, "APPROVE");
    print("Tasks after completing " + task.getId(),
          facade.getTaskList("c1", "p1", 0, 10, "title", null, true));
    // Closes the facade's connection; the tests expect the server to hold none afterwards.
    facade.dispose();
  }

  private static TaskInfo task(String id, String title, String taskDefinitionName) {
    TaskInfo task = new TaskInfo();
    task.setId(id);
    task.setTitle(title);
    task.setTaskDefinitionName(taskDefinitionName);
    task.setState("ASSIGNED");
    return task;
  }

  private static AxfSolutionParametersPK parameter(String key) {
    // Every parameter shares solution AP, command namespace ApTaskList and the facade's
    // configuration namespace; only the key varies.
    return new AxfSolutionParametersPK("ApTaskList", BPELFacade.configNamespace, key, "AP");
  }

  private static void print(String heading, List<TaskInfo> tasks) {
    System.out.println(heading + ":");
    for (TaskInfo task : tasks) {
      System.out.println("  " + task.getId() + "  " + task.getTitle() + "  [" +
                         task.getTaskDefinitionName() + "]");
    }
  }
}
