/*
 * Copies the given map when built, so later changes to the caller's map don't reach the set.
 */
package oracle.imaging.axf.data.version2;

import java.util.HashMap;
import java.util.Map;

public class ParameterSet {

  private final HashMap<String, String> parameters;

  public ParameterSet(Map<String, String> parameters) {
    this.parameters = new HashMap<String, String>(parameters);
  }

  public HashMap<String, String> getParameters() {
    return parameters;
  }
}
