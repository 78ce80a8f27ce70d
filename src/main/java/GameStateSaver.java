/*
 * Turns the pet's state into one string and back, through a record store named "gameState". save
 * writes a fixed sequence of fields with a DataOutputStream, turns the bytes into an ISO-8859-1
 * string and passes it to the store as record 0. load reads record 0 and reads the same fields, in
 * the same order, back into the PetStats statics. The two methods must agree on field order and
 * widths, so a change to one needs the same change in the other. Both return 1 on success and -1
 * when an IOException is caught.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GameStateSaver
{
    /**
     * Reassigned by every save and load, so it only ever refers to the store of the latest call.
     */
    RecordStoreManager store=null;

    public GameStateSaver()
    {

    }

    /**
     * The parameters cover the scalar stats, but the 20 history entries and characterCount are
     * read straight from PetStats, so callers that pass zeros still write whatever history
     * PetStats holds at that moment.
     */
    public int save(boolean isStarted, int stage, long birthTime, long lastSleepTime, long lastWashTime,
    long lastPlayTime, long lastStudyTime, long lastPracticeTime, int energy, int hygiene, int intelligence, int fun, int skill)
    {
       store = new RecordStoreManager("gameState");
       // Deleting and recreating the store before writing means the record holds only the data
       // from this call.
       store.deleteStore();

       store = new RecordStoreManager("gameState");      
       store.open();

       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       DataOutputStream dos = new DataOutputStream(baos);
       String buffer = "";

       try
       {
            dos.writeBoolean(isStarted);

            dos.writeInt(stage);
            dos.writeLong(birthTime);

            dos.writeLong(lastSleepTime);
            dos.writeLong(lastWashTime);
            dos.writeLong(lastPlayTime);
            dos.writeLong(lastStudyTime);
            dos.writeLong(lastPracticeTime);

            dos.writeInt(energy);
            dos.writeInt(hygiene);
            dos.writeInt(intelligence);
            dos.writeInt(fun);
            dos.writeInt(skill);

            // Layout so far: 1-byte boolean, 4-byte stage, six 8-byte longs and five 4-byte ints,
            // 73 bytes in all; the history loop adds 80 and characterCount adds 4, giving a
            // 157-byte record.
            for(int i = 0; i < 20; i++){
                dos.writeInt(PetStats.history[i]);
            }

            dos.writeInt(PetStats.characterCount);

            dos.flush();
            dos.close();
            // ISO-8859-1 maps each byte 0-255 to exactly one char, so load's getBytes with the
            // same charset gets back identical bytes.
            buffer = baos.toString("ISO-8859-1");
            baos.close();
       }
       catch(IOException e)
       {
           e.printStackTrace();
           // On this path nothing is passed to the store.
           return -1;
       }

       store.replaceRecord(0, buffer);
       store.closeStore();
       return 1;
    } 

    public int load()
    {
      store = new RecordStoreManager("gameState");
    
     System.out.println("Loading game state");

      store.open();	 

      String buffer = store.loadString(0);   

      try
      {
          // Must use the same charset as save, or bytes above 127 would not come back unchanged.
          ByteArrayInputStream bais = new ByteArrayInputStream(buffer.getBytes("ISO-8859-1"));
          DataInputStream dis = new DataInputStream(bais);

          PetStats.isStarted = dis.readBoolean();  

          PetStats.stage = dis.readInt();
          PetStats.birthTime = dis.readLong();       

          System.out.println("Character Play: " + PetStats.stage);

          PetStats.lastSleepTime = dis.readLong();
          PetStats.lastWashTime = dis.readLong();
          PetStats.lastPlayTime = dis.readLong();
          PetStats.lastStudyTime = dis.readLong();
          PetStats.lastPracticeTime = dis.readLong();

          PetStats.energy = dis.readInt();
          PetStats.hygiene = dis.readInt();
          PetStats.intelligence = dis.readInt();
          PetStats.fun = dis.readInt();
          PetStats.skill = dis.readInt();	

          for(int i = 0; i < 20; i++){
            PetStats.history[i] = dis.readInt();
          }

          PetStats.characterCount = dis.readInt();

          dis.close();
          bais.close();
      }
      catch(IOException e)
      {
            e.printStackTrace();
            // A record that is too short ends here as an EOFException, which is an IOException,
            // and by then some PetStats fields may already have been overwritten.
            store.closeStore();
            return -1;
      }
      store.closeStore();
      return 1;
    }    
}
