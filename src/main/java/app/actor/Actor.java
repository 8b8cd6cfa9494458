/*
 * Holds position, activity and visibility flags plus the kind tag each subclass sets.
 */
package app.actor;

public class Actor {

    public boolean active = true;
    public int x;
    public int y;
    boolean shown = true;
    public byte kind = 0;
    public Actor() {
    }
}
