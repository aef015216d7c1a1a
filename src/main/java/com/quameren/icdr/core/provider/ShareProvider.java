/*
 * Declares a public class with no fields or methods.
 */
package com.quameren.icdr.core.provider;

public class ShareProvider {

}
