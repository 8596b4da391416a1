/*
 * Static helpers. loadDigits loads a ten-cell digit strip and sets GameClock.purchaseText, and it
 * must run before drawNumber. drawNumber draws a non-negative int digit by digit from that strip.
 * split breaks a string on a delimiter, and buildSignedToken builds an encoded payment token.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.Base64Codec;

/** Draws numbers from the digit sprite strip and holds a few string helpers. */
public final class NumberRenderer {
    private static Image numbersImage = null;
    private static byte bigNumHeight = 0;
    private static byte bigNumWidth = 0;

    public static void loadDigits() {
        try {
            numbersImage = Image.createImage("/numbers.png");
            bigNumHeight = (byte) numbersImage.getHeight();
            // Ten equal cells for digits 0 to 9: a 150-pixel-wide strip gives 15-pixel cells.
            bigNumWidth = (byte) (numbersImage.getWidth() / 10);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Text used in the purchase prompt
        try {
            GameClock.purchaseText = new String(new Base64Codec().decode("AAAABmrg+1PE9w2f".getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void releaseDigits() {
        numbersImage = null;
    }

    public static void drawNumber(Graphics graphics, int n, int x, int y, int flags, boolean signFlag) {
        // Negative values are drawn as 0.
        if (n < 0) n = 0;
        String s = "" + n;
        int drawX = x;
        int drawY = y;
        // Flags use Graphics anchor bits, with 0 meaning TOP|LEFT. The checks run in order, so
        // HCENTER overrides RIGHT and VCENTER overrides BOTTOM. Example: n=305 with 15-pixel
        // cells, flags 1|16 at x 100 gives drawX 100 - 45/2 = 78.
        if (flags == 0) flags = 20;
        if ((flags & 4) == 4) drawX = x;
        if ((flags & 8) == 8) drawX = x - s.length() * bigNumWidth;
        if ((flags & 16) == 16) drawY = y;
        if ((flags & 32) == 32) drawY = y - bigNumHeight;
        if ((flags & 1) == 1) drawX = x - (s.length() * bigNumWidth) / 2;
        if ((flags & 2) == 2) drawY = y - (bigNumHeight) / 2;
        if (n < 0) {
            graphics.drawRegion(numbersImage, 10 * bigNumWidth + 2*bigNumWidth, 0, bigNumWidth, bigNumHeight, 0, drawX, drawY, 20);
        }
        int len = s.length();
        for (int i = (n < 0) ? 1 : 0; i < len; i++) {
            // The cell index is the digit's character minus '0': digit 7 starts at x 105 in a
            // 15-pixel strip.
            graphics.drawRegion(numbersImage, (s.charAt(i) - 48) * bigNumWidth, 0, bigNumWidth, bigNumHeight, 0, drawX + i
                    * bigNumWidth, drawY, 20);
        }
    }

    public static String[] split(String s, String delim) {
        Vector v = new Vector();
        String addable;
        int subIndex;
        // "a,,b" on "," gives "a", "", "b", and a trailing delimiter adds an empty last element.
        while ( (subIndex = s.indexOf(delim)) >= 0) {
            addable = s.substring(0, subIndex);
            s = s.substring(subIndex + delim.length());
            v.addElement(addable);
        }
        v.addElement(s);

        String[] result = new String[v.size()];
        if (v.size() > 0) {
            for (int i = 0; i < v.size(); ++i) {
                result[i] = (String) v.elementAt(i);
            }
        }
        return result;
    }

    // Builds a token from the time, ids, code and amount, encoded with the codec keyed by MessageBox.decodeText().
    public static String buildSignedToken(String paymentCode, int amount) {
        String rawPayload = new StringBuffer().append(System.currentTimeMillis()).append(",").append(GameClock.userId)
                .append(",").append(amount).append(",").append(MessageData.gameCode).toString();

        String fullPayload = new StringBuffer().append(rawPayload).append("|").append(paymentCode).append("|")
                .append(amount).toString();

        byte[] token = new Base64Codec(MessageBox.decodeText().getBytes()).encode(fullPayload.getBytes());
        // String(byte[]) decodes the encoded bytes with the platform default charset.
        return new String(token);
    }
}
