/*
 * Adds a common header to every message: message id, user id, error code and push flag. These are
 * read back through parseField and written by writeTo after a line holding the type's ordinal.
 * writeEnd closes a section with SECEND, one of the lines that stops BaseMessage.parse.
 */
package protocol;

public abstract class Message extends BaseMessage {

    private int messageId;
    private int errorCode;
    private boolean push;
    private MessageType type;


    /**
     * Never written or parsed; it changes only through setReady.
     */
    private boolean ready;


    private int userId;


    public Message(MessageType theMsgType, int theUid) {
        this.type = theMsgType;
        userId = theUid;
    }

    /**
     * Leaves userId at 0 until it is set or parsed.
     */
    public Message(MessageType theMsgType) {
        this.type = theMsgType;
    }

    @Override
    public void parseField(LineReader reader, String key, String value) {

        // Unknown keys are ignored, and a non-numeric value for a numeric key throws
        // NumberFormatException.
        if (key.equals("MID")) {
            messageId = Integer.parseInt(value);
        } else if (key.equals("UID")) {
            userId = Integer.parseInt(value);
        } else if (key.equals("ERR")) {
            errorCode = Integer.parseInt(value);
        } else if (key.equals("PFS")) {
            // Only "P" means push; writeTo sends "P" or "N".
            push = (value.equals("P"));

        }

    }


    public int getErrorCode() {
        return errorCode;
    }


    public int getMessageId() {
        return messageId;
    }


    public MessageType getType() {
        return type;
    }


    public int getUserId() {
        return userId;
    }


    public boolean isReady() {
        return ready;
    }


    public boolean isPush() {
        return push;
    }

    public void setErrorCode(int Code) {
        errorCode = Code;
    }


    public void setMessageId(int id) {
        messageId = id;
    }


    @Override
    public String toString() {
        return ", messageId=" + messageId +
                ", userId=" + userId + ", errorCode=" + errorCode + ", push=" + (push ? "Y" : "N");
    }


    public void setType(MessageType type2) {
        type = type2;
    }


    public void setReady(boolean b) {
        ready = b;
    }


    public void setUserId(int id) {
        userId = id;
    }


    public void writeTo(final LineWriter writer) throws ProtocolException {

        if (type == null) {
            System.out.println("messageType is null");
        }
        if (writer == null) {
            System.out.println("writer is null");
        }
        // The type travels as its ordinal on a line with no tab, which parse does not read, so the
        // receiving side must consume it before calling parse.
        writer.write(type.ordinal() + "\n");

        writeIntField(writer, "MID", messageId);
        writeIntField(writer, "UID", userId);
        writeIntField(writer, "ERR", errorCode);
        writeStringField(writer, "PFS", push ? "P" : "N");


    }

    public void writeEnd(final LineWriter writer) throws ProtocolException {

        writer.write("SECEND");
        writer.writeChar('\n');


    }

}
