/*
 * Gives every caller the same session manager and configuration service, each created once when
 * the class loads, so state set through one caller is seen by all others.
 */
package oracle.imaging.axf;

import oracle.imaging.axf.service.AxfConfigurationService;
import oracle.imaging.axf.service.AxfSessionManager;

public class AxfServiceLocator {

  private static final AxfSessionManager sessionManager = new AxfSessionManager();
  private static final AxfConfigurationService configurationService =
    new AxfConfigurationService();

  public static AxfSessionManager getAxfSessionManager() {
    return sessionManager;
  }

  public static AxfConfigurationService getConfigurationService() {
    return configurationService;
  }
}
