/*
 * Per-conversation state for one user and solution: parameter sets by pid, and named items such as
 * the task context the tests expect under TASK_CONTEXT. Both are plain HashMaps with no locking;
 * adding under an existing pid or name replaces the earlier entry, and an unknown one reads as
 * null.
 */
package oracle.imaging.axf.data.version2;

import java.util.HashMap;
import java.util.Map;

public class AxfConversation {

  private final String username;
  private final String solutionNamespace;
  private final Map<String, ParameterSet> parameterSets = new HashMap<String, ParameterSet>();
  private final Map<String, Object> conversationItems = new HashMap<String, Object>();

  public AxfConversation(String username, String solutionNamespace) {
    this.username = username;
    this.solutionNamespace = solutionNamespace;
  }

  public String getUsername() {
    return username;
  }

  public String getSolutionNamespace() {
    return solutionNamespace;
  }

  public ParameterSet getParameterSet(String pid) {
    return parameterSets.get(pid);
  }

  public void addParameterSet(String pid, ParameterSet parameterSet) {
    parameterSets.put(pid, parameterSet);
  }

  public Object getConversationItem(String name) {
    return conversationItems.get(name);
  }

  public void setConversationItem(String name, Object value) {
    conversationItems.put(name, value);
  }
}
