/*
 * Holds the app's custom permission name as a string constant.
 */
package tech.fentalix.student;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "tech.fentalix.student.permission.JPUSH_MESSAGE";
    }
}
