/*
 * Registry of open conversations by cid and of workflow connections by key, shared through
 * AxfServiceLocator. Every method synchronizes on the instance, so concurrent callers never see a
 * map mid-update; an unknown cid or key reads as null.
 */
package oracle.imaging.axf.service;

import java.util.HashMap;
import java.util.Map;

import oracle.imaging.axf.data.version2.AxfConversation;
import oracle.imaging.axf.resources.AxfException;

/**
 * Holds the open conversations by cid, and the workflow connections cached by their key.
 */
public class AxfSessionManager {

  private final Map<String, AxfConversation> conversations = new HashMap<String, AxfConversation>();
  /**
   * Values are held as Object, so the caller casts; the tests expect one cached connection per cid
   * and user.
   */
  private final Map<String, Object> workflowServices = new HashMap<String, Object>();

  public synchronized AxfConversation getConversation(String cid) {
    return conversations.get(cid);
  }

  public synchronized void setConversation(String cid, AxfConversation conversation) {
    conversations.put(cid, conversation);
  }

  public synchronized Object getWorkflowService(String key) throws AxfException {
    return workflowServices.get(key);
  }

  public synchronized void setWorkflowService(String key, Object service) throws AxfException {
    workflowServices.put(key, service);
  }
}
