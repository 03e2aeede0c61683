/*
 * Abstract type that declares no fields, constructors or methods.
 */
package com.weltevia.admob;

public abstract class AdsBase {
}
