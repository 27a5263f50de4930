package com.cocos.lib;

/**
 * Fixed integer ids grouped under a nested string class, and neither class can be instantiated;
 * EditBoxLayoutListener hands tip_disable_safe_input_type to Toast.makeText as a string resource
 * id.
 */
public final class ResourceIds {
  private ResourceIds() {
  }
  public static final class string {
    private string() {
    }
    public static final int send = 2131886333;
    public static final int go = 2131886242;
    public static final int next = 2131886324;
    public static final int done = 2131886229;
    public static final int search = 2131886331;
    public static final int tip_disable_safe_input_type = 2131886335;
  }
}
