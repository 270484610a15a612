/*
 * Empty class in the app's root package; it declares no members.
 */
package com.renrino.photonapplock;

public class PackageName {}
