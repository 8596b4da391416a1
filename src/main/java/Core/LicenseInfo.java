/*
 * Keeps the save data as a 105-byte buffer backed by record 1 of a named RecordStore. Calls must
 * run in order: open loads the record into the zeroed buffer, writeHeader moves the cursor to a
 * byte offset, readInt and writeInt move four bytes at a time, and close writes the whole buffer
 * back and closes the store. After close, readInt returns -1.
 */
package Core;

import javax.microedition.rms.RecordStore;

/**
 * The save record: one record of 105 bytes in one RecordStore, read into a buffer on open and
 * written back on close. Ints are big-endian.
 */
public final class LicenseInfo {
	private String storeName;
	private RecordStore store = null;
	private byte[] buffer = new byte[105];
	private int cursor = 0;

	public LicenseInfo(String storeName) {
		this.storeName = storeName;
	}

	public boolean open(boolean create) {
		try {
			if (store == null) {
				store = RecordStore.openRecordStore(storeName, create);
			}
			// Zeroing first means that bytes past the end of a shorter stored record read as 0.
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = 0;
			}
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				if (record != null) {
					System.arraycopy(record, 0, buffer, 0, Math.min(record.length, buffer.length));
				}
			}
			cursor = 0;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void close() {
		if (store != null) {
			try {
				// An empty store gets its first record added here, so later opens find it through
				// getRecord(1).
				if (store.getNumRecords() == 0) {
					store.addRecord(buffer, 0, buffer.length);
				} else {
					store.setRecord(1, buffer, 0, buffer.length);
				}
				store.closeRecordStore();
			} catch (Exception e) {
			}
			store = null;
		}
	}

	public void writeHeader(int pos, byte tag) {
		cursor = pos;
	}

	public boolean readHeader() {
		cursor = 0;
		boolean set = buffer[cursor] != 0;
		cursor = 1;
		return set;
	}

	public byte getType() {
		return buffer[cursor];
	}

	public int readInt() {
		if (store == null || cursor + 4 > buffer.length) {
			return -1;
		}
		int v = (buffer[cursor] & 0xff) << 24 | (buffer[cursor + 1] & 0xff) << 16
				| (buffer[cursor + 2] & 0xff) << 8 | buffer[cursor + 3] & 0xff;
		cursor += 4;
		return v;
	}

	public void writeInt(int v) {
		buffer[cursor] = (byte) (v >> 24);
		buffer[cursor + 1] = (byte) (v >> 16);
		buffer[cursor + 2] = (byte) (v >> 8);
		buffer[cursor + 3] = (byte) v;
		cursor += 4;
	}

	public void writeBoolean(boolean b) {
		buffer[0] = (byte) (b ? 1 : 0);
		cursor = 1;
	}
}
