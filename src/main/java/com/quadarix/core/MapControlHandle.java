package com.quadarix.core;

/** A part of {@link MapControl} handed to its controllers; see MapControl's nested classes. */
interface MapControlHandle {
}
