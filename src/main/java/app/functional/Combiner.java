/*
 * Empty interface that adds no methods, only tagging implementers with Kotlin's Function.
 */
package app.functional;

import kotlin.Function;

public interface Combiner extends Function{
}
