package app.functional;

import app.core.FunctionMarker;

public interface BinaryFunction extends FunctionMarker{
	/**
	 * Arguments and result are untyped Object, so callers must cast the returned value themselves.
	 */
	Object apply(Object x, Object y);
}
