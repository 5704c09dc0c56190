package oracle.imaging.axf.dmslogging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Times the span from its creation to exit() and logs it with the calling method's name. A major
 * point, such as the set-up of a connection, logs at FINE, any other at FINER.
 */
public class AxfTimingLogPoint {

  private static final Logger logger = Logger.getLogger("oracle.imaging.axf");

  private final Level level;
  private final String method;
  private final long start = System.nanoTime();

  public AxfTimingLogPoint(boolean major) {
    level = major ? Level.FINE : Level.FINER;
    // Index 1 is whoever called this constructor. Create the point directly in the method being
    // timed, or a helper's name is logged.
    StackTraceElement caller = new Throwable().getStackTrace()[1];
    method = caller.getClassName() + "." + caller.getMethodName();
  }

  public void exit() {
    // Integer division truncates, so 2,999,999 ns logs as 2 ms. Checking isLoggable first saves
    // building the message.
    if (logger.isLoggable(level)) logger.log(level, method + " took " +
                                             (System.nanoTime() - start) / 1000000 + " ms");
  }
}
