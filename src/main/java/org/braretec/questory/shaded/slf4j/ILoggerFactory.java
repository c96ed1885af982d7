/*
 * Declares the contract for handing out a Logger looked up by its name.
 */
package org.braretec.questory.shaded.slf4j;

public interface ILoggerFactory {
   Logger getLogger(String name);
}
