/*
 * Holds one solution attribute, a key and value under a solution namespace; only the value can be
 * read back, because the configuration service finds it by namespace and key.
 */
package oracle.imaging.axf.data.beans;

public class AxfSolutionAttributes {

  private final String solutionNamespace;
  private final String parameterKey;
  private final String parameterValue;

  public AxfSolutionAttributes(String solutionNamespace, String parameterKey,
                               String parameterValue) {
    this.solutionNamespace = solutionNamespace;
    this.parameterKey = parameterKey;
    this.parameterValue = parameterValue;
  }

  public String getParameterValue() {
    return parameterValue;
  }
}
