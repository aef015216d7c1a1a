/*
 * Empty utility class with no fields or methods.
 */
package com.quameren.icdr.core.common.utils;

public class MathsUtils {

}
