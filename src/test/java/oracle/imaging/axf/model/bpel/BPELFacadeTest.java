/*
 * Checks BPELFacade end to end: each test fills a freshly named BpelServer, points a freshly named
 * solution at it through the two connection attributes, and opens a conversation whose parameter
 * set p selects command namespace cmd. AxfServiceLocator's services are static and shared by all
 * tests and nothing is ever removed, so isolation comes from the static run counter giving new
 * names. Tests then call facade methods and assert on task ids and order, holders, comments, views
 * and the server's open connections.
 */
package oracle.imaging.axf.model.bpel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import bpelserver.BpelServer;
import bpelserver.BpelServerConnection;
import oracle.imaging.axf.AxfServiceLocator;
import oracle.imaging.axf.data.beans.AxfSolutionParametersPK;
import oracle.imaging.axf.data.version2.AxfConversation;
import oracle.imaging.axf.data.version2.ParameterSet;
import oracle.imaging.axf.resources.AxfException;
import oracle.imaging.axf.service.AxfConfigurationService;
import oracle.imaging.axf.servicemodules.bpel.BpelWorkflowService;
import oracle.imaging.axf.servicemodules.bpel.workflow.BpelUser;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskAttachmentAttribute;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskContext;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskInfo;

import org.junit.Before;
import org.junit.Test;

public class BPELFacadeTest {

  /**
   * Static so it survives JUnit creating a new instance per test; each setUp increments it to give
   * cid, solution and server names no earlier test used.
   */
  private static int run;

  /**
   * The shared configuration service; earlier tests' entries remain, and only the per-run solution
   * name keeps them apart.
   */
  private final AxfConfigurationService config = AxfServiceLocator.getConfigurationService();
  private String cid;
  private String solution;
  private BpelServer server;
  private AxfConversation conversation;
  private BPELFacade facade;

  /** Each test has its own server, solution and conversation, joined as the example joins them. */
  @Before
  public void setUp() throws AxfException {
    run++;
    cid = "cid" + run;
    solution = "solution" + run;
    server = BpelServer.get("bpel" + run);
    // Titles make id order and title order differ: ascending title gives 2, 1, 4, 3. Task 2 alone
    // is in process P2.
    server.addTask(task("1", "Beta invoice", "Invoice", "P1"));
    server.addTask(task("2", "Alpha invoice", "Invoice", "P2"));
    server.addTask(task("3", "Gamma expense", "Expense", "P1"));
    server.addTask(task("4", "Delta vendor", "Vendor", "P1"));
    // The inv view covers the Invoice tasks 1 and 2, exp only task 3, and no view covers task 4.
    server.addView("inv", "Invoices", "Invoice");
    server.addView("exp", "Expenses", "Expense");
    // Both attributes are needed before a connection opens; openingNeedsTheConnectionAttributes
    // expects AxfException when either is missing.
    config.addSolutionAttribute(solution, "BPEL_CONNECTION", "bpel" + run);
    config.addSolutionAttribute(solution, "CONNECTION_PROVIDER",
                                BpelServerConnection.class.getName());
    conversation = new AxfConversation("ann", solution);
    // COMMAND_NAMESPACE cmd must match the command namespace used in parameter(), or the solution
    // parameters don't apply to pid p.
    conversation.addParameterSet("p", new ParameterSet(
      Collections.singletonMap("COMMAND_NAMESPACE", "cmd")));
    AxfServiceLocator.getAxfSessionManager().setConversation(cid, conversation);
    facade = new BPELFacade(cid, "ann");
  }

  private static TaskInfo task(String id, String title, String definition, String process) {
    TaskInfo task = new TaskInfo();
    task.setId(id);
    task.setTitle(title);
    task.setTaskDefinitionName(definition);
    task.setProcessId(process);
    return task;
  }

  /**
   * Adding the same key again replaces the value, which commandSettingsNarrowTheTaskList relies on
   * when it changes TASK_DEF.
   */
  private void parameter(String key, String value) {
    config.addSolutionParameter(new AxfSolutionParametersPK("cmd", BPELFacade.configNamespace,
                                                            key, solution), value);
  }

  /**
   * Keeps ids in list order, so assertions check order as well as membership.
   */
  private static List<String> ids(List<TaskInfo> tasks) {
    List<String> ids = new ArrayList<String>();
    for (TaskInfo task : tasks) {
      ids.add(task.getId());
    }
    return ids;
  }

  /**
   * The context lands in the shared conversation under TASK_CONTEXT, and the connection
   * authenticates as the facade's user.
   */
  @Test
  public void opensTheConversationsTaskContext() throws AxfException {
    TaskContext context = facade.getTaskContext(cid, "ann");
    assertSame(context, conversation.getConversationItem("TASK_CONTEXT"));
    assertEquals("ann", facade.workflowService.getAuthenticatedUser());
    assertEquals(1, server.getConnections().size());
  }

  @Test
  public void replacesTheTaskContextForLaterFacades() throws AxfException {
    TaskContext context = new TaskContext();
    facade.UpdateTaskContext(cid, context);
    assertSame(context, new BPELFacade(cid, "ann").getTaskContext(cid, "ann"));
  }

  @Test
  public void listsTasksForACommand() throws AxfException {
    // With no TASK_DEF or PROC_ID set, a null third argument lists all four tasks in id order; an
    // upper-case INVOICE still finds 1 and 2, so the match ignores case.
    assertEquals(Arrays.asList("1", "2", "3", "4"), ids(facade.getTaskList(cid, "p", null)));
    assertEquals(Arrays.asList("1", "2"), ids(facade.getTaskList(cid, "p", "INVOICE", 0, 10)));
    // False sorts by title descending: Gamma, Delta, Beta, Alpha gives 3, 4, 1, 2.
    assertEquals(Arrays.asList("3", "4", "1", "2"),
                 ids(facade.getTaskList(cid, "p", 0, 10, "title", null, false)));
  }

  @Test
  public void listsTasksOfAView() throws AxfException {
    assertEquals(Arrays.asList("1", "2"), ids(facade.getTaskListFromView(cid, "inv", null)));
    assertEquals(Arrays.asList("3"), ids(facade.getTaskListFromView(cid, "exp", null, 0, 10)));
    // True sorts ascending within the view: Alpha then Beta gives 2, 1.
    assertEquals(Arrays.asList("2", "1"),
                 ids(facade.getTaskListFromView(cid, "inv", 0, 10, "title", null, true)));
  }

  @Test
  public void countsTasksOfAViewOrSearch() throws AxfException {
    // The inv view holds two tasks; the next count keeps that view and searches alpha, so only
    // task 2 counts.
    assertEquals(2, facade.getTaskCount("inv", null));
    // no view keeps the last one
    assertEquals(1, facade.getTaskCount(null, "alpha"));
  }

  @Test
  public void offersTheCommandsViews() throws AxfException {
    // VIEW_LIST lists exp before inv, and SHOW_INBOX puts Inbox ahead of them, so labels come back
    // Inbox, Expenses, Invoices.
    parameter("VIEW_LIST", "exp,inv");
    parameter("SHOW_INBOX", "true");
    assertEquals(Arrays.asList("Inbox", "Expenses", "Invoices"),
                 new ArrayList<String>(facade.getViews(cid, "p").keySet()));
    // A command namespace with no VIEW_LIST gets every server view, label to id, and no Inbox;
    // this overload takes the conversation and raw parameters instead of a pid.
    HashMap<String, String> other = new HashMap<String, String>();
    other.put("COMMAND_NAMESPACE", "unconfigured");
    HashMap<String, String> views = facade.getViews(conversation, cid, other);
    assertEquals("inv", views.get("Invoices"));
    assertEquals("exp", views.get("Expenses"));
    assertEquals(2, views.size());
  }

  @Test
  public void acquiresAndReleasesATask() throws AxfException {
    // Acquiring records the facade's user as holder; releasing clears it to null.
    assertEquals("ann", facade.acquireTask(cid, "2").getAcquiredBy());
    assertEquals("ann", facade.getTaskDetail(cid, "2").getAcquiredBy());
    facade.releaseTask(cid, "2");
    assertNull(facade.getTaskDetail(cid, "2").getAcquiredBy());
  }

  @Test
  public void acquiresTheNextAvailableTask() throws AxfException {
    // With nothing held, the inbox hands out the lowest id, 1, and the exp view its only task, 3.
    assertEquals("1", facade.acquireNextAvailableTaskFromInbox(cid, "p").getId());
    assertEquals("3", facade.acquireNextAvailableTaskFromViews(cid, "p", "exp").getId());
    // 1 is held, so the inbox hands on 2
    assertEquals("2", facade.acquireNextAvailableTask(new TaskContext()).getId());
    // The context-only overload also acquires for the facade's user.
    assertEquals("ann", facade.getTaskDetail(cid, "2").getAcquiredBy());
  }

  @Test
  public void readsATasksDetailsAndAttachments() throws AxfException {
    // Task 5 is added after the facade exists, yet the facade sees it, with payload and attachment
    // as stored.
    TaskInfo scanned = task("5", "Scanned invoice", "Invoice", "P1");
    scanned.setPayload("<invoice/>");
    scanned.getAttachments().add(new TaskAttachmentAttribute("scan.pdf", "http://localhost/scan"));
    server.addTask(scanned);
    assertEquals("<invoice/>", facade.getTaskDetail(cid, "5").getPayload());
    assertEquals("Scanned invoice", facade.getTaskDetail(cid, new TaskContext(), "5").getTitle());
    assertEquals("scan.pdf", facade.getAttachments(cid, "5").get(0).getName());
  }

  @Test
  public void searchesUsersAndGroups() throws AxfException {
    // A* finds only the user whose name starts with a, ignoring case; st* on lastName finds Stone
    // but not Smith; *PROV* finds the group.
    server.addUser(new BpelUser("ann", "Ann", "Smith", "ann@localhost"));
    server.addUser(new BpelUser("bob", "Bob", "Stone", "bob@localhost"));
    server.addGroup(new BpelUser("approvers", null, null, null));
    assertEquals("ann", facade.searchUsers(cid, "A*").get(0).getName());
    assertEquals(1, facade.searchUsers(cid, "A*").size());
    assertEquals("bob", facade.searchUsers(cid, "lastName", "st*").get(0).getName());
    assertEquals("approvers", facade.searchGroups(cid, "*PROV*").get(0).getName());
    // an empty value is the wildcard
    assertEquals(2, facade.searchUsers(cid, "").size());
  }

  @Test
  public void commentsOnATask() throws AxfException {
    // The comment is stored prefixed with the facade's user and a colon.
    facade.addComment(cid, "1", "amounts checked");
    assertEquals(Arrays.asList("ann: amounts checked"),
                 facade.getTaskDetail(cid, "1").getComments());
  }

  @Test
  public void updatesATaskAndItsPayload() throws AxfException {
    // The same TaskInfo is edited twice, so the payload update also carries the new title.
    TaskInfo task = facade.getTaskDetail(cid, "1");
    task.setTitle("Renamed invoice");
    facade.updateTaskInfo(cid, task);
    assertEquals("Renamed invoice", facade.getTaskDetail(cid, "1").getTitle());
    task.setPayload("<approved/>");
    assertEquals("<approved/>", facade.updatePayload(cid, task).getPayload());
    assertEquals("<approved/>", facade.getTaskDetail(cid, "1").getPayload());
  }

  @Test
  public void completesATask() throws AxfException {
    // Completion records the outcome, and task 1 drops out of the list and out of the inbox count
    // of 3.
    facade.completeTask(facade.getTaskDetail(cid, "1"), "APPROVE");
    assertEquals("APPROVE", facade.getTaskDetail(cid, "1").getOutcome());
    assertEquals(Arrays.asList("2", "3", "4"), ids(facade.getTaskList(cid, "p", null)));
    assertEquals(3, facade.getTaskCount(null, null));
  }

  @Test
  public void disposesTheConnection() {
    // Dispose leaves the server with no open connections; the second call must not throw.
    facade.dispose();
    assertTrue(server.getConnections().isEmpty());
    facade.dispose();
  }

  @Test
  public void openingNeedsTheConnectionAttributes() {
    // A solution with no attributes fails naming BPEL_CONNECTION, then CONNECTION_PROVIDER once
    // the first is added; an unknown provider class still fails with AxfException, since
    // AxfConnectionFactory wraps the reflection failure.
    AxfServiceLocator.getAxfSessionManager().setConversation("bare" + run,
      new AxfConversation("ann", "bare" + run));
    AxfException missing = assertThrows(AxfException.class,
      () -> new BPELFacade().getTaskContext("bare" + run, "ann"));
    assertTrue(missing.getMessage().startsWith("TCM-91018"));
    assertTrue(missing.getMessage().contains("BPEL_CONNECTION"));
    config.addSolutionAttribute("bare" + run, "BPEL_CONNECTION", "bpel" + run);
    missing = assertThrows(AxfException.class,
      () -> new BPELFacade().getTaskContext("bare" + run, "ann"));
    assertTrue(missing.getMessage().contains("TCM-91018: The solution bare" + run +
                                             " lacks the attribute CONNECTION_PROVIDER"));
    config.addSolutionAttribute("bare" + run, "CONNECTION_PROVIDER", "no.such.Provider");
    assertThrows(AxfException.class, () -> new BPELFacade().getTaskContext("bare" + run, "ann"));
  }

  @Test
  public void cachesTheConnectionPerCidAndUser() throws AxfException {
    // Same cid and user share one cached connection; asking for another user switches the facade
    // to that user's connection, leaves it the only one open, and a new facade for that user gets
    // it from the cache.
    BpelWorkflowService annsConnection = facade.workflowService;
    assertSame(annsConnection, new BPELFacade(cid, "ann").workflowService);
    facade.getTaskContext(cid, "bob");
    assertEquals("bob", facade.workflowService.getAuthenticatedUser());
    assertEquals(Arrays.asList(facade.workflowService), server.getConnections());
    assertSame(facade.workflowService, new BPELFacade(cid, "bob").workflowService);
  }

  @Test
  public void commandSettingsNarrowTheTaskList() throws AxfException {
    // P1 with Invoice and Expense leaves 1 and 3, since 2 is in P2 and 4 is Vendor; replacing
    // TASK_DEF with Vendor and Expense gives 3 and 4; a pid with no parameter set yields null, not
    // an empty list.
    parameter("PROC_ID", "P1");
    parameter("TASK_DEF", "Invoice, Expense");
    assertEquals(Arrays.asList("1", "3"), ids(facade.getTaskList(cid, "p", null)));
    parameter("TASK_DEF", "Vendor,Expense");
    assertEquals(Arrays.asList("3", "4"), ids(facade.getTaskList(cid, "p", null)));
    assertNull(facade.getTaskList(cid, "missing", null));
  }

  /**
   * Index 2 and range 2 give rows 2 to 4, tasks 2, 3, 4, for getTaskList, but rows 3 to 4, tasks 3
   * and 4, for the view form.
   */
  @Test
  public void pagesAndSortsAsTheCommentsState() throws AxfException {
    // rows index to index+range for getTaskList, index+1 to index+range for getTaskListFromView
    assertEquals(Arrays.asList("2", "3", "4"), ids(facade.getTaskList(cid, "p", null, 2, 2)));
    assertEquals(Arrays.asList("3", "4"), ids(facade.getTaskListFromView(cid, null, null, 2, 2)));
    assertEquals(Arrays.asList("2", "1", "4", "3"),
                 ids(facade.getTaskList(cid, "p", 0, 10, "title", null, true)));
    // a null column clears the sort
    assertEquals(Arrays.asList("1", "2", "3", "4"),
                 ids(facade.getTaskList(cid, "p", 0, 10, null, null, true)));
  }

  @Test
  public void viewSettingsShapeTheOfferedViews() throws AxfException {
    // With VIEW_LIST exp alone and no SHOW_INBOX, only Expenses is offered.
    parameter("VIEW_LIST", "exp");
    assertEquals(Collections.singletonMap("Expenses", "exp"), facade.getViews(cid, "p"));
    // Re-pointing the solution at a server name no test has filled, and connecting as a user
    // without a cached connection on this cid, yields a server with no views, so only Inbox is
    // offered, mapped to itself.
    config.addSolutionAttribute(solution, "BPEL_CONNECTION", "empty" + run);
    assertEquals(Collections.singletonMap("Inbox", "Inbox"),
                 new BPELFacade(cid, "carl").getViews(cid, "p"));
  }

  @Test
  public void nothingAvailableGivesAnEmptyTask() throws AxfException {
    // With all four tasks held nothing is free, so the facade returns a TaskInfo with a null id
    // rather than null.
    for (String id : Arrays.asList("1", "2", "3", "4")) {
      facade.acquireTask(cid, id);
    }
    assertNull(facade.acquireNextAvailableTaskFromInbox(cid, "p").getId());
  }
}
