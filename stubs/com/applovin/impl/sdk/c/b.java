// Stand-in for an AppLovin SDK internal (not the real SDK): a property key.
package com.applovin.impl.sdk.c;

import java.util.*;

public class b<T> {
  static final Map<String, b<?>> b = new HashMap<>();
  static { new b<Integer>("mra"); new b<Boolean>("auto_init_mediation_debugger"); }
  private final String name;
  b(String name) { this.name = name; b.put(name, this); }
  public String a() { return name; }
}
