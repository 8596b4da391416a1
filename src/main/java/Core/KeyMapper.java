package Core;

public final class KeyMapper {
	private static short[] keyStates;
	public static char lastChar;

	public static int mapKey(int key, short state) {
		int action = -1;
		KeyMapper.lastChar = (char) (key >= 32 ? key : '\u0000');
		// remap device-specific key codes
		if (GameEngine.deviceType == 5) {
			switch (key) {
			case -20:
				key = -5;
				break;
			case -6:
				key = -2;
				break;
			case -5:
				key = -4;
				break;
			case -2:
				key = -3;
				break;
			case -23:
				key = -8;
				break;
			case -22:
				key = -7;
				break;
			case -21:
				key = -6;
				break;
			}
		} else if (GameEngine.deviceType == 6) {
			switch (key) {
			case -1:
				key = -6;
				break;
			case -26:
				key = -5;
				break;
			case -62:
				key = -4;
				break;
			case -61:
				key = -3;
				break;
			case -60:
				key = -2;
				break;
			case -4:
				key = -7;
				break;
			case -59:
				key = -1;
				break;
			}
		} else if (GameEngine.deviceType == 3) {
			if (key == 113 || key == 35)
				key = -6;
			else if (key == 112 || key == 64)
				key = -7;
			if (key == 81)
				key = -6;
			if (key == 80)
				key = -7;
		}

		switch (key) {
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 35:
		case 42:
			action = key < 48 || key > 57 ? (key == 35 ? 10 : 11) : key - 48;
			break;
		case -6:
			action = 19;
			break;
		case -3:
		case 2:
			switch (GMain.screenOrientationReal) {
			case GMain.screenDefault:
				action = 14;
				break;
			case GMain.screenLandScape:
				action = 13;
				break;
			case GMain.screenPortrait:
				action = 13;
				break;
			}
			break;
		case -7:
			action = 20;
			break;
		case -5:
		case 10:
		case 13:
			action = 18;
			break;
		case -2:
		case 6:
			switch (GMain.screenOrientationReal) {
			case GMain.screenDefault:
				action = 13;
				break;
			case GMain.screenLandScape:
				action = 15;
				break;
			case GMain.screenPortrait:
				action = 15;
				break;
			}
			break;
		case -4:
		case 5:
			switch (GMain.screenOrientationReal) {
			case GMain.screenDefault:
				action = 15;
				break;
			case GMain.screenLandScape:
				action = 12;
				break;
			case GMain.screenPortrait:
				action = 12;
				break;
			}
			break;
		case -11:
			action = 17;
			break;
		case -1:
		case 1:
			switch (GMain.screenOrientationReal) {
			case GMain.screenDefault:
				action = 12;
				break;
			case GMain.screenLandScape:
				action = 14;
				break;
			case GMain.screenPortrait:
				action = 14;
				break;
			}
			break;
		case -8:
		case 8:
			action = 16;
			break;
		}

		if (action != -1) {
			keyStates[action] = (short) (state == -2 ? 1 : 0);
		}
		return action;
	}

	public static boolean isActive(short action) {
		if (keyStates[action] > 0)
			return true;
		return false;
	}

	public static int getState(short action) {
		return keyStates[action];
	}

	public static void resetAll() {
		for (int i = 0; i < keyStates.length; i++)
			keyStates[i] = 0;

	}

	public static void clearState(short action) {
		keyStates[action] = 0;
	}

	public static void pressKey(int key) {
		if (key >= 0 && key < keyStates.length) {
			if (keyStates[key] == 0)
				keyStates[key] = 1;
		} else
			mapKey(key, (short) -2);
	}

	public static void updateStates() {
		for (int i = 0; i < keyStates.length; i++)
			if (keyStates[i] > 0 && keyStates[i] < 32767)
				keyStates[i]++;

	}

	static {
		KeyMapper.keyStates = new short[21];
	}
}
