/* Stand-in for the Simple Voice Chat server and its API, written from HyperVoice's calls: a spot in a level. */
package de.maxhenkel.voicechat.api;

public class Position {
    private final double x, y, z;

    public Position(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
