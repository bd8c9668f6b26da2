package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Record 1 holds the index: rotation cursors, one entry per ad, and the settings. Every other
 * record holds one serialized ad.
 */
public final class AdCache {
	/*
	 * The 'next' index makes sure that we rotate correctly through the ads available.
	 * Note that the local array indexes may point to different ads if new ones 
	 *  have been loaded since the last call.
	 */
	public int nextIndex = 0;
	/**
	 * nextZeroIndex is the cursor for type 0 ads. nextIndex serves every other type.
	 */
	public int nextZeroIndex = 0;
	// Strings for removal and hash lookup/replacement
	public Vector names = new Vector();
	/**
	 * names, tags, recordIds and types are parallel. Position i in each describes the same
	 * ad, so every add and remove must touch all four.
	 */
	public Vector tags = new Vector();

	// Settings
	public Hashtable settings = new Hashtable();

	// Arrays for fast lookup/iteration
	public Vector recordIds = new Vector();
	private Vector types = new Vector();
	
	private RecordStore recordStore;
	
	public AdCache() {
		openOrCreateStore();
	}
	
	/*
	 * Define a closer
	 */
	public final void close() {
		try {
			save();
			recordStore.closeRecordStore();
		} catch (final Exception ex) {
		}
	}
	
	private final void openOrCreateStore() {
		// If the store can be neither opened nor created, it is deleted and tried once more. If
		// the delete fails, recordStore may stay unset and later calls fall into their catch
		// blocks.
		if (!ensureStore()) {
			try {
				RecordStore.deleteRecordStore("AdIN");
			} catch (final Exception ex) {
				return;
			}
			ensureStore();
		}
		
		load();
	}

	/**
	 * {@see RecordStore#getSize()}
	 */
	public final synchronized int getSize() {
		try {
			return recordStore.getSize();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * {@see RecordStore#getSizeAvailable()}
	 */
	public final synchronized int getSizeAvailable() {
		try {
			return recordStore.getSizeAvailable();
		} catch (Exception e) {
			return 0;
		}
	}
		
	private final boolean openStore(String storeName, boolean create) throws RecordStoreException {
		try {
			recordStore = RecordStore.openRecordStore(storeName, create, RecordStore.AUTHMODE_PRIVATE, false);
			if (null == recordStore)
			{
				return false;
			}
			
			// An empty store gets its index written at once, so in a fresh store the index takes
			// record id 1.
			if (recordStore.getNumRecords() == 0)
			{
				save();
			}
		} catch (RecordStoreNotFoundException e) {
			return false;
		}
		return true;
	}
	
	private final boolean ensureStore() {
		try {
			// Opens an existing store first and creates it only when missing. Any other store
			// error returns false.
			if (!openStore("AdIN", false)) {
				openStore("AdIN", true);
			}
			return true;
		} catch (Exception ex) {
		}
		return false;
	}
	
	private synchronized AdUnit readAd(int recordId) {
		try {
			// Deserialise the object
			byte[] adData = recordStore.getRecord(recordId);
			ByteArrayInputStream buffer = new ByteArrayInputStream(adData);
			DataInputStream stream = new DataInputStream(buffer);
			return AdUnit.read(stream);
		} catch (final Exception ex) {
			return null;
		}
	}

	/*
	 * Get the next ad in the ad cache.
	 */
	public final synchronized AdUnit nextAd(final int type) {
		// The scan starts just after the last returned slot, wraps around and visits each slot
		// once. For example, with 3 ads and cursor 2 it checks 0, 1, 2. A record that fails to
		// read gives null without trying further slots.
		int index = type == 0 ? nextZeroIndex : nextIndex;
		for (int i = 0; i < recordIds.size(); ++i) {
			if (++index >= recordIds.size()) {
				index = 0;
			}
			
			// Only return ads of the type we're looking for
			if (((Integer)types.elementAt(index)).intValue() == type) {
				if (type == 0) {
					nextZeroIndex = index;
				} else {
					nextIndex = index;
				}

				return readAd(((Integer)recordIds.elementAt(index)).intValue());
			}
		}
		return null;
	}
	
	/*
	 * Potentially no-op removal of duplicate ad record by name
	 */
	public final synchronized void removeAd(String adName) {
		try {
			int adIndex = -1;
			for (int i = 0; i < names.size(); ++i) {
				if (((String)names.elementAt(i)).equals(adName)) {
					adIndex = i; 
					break;
				}
			}

			if (adIndex < 0) {
				return;
			}
			
			int recordId = ((Integer)recordIds.elementAt(adIndex)).intValue();
			recordIds.removeElementAt(adIndex);
			names.removeElementAt(adIndex);
			types.removeElementAt(adIndex);
			tags.removeElementAt(adIndex);
			// A removal at or before a cursor moves it back so rotation goes on from the same next
			// ad. The cursor may reach -1, which the next scan turns into 0.
			if (adIndex <= nextZeroIndex) {
				--nextZeroIndex;
			}
			if (adIndex <= nextIndex) {
				--nextIndex;
			}
			recordStore.deleteRecord(recordId);
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Adds an ad record to the ad cache.
	 * 
	 * @param ad The ad unit to store in the database
	 * @return True if it was added ok
	 */
	public final synchronized boolean addAd(final AdUnit ad) {
		// Removing by id first keeps at most one entry per id. The index record is not rewritten
		// here, only on save.
		try {
			// Don't allow duplicates
			removeAd(ad.id);

			// Create the arrays and update the string keys etc.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(buffer);

			ad.write(dos);
			byte[] data = buffer.toByteArray();

			int writtenId = recordStore.addRecord(data, 0, data.length);

			recordIds.addElement(new Integer(writtenId));
			names.addElement(ad.id);
			// The type is saved as one signed byte, so only -128..127 survives a reload. For
			// example, 200 reads back as -56.
			types.addElement(new Integer(ad.type));
			tags.addElement(ad.tag);
		} catch (final Exception ex) {
			return false;
		}
		return true;
	}
	
	public final synchronized void save() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(buffer);
			// The cursors and ad count are stored as shorts. The settings count below is a signed
			// byte, so 128 or more settings do not reload.
			dos.writeShort(nextZeroIndex);
			dos.writeShort(nextIndex);
			
			// Write out the ad cache desc
			dos.writeShort(recordIds.size());
			for (int i = 0; i < recordIds.size(); ++i)
			{
				dos.writeInt(((Integer)recordIds.elementAt(i)).intValue());
				dos.writeUTF((String)names.elementAt(i));
				dos.writeByte(((Integer)types.elementAt(i)).intValue());
				// A null name or tag makes writeUTF throw, and the whole save is then skipped by
				// the catch.
				dos.writeUTF((String)tags.elementAt(i));
			}
			
			// Write out the config hash
			dos.writeByte(settings.size());
			// keys() and elements() of an unchanged Hashtable run in matching order. Holding this
			// object's lock keeps putSetting from changing it mid-loop.
			Enumeration keys = settings.keys();
			Enumeration values = settings.elements();
			while (keys.hasMoreElements())
			{
				dos.writeUTF((String)keys.nextElement());
				dos.writeUTF((String)values.nextElement());
			}
			byte[] data = buffer.toByteArray();
			
			if (recordStore.getNumRecords() > 0)
			{
				// The index always lives in record 1.
				recordStore.setRecord(1, data, 0, data.length);
			}
			else
			{
				recordStore.addRecord(data, 0, data.length);
			}
		} catch (final Exception ex) {
		}
	}
		
	private final void load() {
		try {
			if (recordStore.getNumRecords() == 0) {
				// New install
				return;
			}
			
			// Deserialise the object
			byte[] adData = recordStore.getRecord(1);
			ByteArrayInputStream buffer = new ByteArrayInputStream(adData);
			DataInputStream stream = new DataInputStream(buffer);
			
			nextZeroIndex = stream.readShort();
			nextIndex = stream.readShort();
			
			// Now compare the cache look up details to the record store and if different, rebuild the whole caboodle
			short cacheCount = stream.readShort();
			// The index must list exactly one entry per ad record. For example, 3 entries against
			// 5 records fails the check. The store is then deleted and rebuilt empty, losing every
			// ad and setting, including uid.
			if (cacheCount != recordStore.getNumRecords() - 1) {
				recordStore.closeRecordStore();

				RecordStore.deleteRecordStore("AdIN");
				openOrCreateStore();
			} else {
				// The vectors are appended to, so they must be empty when load runs.
				recordIds.ensureCapacity(cacheCount);
	
				for (int i = 0; i < cacheCount; ++i) {
					recordIds.addElement(new Integer(stream.readInt()));
					names.addElement(stream.readUTF());
					types.addElement(new Integer(stream.readByte()));
					tags.addElement(stream.readUTF());
				}
				
				// Now read the config hash pairs
	
				byte countSettings = stream.readByte();
				for (byte i = 0; i < countSettings; ++i) {
					String key = stream.readUTF();
					String val = stream.readUTF();
					settings.put(key, val);
				}
			}
		} catch (final Exception ex) {
		}
	}
	
	/*
	 * Set key with a null value to remove.
	 */
	public final synchronized void putSetting(final String key, final String value) {
		// Changes are persisted only on the next save.
		if (null == value) {
			settings.remove(key);
		} else {
			settings.put(key, value);
		}
	}

	/*
	 * Returns null if setting not found
	 */
	public final synchronized String getSetting(final String key) {
		return (String)settings.get(key);
	}
}
