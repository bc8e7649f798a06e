/*
 * Keeps settings in two places: a serialized SessionSettings object in a private app directory,
 * and a CredentialPair built from default shared preferences. The instance is a lazily created
 * singleton. getSettings calls init on first use, and clearAllStoredSettings uses the context that
 * init stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.data.SessionSettings;

public final class SettingsStorage {
	private static SettingsStorage instance;
	public Context context;

	private CredentialPair settings;

	private String storageDirName = "SettingsStorage";

	private File getStorageDir() {
		return ApplicationState.getContext().getDir(storageDirName, Context.MODE_PRIVATE);
	}

	/**
	 * Deletes any existing file before returning it, so each save starts from an empty file.
	 */
	private File getSessionSettingsFile() {
		File dir = getStorageDir();
		File sessionSettings = new File(dir, "SessionSettings");
		try {
			if (sessionSettings.exists())
				sessionSettings.delete();
		}
		catch (Exception e) {
			// ignore this exception ;)
		}

		return sessionSettings;
	}

	/**
	 * Deserializes every file in the storage directory in turn, so with several files the last one
	 * read wins. With no files, or after a failure, it returns what it held at that point,
	 * starting from a new default SessionSettings.
	 */
	public final SessionSettings loadSessionSettings() {
		SessionSettings settings = new SessionSettings();

		try {
			File dir = getStorageDir();
			MessageLog.log(dir.listFiles().toString());
			String[] files = dir.list();
			for (String s : files) {
				File file = new File(dir, s);
				FileInputStream fis = new FileInputStream(file);
				try {
					ObjectInputStream ois = new ObjectInputStream(fis);
					settings = (SessionSettings) ois.readObject();
					ois.close();
				}
				finally {
					fis.close();
				}
			}
		}
		catch (Exception e) {
			MessageLog.logError("Failed to load SessionSettings .", e);
		}

		return settings;
	}

	/**
	 * Writes settings with Java serialization into the freshly emptied file; an IOException is
	 * only logged.
	 */
	public final void saveSessionSettings(SessionSettings settings) {
		MessageLog.log("SettingsStorage store");
		try {
			File file = getSessionSettingsFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(settings);
				oos.close();
			}
			finally {
				fos.close();
			}
		}
		catch (IOException e) {
			MessageLog.logError("Failed to save session settings. " + e, e);
		}
	}

	public final void clearSessionSettings() {
		File dir = getStorageDir();
		File sessionSettings = new File(dir, "SessionSettings");
		try {
			if (sessionSettings.exists())
				sessionSettings.delete();
		}
		catch (Exception e) {
			// ignore this exception ;)
		}
	}

	public static SettingsStorage getInstance() {
		if (instance == null) {
			instance = new SettingsStorage();
		}
		return instance;
	}

	/**
	 * Rebuilds the CredentialPair on every call, taking displayName from the setting_phone key,
	 * with the empty string as default.
	 */
	public final void init(Context ctx) {
		this.context = ctx;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

		this.settings = new CredentialPair();
		this.settings.displayName = sharedPreferences.getString("setting_phone", "");
	}

	public final CredentialPair getSettings() {
		if (settings == null)
			init(ApplicationState.getContext());

		return this.settings;
	}

	private static void doNothing() {
	}

	/**
	 * Overwrites the three keys with empty strings instead of removing them. commit writes
	 * synchronously, and any exception is logged.
	 */
	public final void clearAllStoredSettings() {
		try {
			MessageLog.log("Removing all stored settings...");
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor spe = sharedPreferences.edit();

			spe.putString("setting_dm80_1", "");
			spe.putString("setting_dm80_2", "");

			spe.putString("setting_phone", "");

			spe.commit();
		}
		catch (Exception e) {
			MessageLog.logError("Failed to remove all stored settings.", e);
		}
	}
}
