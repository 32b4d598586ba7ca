/*
 * Declares a public class with no fields, methods or constants.
 */
package com.zalvetec.sgonline;

public class CONSTANTS {
}
