// Stand-in for an AppLovin SDK internal (not the real SDK).
package com.applovin.impl.sdk.c;

public class a_2 {
  public static final b<?> V = b.b.get("auto_init_mediation_debugger");
}
