/*
 * Supplies a logger factory that ignores the requested name and returns the same shared
 * NOPLogger.NOP_LOGGER instance for every call.
 */
package org.braretec.questory.shaded.slf4j.helpers;

import org.braretec.questory.shaded.slf4j.ILoggerFactory;
import org.braretec.questory.shaded.slf4j.Logger;

public class NOPLoggerFactory implements ILoggerFactory {
   public Logger getLogger(String name) {
      return NOPLogger.NOP_LOGGER;
   }
}
