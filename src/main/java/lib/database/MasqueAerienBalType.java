/*
 * Abstract base holding a name, which toString returns for display.
 */
package lib.database;

abstract public class MasqueAerienBalType {
    public String nom;

    public MasqueAerienBalType(String nom) {
        this.nom = nom;
    }

    public String toString() {
        return nom;
    }
}
