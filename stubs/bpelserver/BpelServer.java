/*
 * Stand-in for the BPEL workflow server, which can't be had here: one in-memory server per
 * BPEL_CONNECTION name, holding tasks, views, users and groups. The calling application (the
 * example, a test) puts them in; BpelServerConnection serves them.
 */
package bpelserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.imaging.axf.servicemodules.bpel.workflow.BpelUser;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskInfo;

public class BpelServer {

  private static final Map<String, BpelServer> servers = new HashMap<String, BpelServer>();

  final Map<String, TaskInfo> tasks = new LinkedHashMap<String, TaskInfo>();
  final LinkedHashMap<String, String> viewLabels = new LinkedHashMap<String, String>();
  final Map<String, List<String>> viewFilters = new HashMap<String, List<String>>();
  final List<BpelUser> users = new ArrayList<BpelUser>();
  final List<BpelUser> groups = new ArrayList<BpelUser>();
  final List<BpelServerConnection> connections = new ArrayList<BpelServerConnection>();

  /** The server of a BPEL_CONNECTION name, made empty on first use. */
  public static synchronized BpelServer get(String connectionName) {
    BpelServer server = servers.get(connectionName);
    if (server == null) {
      server = new BpelServer();
      servers.put(connectionName, server);
    }
    return server;
  }

  public void addTask(TaskInfo task) {
    tasks.put(task.getId(), task);
  }

  /** A view shows the open tasks of the given task definitions. */
  public void addView(String id, String label, String... taskDefinitionNames) {
    viewLabels.put(id, label);
    viewFilters.put(id, Arrays.asList(taskDefinitionNames));
  }

  public void addUser(BpelUser user) {
    users.add(user);
  }

  public void addGroup(BpelUser group) {
    groups.add(group);
  }

  /** The connections made to this server and not yet disposed. */
  public List<BpelServerConnection> getConnections() {
    return connections;
  }
}
