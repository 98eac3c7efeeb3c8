package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Resources and saved records. Resource id n is /lang/n for the current language, else /r/n;
 * /lang/h is the string table header and /r/snd the sound table. Save slot n is record 1 of the
 * record store "sn".
 */
public final class Bootstrap {

	/**
	 * Changed only by setLanguageCode, and only after that language's string table has loaded.
	 */
	private static String lang = "en-s40";

	public static final void init(MIDlet midlet) {
		setLanguageCode(lang);
		try {
			// A missing or unreadable sound table is ignored, so the game runs without sounds.
			SoundManager.load(new DataInputStream(open("/r/snd")));
		} catch (Exception e) {
		}
	}

	/** Keeps the current language when there is no string table for the code. */
	public static final void setLanguageCode(String code) {
		try {
			StringTable.load(new DataInputStream(open("/" + code + "/h")));
			// Assigned after the load, so a code whose header fails to load leaves the earlier
			// language in place.
			lang = code;
		} catch (Exception e) {
		}
	}

	private static InputStream open(String name) {
		return Bootstrap.class.getResourceAsStream(name);
	}

	public static final InputStream openStream(int id) {
		InputStream in = open("/" + lang + "/" + id);
		// A language needs its own copy only of the resources it changes; the rest come from /r.
		return in != null ? in : open("/r/" + id);
	}

	public static final void closeStream(InputStream in) {
		try {
			in.close();
		} catch (Exception e) {
		}
	}

	public static final boolean isCompressed(int id) {
		return false;
	}

	public static final boolean isCached(int id) {
		return false;
	}

	public static final byte[] getData(int id) {
		try {
			InputStream in = openStream(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			// A missing resource leaves in null; the read then throws, and the catch returns null.
			while ((b = in.read()) >= 0)
				out.write(b);
			closeStream(in);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/** Returns null when the slot was never written. */
	public static final byte[] readRecord(int slot) {
		try {
			RecordStore store = RecordStore.openRecordStore("s" + slot, true);
			// Only record 1 is used. The first addRecord in a new store gets id 1.
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public static final void writeRecord(int slot, byte[] data, String unused) throws Exception {
		RecordStore store = RecordStore.openRecordStore("s" + slot, true);
		// The first write adds record 1, and later writes overwrite it.
		if (store.getNumRecords() == 0)
			store.addRecord(data, 0, data.length);
		else
			store.setRecord(1, data, 0, data.length);
		store.closeRecordStore();
	}
}
