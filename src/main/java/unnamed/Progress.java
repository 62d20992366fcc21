package unnamed;

import javax.microedition.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The five player profiles, kept in one record of the record store "progress": for each profile
 * its status (1 once created), name, unlocked level count, trophy and best score per level.
 */
public final class Progress {
    public static String[] highScoreNames = new String[5];
    public static int[] unlockedSlots = new int[5];
    public static int[][] levelScores = new int[5][8];
    public static int[] slotChoices = new int[5];
    // The profile in use, 0 to 4.
    public static int selectedProfile;
    // The level in use, 0 to 7.
    public static int selectedSlot;
    public static int score;
    public static String playerName;
    private static int[] status = new int[5];
    private static String[] names = new String[5];

    // Reads the store, or sets every profile empty when there is nothing saved yet.
    public static void load() {
        for (int i = 0; i < 5; i++) {
            empty(i);
        }
        try {
            RecordStore store = RecordStore.openRecordStore("progress", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; i++) {
                    status[i] = in.readInt();
                    names[i] = in.readUTF();
                    unlockedSlots[i] = in.readInt();
                    slotChoices[i] = in.readInt();
                    for (int level = 0; level < 8; level++) {
                        levelScores[i][level] = in.readInt();
                    }
                }
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < 5; i++) {
            // An empty profile shows a text of its own in the list.
            highScoreNames[i] = status[i] == 1 ? names[i] : TextBundle.getInstance().getText(67);
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 5; i++) {
                out.writeInt(status[i]);
                out.writeUTF(names[i]);
                out.writeInt(unlockedSlots[i]);
                out.writeInt(slotChoices[i]);
                for (int level = 0; level < 8; level++) {
                    out.writeInt(levelScores[i][level]);
                }
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("progress", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            }
            else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveProfile(int profile, int profileStatus, String name, int unlocked, int choice) {
        status[profile] = profileStatus;
        names[profile] = name;
        unlockedSlots[profile] = unlocked;
        slotChoices[profile] = choice;
        save();
    }

    // Gives the profile's status; a created profile (1) also becomes the player's name.
    public static int selectProfile(int profile) {
        if (status[profile] == 1) {
            playerName = names[profile];
        }
        return status[profile];
    }

    // The list may already hold the profile's name, so it shows the empty text at once.
    public static void clearProfile(int profile) {
        empty(profile);
        highScoreNames[profile] = TextBundle.getInstance().getText(67);
        save();
    }

    private static void empty(int profile) {
        status[profile] = 0;
        names[profile] = "";
        unlockedSlots[profile] = 1;
        slotChoices[profile] = 0;
        for (int level = 0; level < 8; level++) {
            levelScores[profile][level] = 0;
        }
    }
}
