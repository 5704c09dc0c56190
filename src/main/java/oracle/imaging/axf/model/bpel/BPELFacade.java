/*
 * Wraps a BPEL workflow service for one conversation, identified by cid, held by the session
 * manager. It reads connection settings from the solution configuration, then reuses or creates a
 * workflow service cached under cid plus user id. It also keeps a TaskContext whose TaskQuery is
 * changed in place before each task fetch. Most public methods call initialize first when
 * taskContext or workflowService is null, then pass the call to the service. The fields
 * taskContext, taskList and workflowService are shared by all calls, so filters set by one call
 * stay in the query until a later call resets them.
 */
package oracle.imaging.axf.model.bpel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.imaging.axf.AxfServiceLocator;
import oracle.imaging.axf.data.beans.AxfSolutionAttributes;
import oracle.imaging.axf.data.beans.AxfSolutionParameters;
import oracle.imaging.axf.data.beans.AxfSolutionParametersPK;
import oracle.imaging.axf.data.version2.AxfConversation;
import oracle.imaging.axf.data.version2.ParameterSet;
import oracle.imaging.axf.dmslogging.AxfTimingLogPoint;
import oracle.imaging.axf.esi.AxfConnectionFactory;
import oracle.imaging.axf.resources.AxfException;
import oracle.imaging.axf.service.AxfConfigurationService;
import oracle.imaging.axf.service.AxfSessionManager;
import oracle.imaging.axf.servicemodules.bpel.BpelWorkflowService;
import oracle.imaging.axf.servicemodules.bpel.workflow.BpelUser;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskAttachmentAttribute;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskContext;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskInfo;
import oracle.imaging.axf.servicemodules.bpel.workflow.TaskSortAttribute;

public class BPELFacade {  

  /**
   * Used as both the label and the view id of the inbox entry that getViews can add.
   */
  protected static final String INBOX = "Inbox";
  /**
   * Second part of every solution-parameter key read in getTaskList and getViews, beside the
   * command namespace, the key name and the solution namespace.
   */
  public static final String configNamespace = "oracle.imaging.axf.web.backing.TaskList";
  /**
   * Starting value of bpelMaxRows, which the shorter list overloads pass as the range from row 0.
   */
  private static final int defaultMaxRows = 500;
  private static final Logger logger = Logger.getLogger("oracle.imaging.axf");  

  /**
   * Comes from the conversation item "TASK_CONTEXT" or from a new service context. Its TaskQuery
   * is changed in place by the list, count and acquire methods.
   */
  private TaskContext taskContext = null;
  /**
   * Last result of getTasks. The acquireNextAvailable methods call the service only while this is
   * null.
   */
  private List<TaskInfo> taskList;

  protected BpelWorkflowService workflowService;
  protected AxfSessionManager sessionManager;
  protected AxfConfigurationService configurationService;
  private int bpelMaxRows = defaultMaxRows;

  /**
   * Gets the session manager and the configuration service. workflowService and taskContext stay
   * null until initialize finds the conversation.
   */
  public BPELFacade() {
    super();
    
      if (logger.isLoggable(Level.FINER)) logger.entering(getClass().getName(),
                                                          "constructor");
      this.sessionManager = AxfServiceLocator.getAxfSessionManager();
      this.configurationService = AxfServiceLocator.getConfigurationService();
 
  }

  /**
   * Binds the facade at once. If the conversation is unknown, both fields stay null and the later
   * methods set them up lazily.
   */
  public BPELFacade(String cid, String userId) throws AxfException {
    this();
    
    initCid( cid,  userId);
  }
  
  /**
   * Public entry to initialize, timed by a log point. Unlike the list methods, it runs even when
   * the fields are already set.
   */
  public void initCid(String cid, String userId) throws AxfException {
      
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      initialize( cid,  userId);
      logPoint.exit();
      
  }
  
  /**
   * Always runs initialize again, then returns the context. This is null when the conversation is
   * unknown and nothing was set before.
   */
  public TaskContext getTaskContext(String cid, String userid) throws AxfException
  {    
      
      if (logger.isLoggable(Level.FINER)) logger.entering(getClass().getName(),
                                                          "getTaskContext",
                                                          new Object[] { cid,  userid});
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      initialize(cid,userid);
      logPoint.exit();
      if (logger.isLoggable(Level.FINER)) logger.exiting(getClass().getName(),
                                                          "getTaskContext",
                                                          taskContext);
      
    return taskContext;
  }
  
  /**
   * Saves ctxt in the conversation under "TASK_CONTEXT" and writes the conversation back, so the
   * next initialize for this cid reads it. The field is set even when the conversation is missing.
   */
  public void UpdateTaskContext(String cid, TaskContext ctxt) throws AxfException {
      if (logger.isLoggable(Level.FINER)) logger.entering(getClass().getName(),
                                                          "UpdateTaskContext",
                                                          new Object[] { cid,  ctxt});

            AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
            AxfConversation con = sessionManager.getConversation(cid);
            if (con != null) {
                
                con.setConversationItem("TASK_CONTEXT", ctxt);
                this.sessionManager.setConversation(cid, con);
            }
            this.taskContext = ctxt;
            logPoint.exit();
            if (logger.isLoggable(Level.FINER)) logger.exiting(getClass().getName(),
                                                                "UpdateTaskContext");
          
  }

  /**
   * Passes a null user, so initializeWorkflowService uses the conversation's username.
   */
  private void initialize(String cid) throws AxfException {
      
     AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      initialize(cid, null);
      logPoint.exit();
      
  }

  /**
   * Does nothing when the conversation is unknown, so the fields keep whatever they held before.
   */
  private void initialize(String cid, String userid) throws AxfException
  {
    if (logger.isLoggable(Level.FINER)) logger.entering(getClass().getName(),
                                                        "initialize",
                                                        new Object[] { cid,
                                                                       userid });
    
    AxfTimingLogPoint logPoint = new AxfTimingLogPoint(true);

    AxfConversation con = sessionManager.getConversation(cid);
   
    if (con != null)
    {      
      System.out.println("Going to initialize WorkflowService");
      initializeWorkflowService(cid, con, userid);
        
        
    }
    logPoint.exit();
    if (logger.isLoggable(Level.FINER)) logger.exiting(getClass().getName(),
                                                        "initialize");
  }

  /**
   * Fetches one page of tasks for a view. First it clears the filters that getTaskList may have
   * left in the shared query.
   */
  public List<TaskInfo> getTaskListFromView(String cid, String viewId, int index, 
                                            int range, String column,
                                            String search, boolean ascending) throws AxfException
  {
     AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
     
      if (logger.isLoggable(Level.FINER)) logger.entering(getClass().getName(),
                                                          "getTaskListFromView",
                                                          new Object[] { cid,
                                                                         viewId });

    
      
      if (cid != null)
      {
          // The context and service are set up lazily from the conversation on first use. If the
          // conversation is missing, initialize leaves both null and an empty list is returned.
          if (taskContext == null || workflowService == null) {
              initialize(cid);
          }

          if (taskContext != null
              && taskContext.getTaskQuery() != null) {


              // force a reload of the task list when a view is given
              if (viewId != null) {
                  taskList = null;
              }
              taskContext.getTaskQuery().setViewID(viewId);
              // These three filters are set only by getTaskList. Clearing them keeps a view query
              // from being narrowed by an earlier process query.
              taskContext.getTaskQuery().setTaskDefinitionNames(null);
              taskContext.getTaskQuery().setProcessID(null);
              taskContext.getTaskQuery().setSkipIDs(null);

              // index is zero-based here. With index 0 and range 25, the start row is 1 and the
              // end row is 1+25-1 = 25.
              taskContext.getTaskQuery().setStartRow(index+1);
              taskContext.getTaskQuery().setEndRow(taskContext.getTaskQuery().getStartRow()+range-1);
              taskContext.getTaskQuery().setSearch(search);
              if (column != null)
              {
                  // replace the sort column
                  if (logger.isLoggable(Level.FINER)) logger.log(Level.FINER,
                                                                 "User selected sort on column: " +
                                                                 column);
                  // A single sort replaces any earlier sorts. A null column clears them, so the
                  // service applies its own order.
                  List<TaskSortAttribute> sorts =
                      new ArrayList<TaskSortAttribute>();
                  sorts.add(new TaskSortAttribute(column, false, ascending,
                                                  true));
                  taskContext.getTaskQuery().setSorts(sorts);
              } else {
                  taskContext.getTaskQuery().setSorts(null);
              }

          }//if
          
                      
          // With no service, taskList becomes null and the caller gets a new empty list.
          taskList = workflowService == null ? null : workflowService.getTasks(taskContext);
              
      
      }//if cid != null


      if (logger.isLoggable(Level.FINER)) logger.exiting(getClass().getName(),
                                                            "getTaskListFromView",
                                                            taskList);

          logPoint.exit();
      // The caller never gets null from this method.
      if (taskList == null)
      {
          return new ArrayList<TaskInfo>();
      }
      
      return taskList;
  }


  /**
   * Fetches tasks either unfiltered or, when pid is given, limited to the process id and task
   * definitions set for that command. The query is reset first, as in getTaskListFromView.
   */
  public List<TaskInfo> getTaskList(String cid, String pid,  
                                    int index, int range, 
                                    String column,
                                    String search, boolean ascending) throws AxfException
  {
    if (logger.isLoggable(Level.FINER)) logger.entering(getClass().getName(),
                                                        "getTaskList",
                                                        new Object[] { cid,
                                                                       pid });

     AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      
    String processId = null;
    List<String> taskDefinitionNames = null;

    if (cid != null)
    {
      if (taskContext == null || workflowService == null)
      {
        initialize(cid);
      }
      
      if (taskContext != null
          && taskContext.getTaskQuery() != null) {

          taskContext.getTaskQuery().setViewID(null);
          taskContext.getTaskQuery().setTaskDefinitionNames(null);
          taskContext.getTaskQuery().setProcessID(null);
          taskContext.getTaskQuery().setSkipIDs(null);

          // The rows here are index to index+range, not the 1-based rows of the view variant.
          // Index 0 with range 500 asks for rows 0 to 500.
          taskContext.getTaskQuery().setStartRow(index);
          taskContext.getTaskQuery().setEndRow(index+range);
          taskContext.getTaskQuery().setSearch(search);
          if (column != null)
          {
              // replace the sort column
              if (logger.isLoggable(Level.FINER)) logger.log(Level.FINER,
                                                             "User selected sort on column: " +
                                                             column);
              List<TaskSortAttribute> sorts =
                  new ArrayList<TaskSortAttribute>();
              sorts.add(new TaskSortAttribute(column, false,
                                              ascending, true));
              taskContext.getTaskQuery().setSorts(sorts);
          }
          else {
              taskContext.getTaskQuery().setSorts(null);
          }
                  
      }

      // The conversation supplies the parameter set for pid and the solution namespace used in the
      // parameter keys.
      AxfConversation con = sessionManager.getConversation(cid);

        
      if (pid != null)
      {     
        // A pid whose parameter set is missing, or whose conversation is unknown, returns null,
        // not an empty list.
        ParameterSet parameter = con == null ? null : con.getParameterSet(pid);
        if (parameter == null) return null;

        // COMMAND_NAMESPACE from the parameter set picks which command's PROC_ID and TASK_DEF
        // settings are read.
        Map<String, String> paramSet = parameter.getParameters();


        //get the namespace from paramSet
        String commandNamespace =
          paramSet.get("COMMAND_NAMESPACE");

        AxfSolutionParametersPK key =
          new AxfSolutionParametersPK(commandNamespace,
                                                          configNamespace,
                                                          "PROC_ID", con.getSolutionNamespace());
        AxfSolutionParameters param =
          configurationService.getSolutionParameter(key);

        if (param != null)
        {
          processId = param.getParameterValue();
        }

        // With no PROC_ID setting, the process filter stays null from the reset above.
        if (processId != null)
        {
              taskContext.getTaskQuery().setProcessID(processId);          
        }
        
        //filter for query
        key =
            new AxfSolutionParametersPK(commandNamespace, configNamespace,
                                        "TASK_DEF", con.getSolutionNamespace());
        String taskDefString = null;
        param = configurationService.getSolutionParameter(key);
        if (param != null)
        {
          taskDefString = param.getParameterValue();
        }
        

        // Only a single space after each comma is removed. "A, B,C" gives A, B and C, but "A,  B"
        // gives "A" and " B".
        if (taskDefString != null && taskContext != null && taskContext.getTaskQuery() != null) {
            // remove spaces
            String[] taskNames = taskDefString.split(", |,");
            // Arrays.asList returns a fixed-size list backed by the split array.
            taskDefinitionNames = Arrays.asList(taskNames);
            taskContext.getTaskQuery().setTaskDefinitionNames(taskDefinitionNames);
          
        }

        
      }

      
      // Runs with or without a pid. Without one, the query has only the paging, search and sort
      // set above.
      taskList = workflowService == null ? null : workflowService.getTasks(taskContext);
    }

  

      logPoint.exit();
    if (logger.isLoggable(Level.FINER)) logger.exiting(getClass().getName(),
                                                        "getTaskList",
                                                        taskList);
    // Only the pid path with a missing parameter set returns null. A null taskList gives a new
    // empty list.
    if (taskList == null)
    {
      return new ArrayList<TaskInfo>();
    }
    
    return taskList;
  }

  /**
   * Fetches the first bpelMaxRows rows (500 unless changed) with no sort column.
   */
  public List<TaskInfo> getTaskList(String cid, String pid,
                                        String search) throws AxfException
  {            
    
    return this.getTaskList(cid, pid, search, 0, bpelMaxRows);
  }

  /**
   * A null column clears the sorts. The ascending flag is passed as true but has no effect without
   * a column.
   */
  public List<TaskInfo> getTaskList(String cid, String pid,
                                        String search, int index, int range) throws AxfException
  {
    return this.getTaskList(cid, pid, index, range, null, search, true);
  }


  /**
   * Fetches up to bpelMaxRows tasks of the view, starting at index 0.
   */
  public List<TaskInfo> getTaskListFromView(String cid, String viewid,
                                              String search) throws AxfException
  {
      return this.getTaskListFromView(cid, viewid, search, 0, bpelMaxRows);
  }


  /**
   * Passes a null column, so any earlier sort is cleared.
   */
  public List<TaskInfo> getTaskListFromView(String cid, String viewId,
                                              String search, int index, int range) throws AxfException
  {
    return this.getTaskListFromView(cid, viewId, index, range, null, search, true);
  }

  /**
   * Does not run initialize: taskContext and workflowService must already be set by an earlier
   * call. The search string stays in the shared query for later calls.
   */
  public int getTaskCount(String viewId, String search) throws AxfException
  {
      // Note - special case for when a search is specified but no view is specified. Allow all the views by specifying a null viewId in TaskQuery object and not calling setViewID method 
      if (viewId != null && viewId.length() != 0){
          taskContext.getTaskQuery().setViewID(viewId);
      }
      taskContext.getTaskQuery().setSearch(search);
      return workflowService.getTaskCount(taskContext);
  }


  /**
   * con is not null-checked. A missing parameter set passes a null pSet, so no command
   * configuration applies.
   */
  public HashMap<String, String> getViews(String cid, String pid) throws AxfException
  {
      // Stays null when pid has no parameter set, so getViews reads the configuration with a null
      // command namespace.
      HashMap<String, String> pSet = null; 
      AxfConversation con = sessionManager.getConversation(cid);  
    
      //get parameters from parameter set
      ParameterSet parameter = con.getParameterSet(pid);
    
      if (parameter != null) {
          pSet = parameter.getParameters();         
      }
    
    
      return getViews(con, cid,pSet);
  }  
  

  /**
   * Returns an insertion-ordered map from view label to view id. It holds the inbox first when
   * SHOW_INBOX is true, then the configured or available views. It also runs initialize when
   * needed, because workflowService supplies the available views.
   */
  public HashMap<String, String> getViews(AxfConversation convo, String cid, HashMap<String, String> pSet) throws AxfException {
      
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);

      String[] viewListConfiguration = null;
      String defaultViewId = null;
      boolean showInbox = false;
      HashMap<String, String> bpelViews = null;
      HashMap<String, String> axfViewList = new LinkedHashMap<String, String>();
      String commandNamespace;
      
      if (taskContext == null || workflowService == null)
      {
        initialize(cid);
      }

      
      commandNamespace = pSet == null ? null : pSet.get("COMMAND_NAMESPACE");
      //retrieve configuration
        List<AxfSolutionParameters> config =
          configurationService.getSolutionParametersConfig(convo.getSolutionNamespace(), commandNamespace, configNamespace);
                
        // Settings with a null value are skipped. If a key appears twice, the later value wins.
        for (AxfSolutionParameters param : config)
        {
          if (param.getParameterValue() == null) continue;
          
          if (param.getParameterKey().equals("VIEW_LIST"))
          {
              // remove spaces
              viewListConfiguration = param.getParameterValue().split(", |,");
          }
          if (param.getParameterKey().equals("DEFAULT_VIEW"))
          {
              defaultViewId = param.getParameterValue();
                
          }
          if (param.getParameterKey().equals("SHOW_INBOX"))
          {
              // parseBoolean is true only for "true" in any case. Any other value, or no setting,
              // leaves the inbox out.
              showInbox = Boolean.parseBoolean(param.getParameterValue());
          }
        }
       
          // Judging by how it is read below, this map goes from view id to view label.
          bpelViews = workflowService.getViews();        
        
        // The code below constructs the list of desired views to present.
        if (showInbox) {                                            
            // Inbox if requested will be listed first....
            axfViewList.put(INBOX, INBOX);        
        }

        // With no view map, the inbox is always shown, whether or not SHOW_INBOX asked for it.
        if (bpelViews == null) {
            // no views available, so show the inbox
            if (axfViewList.size() < 1) {
                axfViewList.put(INBOX, INBOX);
            }
        }
        else if (viewListConfiguration == null) {
            // if no view list configuration then show ALL views....
            
            Iterator<String> keys = bpelViews.keySet().iterator();
            while (keys.hasNext()) {
                String viewId = keys.next();
                if (viewId != null && viewId.length() > 0) {
                    // Keys are labels, so two views with the same label keep only the id put last.
                    axfViewList.put(bpelViews.get(viewId),viewId);
                }    
            }                
           
        }
        else {            
            // only show views in the view list configuration.
            for (String s : viewListConfiguration){
                // Empty entries and ids the service does not know are skipped, and the order
                // follows VIEW_LIST. For example, "v2,v1" with {v1=A, v2=B} gives {B=v2, A=v1}.
                if (s.length() > 0 && bpelViews.containsKey(s)) {
                    String viewLabel = bpelViews.get(s);
                    axfViewList.put(viewLabel,s);
                }
            }
            
            
           
        }    
                    
      logPoint.exit();

    return axfViewList;
  }
  

  /**
   * Runs initialize when needed, then has the service acquire the task. This needs the
   * conversation to exist so that a service is set.
   */
  public TaskInfo acquireTask(String cid, String taskid) throws AxfException
  {

      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);

    if(taskContext == null || workflowService == null)
    {
        initialize(cid);
    }
    
    TaskInfo task = workflowService.acquireTask(taskid);

      logPoint.exit();
      
    return task;

  }

  /**
   * Runs initialize when needed, then passes the release of taskid to the service.
   */
  public void releaseTask(String cid, String taskid) throws AxfException
  {
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      if (taskContext == null || workflowService == null) {
          initialize(cid);
      }

      workflowService.releaseTask(taskid);
      
      logPoint.exit();
  }

  /**
   * Clearing the view id makes the query target the inbox. It returns a new empty TaskInfo, never
   * null, when cid or pid is null, when nothing is acquired, or when taskList is already set.
   */
  public TaskInfo acquireNextAvailableTaskFromInbox(String cid, String pid) throws AxfException
  {
      
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      TaskInfo taskInfo = null;
      if (cid!= null && pid != null) {
          if (taskContext == null || workflowService == null) {
              initialize(cid);
          }
        
            // This also changes the shared query, so later list calls that do not reset the view
            // see no view.
            taskContext.getTaskQuery().setViewID(null);
        
          if (taskList == null) {              
              taskInfo = workflowService.acquireNextAvailableTask(taskContext);
          }
      }

      if (taskInfo == null){
          taskInfo = new TaskInfo();
      }

      logPoint.exit();
      return taskInfo;
  }

  /**
   * Same as the inbox variant, but the given view id is left in the shared query, so later calls
   * see it too.
   */
  public TaskInfo acquireNextAvailableTaskFromViews(String cid, String pid, String viewid) throws AxfException
  {
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      TaskInfo taskInfo = null;
      if (cid!= null && pid != null) {
          if (taskContext == null || workflowService == null) {
              initialize(cid);
          }
          
          taskContext.getTaskQuery().setViewID(viewid);
          if (taskList == null) {              
              taskInfo = workflowService.acquireNextAvailableTask(taskContext);
          }
      }

      if (taskInfo == null){
          taskInfo = new TaskInfo();
      }

      logPoint.exit();
      return taskInfo;
  }

  /**
   * Fetches the full task details using the shared context and returns their attachment list.
   */
  public ArrayList<TaskAttachmentAttribute> getAttachments(String cid,
                                                           String taskid) throws AxfException
  {
    AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
  
      if (taskContext == null || workflowService == null) {
          initialize(cid);
      }
    
    TaskInfo taskInfo = workflowService.getTaskDetails(taskid, taskContext);
    ArrayList<TaskAttachmentAttribute> attachments =
      taskInfo.getAttachments();

      logPoint.exit();
      
    return attachments;

  }
  
  /**
   * Loads details with the shared taskContext, after running initialize when needed.
   */
  public TaskInfo getTaskDetail(String cid, String taskid) throws AxfException {
      
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      if (taskContext == null || workflowService == null) {            
          initialize(cid);
      }
      
      TaskInfo task = workflowService.getTaskDetails(taskid, taskContext);
      logPoint.exit();
      
      
      return task;
  }

  /**
   * Uses the caller's context instead of the field, so only the service is checked before
   * initialize runs.
   */
  public TaskInfo getTaskDetail(String cid, TaskContext ctx, String taskId) throws AxfException {
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      
      if (workflowService == null) {
          initialize(cid);
      }
      
      TaskInfo task = workflowService.getTaskDetails(taskId, ctx);
     
      
      logPoint.exit();
      return task;
  }
  
  /**
   * A null or empty value is replaced by "*" before the search.
   */
  public List<BpelUser> searchUsers(String cid, String value) throws AxfException {
      
      List<BpelUser> list = null;
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      
      if (taskContext == null || workflowService == null) {
          initialize(cid);
      }
      
        if (value == null || value.length() == 0){
            value = "*";
        }
      
        list = workflowService.searchBPELUsers(value);
       
      
      logPoint.exit();
      return list;
  }
  
  /**
   * Same default of "*" as the one-argument search, but the search is limited to the given
   * attribute.
   */
  public List<BpelUser> searchUsers(String cid, String attribute, String value) throws AxfException {
      
      List<BpelUser> list = null;
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      
      if (taskContext == null || workflowService == null) {
          initialize(cid);
      }
      
        if (value == null || value.length() == 0){
            value = "*";
        }
      
        list = workflowService.searchBPELUsers(attribute,value);
        logPoint.exit();
        
        if (logger.isLoggable(Level.FINER)) logger.log(Level.FINE,
                                                       "Executing search on attribute=" +
                                                       attribute + ", value=" +
                                                       value);
        
      return list;
  }
  
  /**
   * Group search with the same "*" default for a null or empty value.
   */
  public List<BpelUser> searchGroups(String cid, String value) throws AxfException {
      
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      List<BpelUser> list = null;
      if (taskContext == null || workflowService == null) {
          initialize(cid);
      }
      
      if (value == null || value.length() == 0){
          value = "*";
      }

      list = workflowService.searchBPELGroups(value);
      
      logPoint.exit();

      return list;
  }


  /**
   * Runs initialize when needed, then passes the comment for taskId to the service.
   */
  public void addComment(String cid, String taskId, String comment) throws AxfException
  {
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      if (taskContext == null || workflowService == null)
      {
          initialize(cid);
      }

      workflowService.setComment(taskId, comment);

      logPoint.exit();
  }
  
  /**
   * Runs initialize when needed, then passes the changed TaskInfo to the service's updateTask.
   */
  public void updateTaskInfo(String cid, TaskInfo taskinfo) throws AxfException
  {
    AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      if (taskContext == null || workflowService == null)
      {
        initialize(cid);
      }

      workflowService.updateTask(taskinfo);

      logPoint.exit();
     
  }
  
  /**
   * Returns the TaskInfo that updatePayLoad gives back, which may differ from the one passed in.
   */
  public TaskInfo updatePayload (String cid,TaskInfo taskinfo) throws AxfException
  {
      TaskInfo updateTaskInfo = null;
      
      AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
      if (taskContext == null || workflowService == null)
      {
          initialize(cid);
      }

        updateTaskInfo = workflowService.updatePayLoad(taskinfo);
        logPoint.exit();

        return updateTaskInfo;
  }
  
  /**
   * Resolves the user, then the required BPEL_CONNECTION setting. It reuses the service cached
   * under cid plus user, or builds a new one when none exists or it is logged in as another user.
   * Last, it loads or creates the task context kept in the conversation.
   */
  private void initializeWorkflowService(String cid, AxfConversation convo,
                                         String userid)
  throws AxfException
  {

    AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);

    // This value is always replaced by BPEL_CONNECTION below, or an exception is thrown first.
    String connectionName = "default";
    if (userid == null)
    {
      userid = convo.getUsername();
    }
    String solutionNamespace = convo.getSolutionNamespace();
    AxfSolutionAttributes solution =
      configurationService.queryAxfSolutionAttributesByNamespaceKeyName(solutionNamespace,
                                                                        "BPEL_CONNECTION");
    if (solution == null)
    {
      throw new AxfException("TCM-91018",
                             new Object[] { solutionNamespace, "BPEL_CONNECTION" });
    }
    
    connectionName = solution.getParameterValue();
    if (connectionName == null)
    {
      throw new AxfException("TCM-91018",
                             new Object[] { solutionNamespace, "BPEL_CONNECTION" });
    }
    // The cache is read only when this facade has no service yet. A failure is printed and the
    // service may then be created below.
    if (workflowService == null && userid != null)
    {

      try {
          
          // The cache key is cid and user id joined directly, so cid "c1" with user "u1" gives
          // "c1u1".
          Object obj = sessionManager.getWorkflowService(cid + userid);
          if (obj != null) {
              workflowService = (BpelWorkflowService)obj;
          }
      } 
      catch(AxfException ae) {
          System.out.println("Error here? " + connectionName + " user id is " + userid);
      }
    }
    // The user comparison ignores case, so "U1" and "u1" reuse the same service.
    if (connectionName != null && userid != null &&
        (
              (workflowService == null)
            ||(!workflowService.getAuthenticatedUser().equalsIgnoreCase(userid))
        )
       )
    {
          // The old service is disposed before it is replaced.
          if (workflowService != null) {
              workflowService.dispose();
             
          }
          
          String provider = null;
          String autoLocking = "TRUE"; // set default
          String clientType = "REMOTE"; // set default
        
          solution =
            configurationService.queryAxfSolutionAttributesByNamespaceKeyName(solutionNamespace,
                                                                              "CONNECTION_PROVIDER");
          if (solution == null)
            {
              throw new AxfException("TCM-91018",
                                     new Object[] { solutionNamespace, "CONNECTION_PROVIDER" });
          }
          provider = solution.getParameterValue();
          if (provider == null)
          {
            throw new AxfException("TCM-91018",
                                   new Object[] { solutionNamespace, "CONNECTION_PROVIDER" });
          }
        
          solution = configurationService.queryAxfSolutionAttributesByNamespaceKeyName(solutionNamespace, "USE_AUTOTASK_LOCKING");
          // A missing setting keeps the default. A setting with a null value puts null in the
          // properties instead.
          if (solution != null){
            autoLocking = solution.getParameterValue();  
          }
          
          solution = configurationService.queryAxfSolutionAttributesByNamespaceKeyName(solutionNamespace, "BPEL_CLIENT");
          if (solution != null) {
              clientType = solution.getParameterValue();
          }
          
          Map<String, String> properties = new HashMap<String, String>();
          properties.put("CONNECTION_PROVIDER", provider);
          properties.put("PROXY_USER", userid);
          properties.put("BPEL_CONNECTION", connectionName);
          properties.put("BPEL_CLIENT", clientType);                        
          properties.put("USE_AUTOTASK_LOCKING", autoLocking);
        
          // The service is built from the five properties collected above.
          workflowService =
          (BpelWorkflowService)AxfConnectionFactory.getNamedConnectionFromImaging(properties);

        // A failure to cache is only printed. This facade still uses the new service, but the next
        // facade for this cid and user finds no cached one.
        try {                
            sessionManager.setWorkflowService(cid + userid, workflowService);
        }
        catch(AxfException ae) {
            System.out.println("Exception, when setting workflow service");
        }
    }

    // get the task context from the conversation
    if (workflowService != null && convo.getConversationItem("TASK_CONTEXT") == null) {
        // The new context is stored in the conversation, so other facades and later
        // initializations for this cid share it.
        taskContext = workflowService.getTaskContext();
        convo.setConversationItem("TASK_CONTEXT", taskContext);
        this.sessionManager.setConversation(cid, convo);
        
    }
    else {
        // Also runs when no service could be set. taskContext is then whatever the conversation
        // holds, possibly null.
        taskContext = (TaskContext)convo.getConversationItem("TASK_CONTEXT");
    }
    
    logPoint.exit();
  }
  
  /**
   * Does not run initialize: the service must already be set by an earlier call.
   */
  public void completeTask(TaskInfo taskInfo, String outcome)
  throws AxfException
  {
    AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
    
    this.workflowService.completeTask(taskInfo, outcome);
    
    logPoint.exit();
  }
  
  /**
   * Uses the given context rather than the field and does not run initialize.
   */
  public TaskInfo acquireNextAvailableTask(TaskContext taskContext)
  throws AxfException
  {
    AxfTimingLogPoint logPoint = new AxfTimingLogPoint(false);
    
    TaskInfo result = this.workflowService.acquireNextAvailableTask(taskContext);
    
    logPoint.exit();
    
    return result;
  }

  /**
   * With the field null, the next method that checks workflowService runs initialize again.
   */
  public void dispose() {
      if (this.workflowService != null)
      {
        workflowService.dispose();
      }
      this.workflowService = null;
  }

  /**
   * Disposes the service when the facade is garbage collected, if dispose was not called before.
   */
  @Override
  protected void finalize() throws Throwable
  {
    dispose();
    super.finalize();
  }
}
