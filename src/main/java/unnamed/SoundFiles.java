/*
 * Names the sound resources by index; soundCount follows the array's length of seven.
 */
package unnamed;

public final class SoundFiles {
    public static final String[] soundFiles = new String[] {
        "background.mid", "confirm.wav", "nhaycao.wav",
        "nhaytoi.wav", "truot.wav", "vacham.wav", "ankimcuong.wav"
    };
    public static final int soundCount = soundFiles.length;
}
