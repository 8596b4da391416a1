/*
 * Runs the download loop for an HttpSender, using its two-slot queue where slot 0 of the URL, id
 * and code arrays is the active request and slot 1 the waiting one. Each pass opens slot 0 for
 * reading, checks the sender's stop flag at several points, and reads the body into bytes. It then
 * hands the result to the store screen as UTF-8 text or raw bytes, depending on the sender's mode.
 * Finally it shifts slot 1 into slot 0 and clears the busy flag. The loop ends when slot 0 is
 * empty or the current screen's id is no longer 9.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// Luồng của HttpSender: gửi request, đọc response gốc, xử lý text/binary và gọi callback screen.

final class HttpFetchThread extends Thread {
	/**
	 * Shared queue and flags; the static HttpSender accessors read and write its private state.
	 */
	private final HttpSender sender;

	HttpFetchThread(HttpSender sender) {
		this.sender = sender;
	}

	public final synchronized void run() {
		// The screen check on the next line guards the GameStoreScreen cast below it.
		while (HttpSender.getUrls(this.sender)[0].length() > 0) {
			if (Core.GameEngine.instance.currentScreen.screenId != 9)
				break;
			GameStoreScreen store = (GameStoreScreen) Core.GameEngine.instance.currentScreen;
			byte[] resp = null;
			sender.busy = true;
			
			try {
				HttpSender.setConnection(this.sender, (HttpConnection) Connector.open(HttpSender.getUrls(this.sender)[0], Connector.READ));
				// The agent string is "J2ME;", then the game code, then "-" and the engine
				// version.
				HttpSender.getConnection(this.sender).setRequestProperty("User-Agent",
					(new StringBuffer("J2ME;")).append(MessageData.gameCode).append("-").append(Core.GameEngine.instance.version).toString());
				// Java runs the finally block on each of these breaks too, so the queue still
				// shifts and busy is reset before the loop exits.
				if (HttpSender.getConnection(this.sender) == null || HttpSender.isStopped(this.sender)) {
					sender.busy = false;
					HttpSender.clearStopped(this.sender, false);
					break;
				}
					
				// A 404 gets its own message, and every other non-200 code gets the busy-server
				// message. resp stays null, so no callback fires.
				if (HttpSender.getConnection(this.sender).getResponseCode() != 200) {
					if (HttpSender.getConnection(this.sender).getResponseCode() == 404)
					HttpSender.finish(this.sender, "Yêu cầu không xác thực!");
					else
					HttpSender.finish(this.sender, "Máy chủ đang rất bận hoặc không sẵn sàng. Vui lòng thử lại sau!");
				} else {
					HttpSender.setInput(this.sender, HttpSender.getConnection(this.sender).openInputStream());
					ByteArrayOutputStream bs = new ByteArrayOutputStream();
					
					if (HttpSender.getInput(this.sender) == null || HttpSender.isStopped(this.sender)) {
						sender.busy = false;
						HttpSender.clearStopped(this.sender, false);
						break;
					}
                    
					// Reads one byte at a time until read() returns -1 at end of stream.
					for (int i = 0; (i = HttpSender.getInput(this.sender).read()) != -1;)
						bs.write(i);

					if (HttpSender.getInput(this.sender) == null || HttpSender.isStopped(this.sender)) {
						sender.busy = false;
						HttpSender.clearStopped(this.sender, false);
						break;
					}
					
					resp = bs.toByteArray();
					bs.close();
					
					// By this check resp is already set, so a stop here still delivers the
					// response in finally.
					if (HttpSender.getInput(this.sender) == null || HttpSender.isStopped(this.sender)) {
						sender.busy = false;
						HttpSender.clearStopped(this.sender, false);
						break;
					}
				}
				
			} catch (IOException e) {
				// continue still passes through finally, which advances the queue, so a failed
				// request is not retried.
				HttpSender.finish(this.sender, "Lỗi truy cập! Vui lòng thử lại sau!");
				continue;
			} catch (SecurityException e) {

				HttpSender.finish(this.sender,
					"Không thể kết nối!\nBạn cần cho phép ứng dụng này được phép truy cập mạng!");
				continue;
			} catch (Exception e) {
				// Any other exception is dropped without a message to the user.
				sender.busy = false;
				HttpSender.clearStopped(this.sender, false);
				continue;
			} finally {
				// Close errors are ignored. The fields are then nulled so the next pass and the
				// stop checks start from a clean state.
				try {
					if (HttpSender.getInput(this.sender) != null)
						HttpSender.getInput(this.sender).close();
					if (HttpSender.getConnection(this.sender) != null)
						HttpSender.getConnection(this.sender).close();
				} catch (IOException e) {}
			   
				HttpSender.setInput(this.sender, null);
				HttpSender.setConnection(this.sender, null);
			
				if (resp != null) {

					// Mode 0 decodes text for onResponse, and mode 1 passes bytes unchanged to
					// onImageData. Any other mode drops the data.
					if (HttpSender.getMode(this.sender) == 0) { 
						try {
							store.onResponse(HttpSender.getIds(this.sender)[0], new String(resp, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (HttpSender.getMode(this.sender) == 1) {

						store.onImageData(HttpSender.getIds(this.sender)[0], resp);
					}
				}

				// Moves the pending request into the active slot; codes are copied directly on the
				// public field.
				if (HttpSender.getUrls(this.sender)[1].length() > 0) {
					HttpSender.getIds(this.sender)[0] = HttpSender.getIds(this.sender)[1];
					this.sender.codes[0] = this.sender.codes[1];
					HttpSender.getUrls(this.sender)[0] = HttpSender.getUrls(this.sender)[1];
					HttpSender.getUrls(this.sender)[1] = "";
				} else {
					HttpSender.getUrls(this.sender)[0] = "";
				}
				sender.busy = false;
				HttpSender.clearStopped(this.sender, false);
			}
			
		}
		
	}
	
}
