/*
 * Pairs a four-part parameter key with its value; getParameterKey exposes only the key part of
 * that composite id.
 */
package oracle.imaging.axf.data.beans;

public class AxfSolutionParameters {

  private final AxfSolutionParametersPK id;
  private final String parameterValue;

  public AxfSolutionParameters(AxfSolutionParametersPK id, String parameterValue) {
    this.id = id;
    this.parameterValue = parameterValue;
  }

  public String getParameterKey() {
    return id.getParameterKey();
  }

  public String getParameterValue() {
    return parameterValue;
  }
}
