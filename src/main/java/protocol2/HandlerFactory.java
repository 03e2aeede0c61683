/*
 * Maps a message type to a freshly built handler object, typed as Message, so each listed handler
 * class has to be a Message subtype. Every call constructs a new object; nothing is cached or
 * shared between callers.
 */
package protocol2;

import multiplayer.ConnectionHandler;
import multiplayer.PassThroughHandler;
import multiplayer.SeekPartnerHandler;

import feedback.AnswerFeedbackHandler;

import protocol.Message;
import protocol.MessageType;

import account.EcommerceHandler;
import account.ProductsOwnedHandler;
import account.UserIdentificationHandler;
import account.ValidateReceiptHandler;

import clue.BadClueHandler;

public abstract class HandlerFactory {

    /**
     * Returns null for any type the switch does not list. A null type throws NullPointerException
     * from the switch itself, because switching on an enum reads its ordinal.
     */
    public static Message create(MessageType type) {
        Message handler = null;

        switch (type) {
            case USER_IDENTIFICATION:
                handler = new UserIdentificationHandler();
                break;
            case ECOMMERCE:
                handler = new EcommerceHandler();
                break;
            case GET_PRODUCTS_OWNED:
                handler = new ProductsOwnedHandler();
                break;
            case CONNECTION:
                handler = new ConnectionHandler();
                break;
            case PASS_THROUGH:
                handler = new PassThroughHandler();
                break;
            case SEEK_PARTNER:
                handler = new SeekPartnerHandler();
                break;
            case ANSWER_FEEDBACK:
                handler = new AnswerFeedbackHandler();
                break;
            case BAD_CLUE:
                handler = new BadClueHandler();
                break;
            case VALIDATE_RECEIPT:
                handler = new ValidateReceiptHandler();
                break;

        }
        return handler;
    }
}
