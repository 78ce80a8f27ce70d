/*
 * Wraps one named RMS record store that holds string records keyed by a caller-chosen request id.
 * Each record is an int written from the store's next record id, the int request id, then a UTF
 * string. open must run before the other methods, since it opens or creates the store and creates
 * the reusable buffer that saveRecord writes into. Lookups scan records for a matching request id.
 * replaceRecord deletes every record with that id before saving, and closeStore or deleteStore end
 * use of the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class RecordStoreManager {
  private RecordStore store = null;
  private ByteArrayOutputStream buffer = null;
  private DataOutputStream out = null;
  private String storeName = null;


  public RecordStoreManager(String storeName) {
    this.storeName = storeName;
  }


  /**
   * If opening fails, store stays null, but the buffers are still created.
   */
  public void open() {
    try {
      store = RecordStore.openRecordStore(storeName, true);
    }
    catch (RecordStoreException rse) {
      rse.printStackTrace();
      System.out.println("Can't create file" + storeName);
    }
    buffer = new ByteArrayOutputStream();
    out = new DataOutputStream(buffer);
  }


  /**
   * The name is read before closing because a closed store can't be queried, and deleteRecordStore
   * throws while the store is still open.
   */
  public void deleteStore() {
    try {
      if (store != null) {
        String name = store.getName();
        store.closeRecordStore();
        RecordStore.deleteRecordStore(name);
      }
    }
    catch (RecordStoreException rse) {
      rse.printStackTrace();
    }

    try {
      if (out != null) {
        out.close();
      }
      if (buffer != null) {
        buffer.close();
      }
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }


  public void closeStore() {
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    }
    catch (RecordStoreException rse) {
      rse.printStackTrace();
    }

    try {
      if (out != null) {
        out.close();
      }
      if (buffer != null) {
        buffer.close();
      }
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  // Each record holds: record id, request id, string data
  public synchronized int findRecordId(int reqid) {
    int id = -1;
    try {
      // Records come sorted by request id, and the loop stops at the first match, so with
      // duplicates the id returned is that of whichever equal record the enumeration yields first.
      RecordEnumeration re = store.enumerateRecords(null, new IdComparator(), false);
      re.reset();
      boolean found = false;
      while (re.hasNextElement() && !found) {
        byte[] data = re.nextRecord();
        ByteArrayInputStream dataBuffer = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(dataBuffer);
        // This stored int equals the RMS id, because saveRecord writes getNextRecordID just before
        // addRecord under the same lock.
        int i = dataInputStream.readInt();
        int reqid2 = dataInputStream.readInt();
        if(reqid == reqid2) {
          id = i;
          found = true;
        }
        dataInputStream.close();
        dataBuffer.close();
      }
      if (!found) id = -1;
    }
    catch (RecordStoreException rse) {
      rse.printStackTrace();
      return -1;
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      return -1;
    }
    return id;
  }


  public synchronized int saveRecord(int reqid, String data) {
    // reset empties the shared buffer so the previous record's bytes are not written again;
    // synchronized keeps two saves from interleaving in it.
    buffer.reset();
    try {
      out.writeInt(store.getNextRecordID());
      out.writeInt(reqid);
      out.writeUTF(data);
      byte[] msg = buffer.toByteArray();
      store.addRecord(msg, 0, msg.length);
    }
    catch (RecordStoreFullException rsfe) {
      rsfe.printStackTrace();
      return -2;
    }
    catch (RecordStoreException rse) {
      rse.printStackTrace();
      return -1;
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
    return 1;
  }


  public synchronized int deleteRecord(int reqid)  {
    int id = -1;
    // Removes at most one matching record per call. It returns 1 after a deletion and -1 when
    // nothing matched or the deletion failed.
    if ((id = findRecordId(reqid)) != -1) {
      try {
        store.deleteRecord(id);
      }
      catch (RecordStoreException rse) {
       	rse.printStackTrace();
        return -1;
      }
      return 1;
    }
    return -1;
  }

  public synchronized int replaceRecord(int reqid, String data) {
    // Repeats until no record with this id remains, so duplicates are all removed before the
    // single new record is saved; a failed delete also ends the loop.
    while (deleteRecord(reqid) == 1) {}
    return saveRecord(reqid, data);
  }


  /**
   * Returns the string for reqid, or an empty string when no record matches or reading fails, so a
   * missing record looks the same as a stored empty one.
   */
  public synchronized String loadString(int reqid){
    String word = "";
    int id  = -1;
    if ((id = findRecordId(reqid)) != -1) {
      try {

        byte[] record = store.getRecord(id);
        ByteArrayInputStream baInputStream = new ByteArrayInputStream(record);
        DataInputStream inputStream = new DataInputStream(baInputStream);
        // Skips the two leading ints to reach the UTF data.
        inputStream.readInt();
        inputStream.readInt();
        word = inputStream.readUTF();

        inputStream.close();
        baInputStream.close();
      }
      catch (RecordStoreException rse) {
        rse.printStackTrace();
        return "";
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
        return "";
      }
    }
    return word;
  }


  /**
   * Orders records by their second int, the request id; the first int is read only to advance each
   * stream past it.
   */
  private class IdComparator implements RecordComparator {
    public int compare(byte[] buffer1, byte[] buffer2) {
      try {
         //use ByteArrayInputStreams and a DataInputStream to read the stored ints back
         ByteArrayInputStream biStream1 = new ByteArrayInputStream(buffer1);
         DataInputStream diStream1 = new DataInputStream(biStream1);
         ByteArrayInputStream biStream2 = new ByteArrayInputStream(buffer2);
         DataInputStream diStream2 = new DataInputStream(biStream2);

         int object_id1 = diStream1.readInt();
         int object_id2 = diStream2.readInt();

         int reqid1 = diStream1.readInt();
         int reqid2 = diStream2.readInt();

         //calculate comparisons
         if (reqid1 > reqid2)
           return RecordComparator.FOLLOWS;
         else
         if (reqid1 < reqid2)
           return RecordComparator.PRECEDES;
         else
           return RecordComparator.EQUIVALENT;
       }
       catch (IOException ioe) {
         ioe.printStackTrace();
         // A record too short to read compares as equal instead of ending the enumeration.
         return RecordComparator.EQUIVALENT;
       }
    }
  }

}
