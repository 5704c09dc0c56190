/*
 * Keeps solution attributes and solution parameters in two in-memory maps; callers add entries,
 * and readers fetch them singly or, for parameters, as every entry of one solution, command and
 * configuration namespace. Neither map is synchronized, and adding under an existing key replaces
 * the entry.
 */
package oracle.imaging.axf.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.imaging.axf.data.beans.AxfSolutionAttributes;
import oracle.imaging.axf.data.beans.AxfSolutionParameters;
import oracle.imaging.axf.data.beans.AxfSolutionParametersPK;

/**
 * Holds the solutions' attributes and parameters in memory; the calling application sets a
 * solution up through the two add methods.
 */
public class AxfConfigurationService {

  /**
   * Keyed by the two-element list of namespace and key; List equality compares elements, so a
   * fresh Arrays.asList with the same strings finds the entry.
   */
  private final Map<List<String>, AxfSolutionAttributes> attributes =
    new HashMap<List<String>, AxfSolutionAttributes>();
  /**
   * LinkedHashMap keeps first-insertion order, which getSolutionParametersConfig returns; putting
   * an existing key again changes the value but not its position.
   */
  private final Map<AxfSolutionParametersPK, AxfSolutionParameters> parameters =
    new LinkedHashMap<AxfSolutionParametersPK, AxfSolutionParameters>();

  public void addSolutionAttribute(String solutionNamespace, String key, String value) {
    attributes.put(Arrays.asList(solutionNamespace, key),
                   new AxfSolutionAttributes(solutionNamespace, key, value));
  }

  public void addSolutionParameter(AxfSolutionParametersPK key, String value) {
    parameters.put(key, new AxfSolutionParameters(key, value));
  }

  public AxfSolutionAttributes queryAxfSolutionAttributesByNamespaceKeyName(String solutionNamespace,
                                                                            String key) {
    return attributes.get(Arrays.asList(solutionNamespace, key));
  }

  public AxfSolutionParameters getSolutionParameter(AxfSolutionParametersPK key) {
    return parameters.get(key);
  }

  /**
   * Every parameter of the solution, command and configuration namespace, in the order added.
   */
  public List<AxfSolutionParameters> getSolutionParametersConfig(String solutionNamespace,
                                                                 String commandNamespace,
                                                                 String configurationNamespace) {
    List<AxfSolutionParameters> config = new ArrayList<AxfSolutionParameters>();
    for (Map.Entry<AxfSolutionParametersPK, AxfSolutionParameters> entry : parameters.entrySet()) {
      AxfSolutionParametersPK key = entry.getKey();
      // Objects.equals lets a null argument match a null namespace. The scan visits every
      // parameter of every solution, so its cost grows with the whole map.
      if (Objects.equals(key.getSolutionNamespace(), solutionNamespace)
          && Objects.equals(key.getCommandNamespace(), commandNamespace)
          && Objects.equals(key.getConfigurationNamespace(), configurationNamespace)) {
        config.add(entry.getValue());
      }
    }
    return config;
  }
}
