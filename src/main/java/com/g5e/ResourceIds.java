/*
 * Holds a single compile-time int constant, ICON_RES_ID, for other classes.
 */
package com.g5e;

public final class ResourceIds {

  public static final int ICON_RES_ID = 2131165308;

}
