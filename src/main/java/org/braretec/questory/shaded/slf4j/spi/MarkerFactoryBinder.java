/*
 * Declares how a binding exposes its IMarkerFactory, together with that factory's class name as a
 * string.
 */
package org.braretec.questory.shaded.slf4j.spi;

import org.braretec.questory.shaded.slf4j.IMarkerFactory;

public interface MarkerFactoryBinder {
   IMarkerFactory getMarkerFactory();

   String getMarkerFactoryClassStr();
}
