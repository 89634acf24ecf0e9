import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// One record per store name; a save writes over the one saved before.
public final class RmsStorage {
	public static void save(String name, byte[] data) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			// RMS record IDs start at 1, so the first add makes record 1, which later saves
			// overwrite.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} finally {
			// Closed even when the write throws.
			rs.closeRecordStore();
		}
	}

	// Nothing stored gives null.
	public static byte[] load(String name) {
		try {
			// Opened without creating a store. A missing store throws and gives null.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			try {
				return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return null;
		}
	}
}
