/*
 * Declares a two-argument operation on untyped Objects, tagged with Kotlin's Function marker
 * interface.
 */
package app.functional;

import kotlin.Function;

public interface BinaryFunction extends Function{
	Object apply(Object x, Object y);
}
