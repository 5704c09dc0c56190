package oracle.imaging.axf.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class AxfException extends Exception {

  /**
   * The bundle is loaded once, when the class initializes. If it is missing, that initialization
   * fails.
   */
  private static final ResourceBundle messages =
    ResourceBundle.getBundle("oracle.imaging.axf.resources.AxfMessages");

  /**
   * The message is the bundle's text for code, filled in with args; a code the bundle lacks is
   * its own message.
   */
  public AxfException(String code, Object[] args) {
    // The message begins with the code, so callers can match on that prefix.
    super(messages.containsKey(code)
          ? code + ": " + MessageFormat.format(messages.getString(code), args)
          : code);
  }
}
