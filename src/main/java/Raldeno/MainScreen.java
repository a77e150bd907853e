package Raldeno;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The options menu (0 sound, 1 vibration) and the settings kept in the "Settings" record store.
 */
public final class MainScreen extends PauseMenu {
    // Language block of /gameTexts.EEE; -1 until one has been saved.
    public static int language = -1;
    public static boolean vibrationEnabled = true;

    public MainScreen() {
        buildItems();

        setSoftIcons(Resources.softLeftIcon, Resources.softBackIcon);
        setSoftLabels(Application.gameTexts.lookupString("SOFT_BUTTON_SELECT"),
                Application.gameTexts.lookupString("SOFT_BUTTON_BACK"));

        setHeader(new Font(Application.gameTexts.lookupString("ID_OPTIONS")));
    }

    // The labels show each setting's state, so they are rebuilt after every change.
    private void buildItems() {
        clearItems();
        addItem(itemLabel("ID_SOUND", Application.soundEnabled));
        addItem(itemLabel("ID_VIBRA", vibrationEnabled));
    }

    private static String itemLabel(String id, boolean on) {
        return Application.gameTexts.lookupString(id) + Application.smallGreyFont.encodeText(": ")
                + Application.gameTexts.lookupString(on ? "ID_YES" : "ID_NO");
    }

    @Override
    protected void onBack() {
        if (Application.canvas.state != 3) {
            Application.getScreenManager().setScene(new PauseMenu(false));
        } else {
            Application.getScreenManager().setScene(new MainMenu());
        }
    }

    @Override
    public void performAction(int index) {
        switch (index) {
            case 0:
                Application.soundEnabled = !Application.soundEnabled;
                // In the menus the tune starts or stops at once. The pause menu has released it,
                // and resume plays it again if sound is on.
                if (Application.canvas.state == 3) {
                    Application.playMusic("/skiJump.mid");
                }
                break;
            case 1:
                vibrationEnabled = !vibrationEnabled;
                break;
        }
        saveSettings();
        buildItems();
    }

    /**
     * Loads the texts of the saved language into gameTexts.
     */
    public static void applyLanguage() {
        if (language != -1) {
            Application.gameTexts = Font.loadTexts("/gameTexts.EEE", language);
        }
    }

    public static void loadSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore("Settings", true);
            if (rs.getNumRecords() != 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                language = dis.readInt();
                vibrationEnabled = dis.readBoolean();
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {}
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(language);
            dos.writeBoolean(vibrationEnabled);
            byte[] data = baos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("Settings", true);
            if (rs.getNumRecords() != 0) {
                rs.setRecord(1, data, 0, data.length);
            }
            else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {}
    }
}
