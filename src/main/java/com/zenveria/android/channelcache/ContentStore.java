/*
 * Keeps per-device secrets in a private preferences file and builds every cipher and MAC from one
 * AES key, which getDeviceKey creates on first use and then caches. PINs are stored as HMAC-SHA256
 * hex strings under a "pin:" key for each source slug and user. Passwords are stored as Base64 of
 * the IV followed by the cipher text, under a "password:" key. The stream methods wrap Java
 * streams in AES/CTR ciphers: file streams write or read a 16-byte random IV at the head of the
 * file, while item streams derive the IV from the item id. authenticate only makes the key load
 * earlier than the first real use would.
 */
package com.zenveria.android.channelcache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's secret store: PIN hashes, saved passwords and stream encryption. Everything is keyed by a
 * random per-device AES key kept in private preferences. Streams use AES/CTR: files start with a random
 * IV, item streams take their IV from the item id.
 */
public class ContentStore {

	private static final String PREFS_NAME = "secure-store";
	private static final String KEY_DEVICE_KEY = "device-key";
	private static final String TRANSFORMATION = "AES/CTR/NoPadding";
	private static final int IV_LENGTH = 16;

	private final SharedPreferences prefs;
	private final SecureRandom random = new SecureRandom();
	private SecretKeySpec deviceKey;

	public ContentStore(Context context) {
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two first callers cannot each generate and store a different key. Once
	 * read, the key is cached for the life of this object. If the preference is lost or cleared, a
	 * new key is made, and hashes and cipher texts written under the old key no longer match.
	 */
	private synchronized SecretKeySpec getDeviceKey() {
		if (deviceKey == null) {
			String stored = prefs.getString(KEY_DEVICE_KEY, null);
			byte[] key;
			if (stored != null) {
				key = Base64.decode(stored, Base64.NO_WRAP);
			} else {
				// 16 random bytes make an AES-128 key.
				key = new byte[16];
				random.nextBytes(key);
				prefs.edit().putString(KEY_DEVICE_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
			}
			deviceKey = new SecretKeySpec(key, "AES");
		}
		return deviceKey;
	}

	/**
	 * Each call builds a fresh Cipher because a Cipher keeps state between calls. AES in CTR mode
	 * needs a 16-byte IV, and every caller here supplies one.
	 */
	private Cipher cipher(int mode, byte[] iv) throws AuthException {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, getDeviceKey(), new IvParameterSpec(iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new AuthException("Cipher not available", e);
		}
	}

	/**
	 * MD5 gives exactly 16 bytes, the IV length the cipher needs. The same item id always gives
	 * the same IV, which is how decrypt can read what wrapWithEncryption wrote.
	 */
	private static byte[] itemIv(ItemId itemId) throws AuthException {
		try {
			return MessageDigest.getInstance("MD5").digest(itemId.toString().getBytes("UTF-8"));
		} catch (GeneralSecurityException | IOException e) {
			throw new AuthException("Can't derive IV", e);
		}
	}

	/**
	 * Builds one key per source slug and user; for example, slug "news" and user "ann" give
	 * "pin:news/ann".
	 */
	private static String pinKey(ContextId contextId) {
		return "pin:" + contextId.getContentSourceSlug() + '/' + contextId.getUser();
	}

	/**
	 * Hash of the PIN, bound to the context and to this device.
	 */
	public String hashPin(ContextId contextId, String pin) throws AuthException {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(getDeviceKey().getEncoded(), "HmacSHA256"));
			// The context prefix means the same PIN hashes to different values under two contexts.
			mac.update((contextId.getContentSourceSlug() + '/' + contextId.getUser() + ':').getBytes("UTF-8"));
			return AppUtils.toHexString(mac.doFinal(pin.getBytes("UTF-8")));
		} catch (GeneralSecurityException | IOException e) {
			throw new AuthException("Can't hash pin", e);
		}
	}

	public boolean verifyPin(ContextId contextId, String pin, String hash) throws AuthException {
		// MessageDigest.isEqual compares in constant time and returns false when the lengths
		// differ. A null stored hash never matches.
		return hash != null && MessageDigest.isEqual(hashPin(contextId, pin).getBytes(), hash.getBytes());
	}

	public boolean hasPin(ContextId contextId) {
		return prefs.contains(pinKey(contextId));
	}

	/**
	 * Keeps the PIN's hash for the context; a PIN that cannot be hashed is not kept.
	 */
	public void savePin(ContextId contextId, String pin) {
		try {
			// hashPin runs before putString, so a hashing failure stores nothing and falls through
			// to clearPin.
			prefs.edit().putString(pinKey(contextId), hashPin(contextId, pin)).commit();
		} catch (AuthException e) {
			clearPin(contextId);
		}
	}

	public void storePin(ContextId contextId, String pin) {
		savePin(contextId, pin);
	}

	public void clearPin(ContextId contextId) {
		prefs.edit().remove(pinKey(contextId)).commit();
	}

	/**
	 * Keeps the password encrypted with the device key (random IV before the cipher text, Base64).
	 */
	public void savePassword(ContextId contextId, String password) {
		String key = "password:" + contextId.getContentSourceSlug() + '/' + contextId.getUser();
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			// CTR needs no padding, so the cipher text is as long as the UTF-8 bytes of the
			// password.
			byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(password.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			prefs.edit().putString(key, Base64.encodeToString(out, Base64.NO_WRAP)).commit();
		} catch (AuthException | GeneralSecurityException | IOException e) {
			prefs.edit().remove(key).commit();
		}
	}

	public InputStream decrypt(InputStream in, ItemId itemId) throws AuthException {
		return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, itemIv(itemId)));
	}

	public OutputStream wrapWithEncryption(OutputStream out, ItemId itemId) throws AuthException {
		return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, itemIv(itemId)));
	}

	public InputStream openInputStream(File file) throws AuthException, IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] iv = new byte[IV_LENGTH];
			int read = 0;
			// A single read may return fewer than 16 bytes, so the loop repeats until the whole IV
			// is in. End of stream before that point means the file is truncated.
			while (read < iv.length) {
				int n = in.read(iv, read, iv.length - read);
				if (n < 0) throw new IOException("Truncated file: " + file);
				read += n;
			}
			return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, iv));
		} catch (IOException | AuthException e) {
			// Closes the file on failure, because the caller receives no stream it could close.
			in.close();
			throw e;
		}
	}

	public OutputStream openOutputStream(File file) throws AuthException, IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			return wrapOutputStream(out);
		} catch (IOException | AuthException e) {
			out.close();
			throw e;
		}
	}

	/**
	 * The cipher is created before the IV is written, so a cipher failure leaves the output empty.
	 * The IV goes out unencrypted first, which is where openInputStream reads it back.
	 */
	public OutputStream wrapOutputStream(FileOutputStream out) throws AuthException, IOException {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv);
		out.write(iv);
		return new CipherOutputStream(out, cipher);
	}

	/**
	 * Loads (or creates) the device key and checks that the cipher works, so the store is ready
	 * before the first PIN or stream needs it (SplashServiceRunnable runs it at start).
	 */
	public void authenticate() throws AuthException {
		// Initialising one throwaway cipher is enough to load or create the key and confirm the
		// transformation is available. Nothing depends on the IV's value.
		cipher(Cipher.ENCRYPT_MODE, new byte[IV_LENGTH]);
	}
}
