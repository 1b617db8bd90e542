/*
 * Exposes one permission name, prefixed with the application package, as a constant.
 */
package com.dorlavex.main;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorlavex.omnitrans.permission.C2D_MESSAGE";
  }
}
