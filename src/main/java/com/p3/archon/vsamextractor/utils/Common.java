/*
 * An empty class in the utils package, declaring no fields or methods.
 */
package com.p3.archon.vsamextractor.utils;

public class Common
{
}
