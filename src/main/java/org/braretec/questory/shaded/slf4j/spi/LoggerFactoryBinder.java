/*
 * Declares how a binding exposes its ILoggerFactory, together with that factory's class name as a
 * string.
 */
package org.braretec.questory.shaded.slf4j.spi;

import org.braretec.questory.shaded.slf4j.ILoggerFactory;

public interface LoggerFactoryBinder {
   ILoggerFactory getLoggerFactory();

   String getLoggerFactoryClassStr();
}
