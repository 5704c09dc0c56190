package oracle.imaging.axf.esi;

import java.util.Map;

import oracle.imaging.axf.resources.AxfException;

public class AxfConnectionFactory {

  /**
   * Creates the connection provider named by CONNECTION_PROVIDER through its constructor that
   * takes the properties map, and hands it the whole map.
   */
  public static Object getNamedConnectionFromImaging(Map<String, String> properties)
    throws AxfException {
    // If CONNECTION_PROVIDER is missing, Class.forName throws a NullPointerException. The
    // RuntimeException catch turns that into an AxfException.
    String provider = properties.get("CONNECTION_PROVIDER");
    try {
      return Class.forName(provider).getConstructor(Map.class).newInstance(properties);
    } catch (ReflectiveOperationException | RuntimeException e) {
      AxfException aex = new AxfException("The connection provider " + provider +
                                          " could not be created", null);
      // The reflective failure is kept as the cause.
      aex.initCause(e);
      throw aex;
    }
  }
}
