/*
 * Sends one SMS text message on a new thread, then runs the sent or failed callback on that same
 * thread. The static sending flag is raised while a message is in flight, and send starts no
 * thread while it is set.
 */
package Core;

import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class PurchaseState implements Runnable {
    private String smsAddress, smsBody;

    public static boolean sending = false;
    private Callback onSent, onFailed;

    private PurchaseState(String aSmsBody, String aSmsAddress, Callback onSentCallback, Callback onFailedCallback) {
	smsBody = aSmsBody;
	smsAddress = aSmsAddress;
	onSent = onSentCallback;
	onFailed = onFailedCallback;
    }

    public void run() {
     
	String destination = "sms://" + smsAddress;

	MessageConnection connection = null;
	try {
	    sending = true;
	    connection = (MessageConnection) Connector.open(destination);
	    TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
	    message.setAddress(destination);
	    message.setPayloadText(smsBody);
	    connection.send(message);
	    
	    sending = false;
	    
	    if (onSent != null) {
		onSent.onAction();
	    }

	} catch (Throwable t) {
	    // Any Throwable, including a failed open or send, clears the flag and runs the failure
	    // callback.
	    sending = false;
	    t.printStackTrace();
	    if (onFailed != null) {
		onFailed.onAction();
	    }

	} finally {
	    try {
		if (connection != null)
		    connection.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    public static void send(String aSmsBody, String aSmsAddress, Callback onSentcallback, Callback onFailedcallback) {
	PurchaseState state = new PurchaseState(aSmsBody, aSmsAddress, onSentcallback, onFailedcallback);

	// A request made while another message is sending is dropped, and neither of its callbacks
	// ever runs.
	if (!sending) {
	    Thread send = new Thread(state);
	    send.start();
	}
    }

}
