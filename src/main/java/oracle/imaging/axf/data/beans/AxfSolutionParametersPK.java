/*
 * Identifies a solution parameter by command namespace, configuration namespace, key and solution
 * namespace, and serves as the map key in AxfConfigurationService. Two keys are equal only when
 * all four strings match.
 */
package oracle.imaging.axf.data.beans;

import java.util.Arrays;

public class AxfSolutionParametersPK {

  private final String commandNamespace;
  private final String configurationNamespace;
  private final String parameterKey;
  private final String solutionNamespace;

  public AxfSolutionParametersPK(String commandNamespace, String configurationNamespace,
                                 String parameterKey, String solutionNamespace) {
    this.commandNamespace = commandNamespace;
    this.configurationNamespace = configurationNamespace;
    this.parameterKey = parameterKey;
    this.solutionNamespace = solutionNamespace;
  }

  public String getCommandNamespace() {
    return commandNamespace;
  }

  public String getConfigurationNamespace() {
    return configurationNamespace;
  }

  public String getParameterKey() {
    return parameterKey;
  }

  public String getSolutionNamespace() {
    return solutionNamespace;
  }

  /**
   * Fixes the field order that equals and hashCode share, so equal keys always hash alike.
   */
  private Object[] values() {
    return new Object[] { commandNamespace, configurationNamespace, parameterKey,
                          solutionNamespace };
  }

  /**
   * Arrays.equals treats two null parts as equal, so a key built with a null namespace still finds
   * an entry stored with null there.
   */
  @Override
  public boolean equals(Object other) {
    return other instanceof AxfSolutionParametersPK
      && Arrays.equals(values(), ((AxfSolutionParametersPK)other).values());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(values());
  }
}
