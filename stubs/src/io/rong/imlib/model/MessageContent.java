/* Stand-in for the RongCloud IM SDK (not served by any registry): a message body. */
package io.rong.imlib.model;

public abstract class MessageContent {
    public abstract byte[] encode();

    /** The type name a message of this body carries ("RC:TxtMsg" for the built-in ones). */
    public String getObjectName() {
        // Gives the simple class name here, such as TextMessage, not the real type tag.
        return getClass().getSimpleName();
    }
}
