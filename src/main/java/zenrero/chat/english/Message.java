/*
 * Holds one chat list entry: either a normal message with its text, ownership, optional image,
 * sender, group sender and send-error flag, or a status line made by the two-argument constructor.
 * A static counter goes up with every Message built by either constructor; it is shared by all
 * instances and can be read or reset statically.
 */
package zenrero.chat.english;

public class Message {
    CharSequence message;
    boolean senderror = false;
    boolean isMine;
    boolean isStatusMessage; // STATUS !
    String image = null;
    String von = null;
    String gruppenChatVon = null;
    /**
     * Shared by all instances; it counts constructions since the last setMessageid call, so
     * resetting it to 0 and then building three messages gives 3.
     */
    static int messageid = 0;
    // Constructs message, string, if it is your msg, and pictures
    public Message(CharSequence message, boolean isMine,String image,String gruppenChatVon, Boolean senderror,String von) {
        // senderror arrives as a Boolean and is unboxed on assignment, so passing null throws
        // NullPointerException.
        this.message   = message;
        this.isMine = isMine;
        this.image = image;
        this.senderror = senderror;
        this.isStatusMessage = false;
        this.von = von;
        this.gruppenChatVon = gruppenChatVon;
        messageid++;
    }
    // Mache eine Statusnachricht
    public Message(boolean messageStatus, CharSequence message) {
        // A status line has no image, sender or group sender (all stay null), and senderror stays
        // false.
        this.message = message;
        this.isMine = false;
        this.isStatusMessage = messageStatus;
        messageid++;
    }

    // Getter für Nachricht.
    public CharSequence getMessage() {
        return message;
    }
    /**
     * Returns the String sender, typed as a CharSequence.
     */
    public CharSequence getVon() {
        return von;
    }
    public boolean getError() {
        return senderror;
    }
    // Setter für Nachricht.
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    // Getter für isMine.
    public boolean isMine() {
        return isMine;
    }

    // Setter für isMine.
    public void setMine(boolean isMine) {
        this.isMine = isMine;
    }

    // Getter for isStatusMessage.
    public boolean isStatusMessage() {
        return isStatusMessage;
    }

    // Setter for isStatusMessage.
    public void setStatusMessage(boolean isStatusMessage) {
        this.isStatusMessage = isStatusMessage;
    }
    public static int getMessageid() {
        return messageid;
    }
    public static void setMessageid(int messageid) {
        Message.messageid = messageid;
    }
    public String getImage() {
        return image;
    }
    public String getGruppenChatVon() {
        return gruppenChatVon;
    }


}
