// Stand-in for the myTarget SDK (not the real SDK): an empty bid id gets onNoAd.
package com.my.target.ads;

public class Reward {
    public final String type;
    Reward(String type) { this.type = type; }
}
