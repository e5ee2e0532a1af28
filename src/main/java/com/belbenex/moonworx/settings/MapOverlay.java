/*
 * Declares an empty class with no fields or methods.
 */
package com.belbenex.moonworx.settings;

public class MapOverlay
{
}
