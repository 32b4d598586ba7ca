package app.functional;

import app.core.FunctionMarker;

/**
 * Declares no methods of its own, so it only tags implementing types through FunctionMarker.
 */
public interface Combiner extends FunctionMarker{
}
