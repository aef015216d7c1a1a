package com.quameren.icdr.core.common.utils;

/**
 * This class has no members, so it performs no validation.
 */
public class ValidateUtils {

}
