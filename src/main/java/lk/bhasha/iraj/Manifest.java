/*
 * Holds the app's custom permission name as a string constant.
 */
package lk.bhasha.iraj;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "lk.bhasha.iraj.permission.C2D_MESSAGE";
    }
}
