package zenrero.chat.english;

/**
 * The permission name is used both to send and to receive NEW_GCM, so only holders of it can
 * exchange these broadcasts.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="zenrero.chat.english.permission.C2D_MESSAGE";
    }
}
