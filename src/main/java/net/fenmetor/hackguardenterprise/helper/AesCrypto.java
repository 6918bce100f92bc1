/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, passing keys, IVs and
 * ciphertext as single-line Base64 strings. generateBase64Key wraps generateKey to make a random
 * 128-bit key. encrypt draws a fresh random IV on each call and returns the ciphertext and IV
 * together, and decrypt needs both of them plus the same key. Failures are caught inside: key
 * generation then yields an empty string, and encrypt and decrypt yield null.
 */
package net.fenmetor.hackguardenterprise.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.fenmetor.hackguardenterprise.log.Logger;

public class AesCrypto
{
    public static String generateBase64Key()
    {
        // Stays empty when AES is unavailable, so callers get "" instead of an exception.
        String key="";
        try {
            SecretKey secretKey = generateKey();
            // A 16-byte key becomes 24 Base64 characters, and NO_WRAP keeps them free of line
            // breaks.
            key = Base64.encodeToString(secretKey.getEncoded(),Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException ex)
        {
            Logger.error("Generate Key Error",ex.toString());
        }
        return key;
    }

    public static String decrypt(String msg, String keyB64, String ivB64)
    {
        try {
            byte[] decodedKey = Base64.decode(keyB64, Base64.NO_WRAP);
            // The decoded length picks the AES variant: 16, 24 or 32 bytes work, and any other
            // length makes init throw InvalidKeyException, so the method returns null.
            SecretKey key = new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV must be the 16-byte value that encrypt returned under "iv"; another length
            // makes init throw InvalidAlgorithmParameterException.
            IvParameterSpec ivParams = new IvParameterSpec(Base64.decode(ivB64,Base64.NO_WRAP));

            cipher.init(Cipher.DECRYPT_MODE, key, ivParams);

            // Surrounding whitespace is trimmed before Base64 decoding; a wrong key normally
            // surfaces here as BadPaddingException.
            byte[] encrypted = cipher.doFinal(Base64.decode(msg.trim(),Base64.NO_WRAP));
            return new String(encrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {e.printStackTrace();}
        catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
        catch (NoSuchPaddingException e) { e.printStackTrace(); }
        catch (InvalidKeyException e) { e.printStackTrace(); }
        catch (InvalidAlgorithmParameterException e) { e.printStackTrace(); }
        catch (IllegalBlockSizeException e) { e.printStackTrace(); }
        catch (BadPaddingException e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Returns a raw HashMap with keys "data" and "iv", or null on any caught failure.
     */
    public static HashMap encrypt(String msg, String keyB64)  {
        try {

            byte[] decodedKey = Base64.decode(keyB64, Base64.NO_WRAP);
            SecretKey key = new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // iv adds randomness to the text and just makes the mechanism more secure
            // used while decrypting the text
            byte[] iv = new byte[cipher.getBlockSize()];
            SecureRandom secureRandom = new SecureRandom();
            // A new random IV on each call makes equal messages under one key encrypt to different
            // ciphertexts.
            secureRandom.nextBytes(iv);

            IvParameterSpec ivParams = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);

            // Padding rounds up to whole 16-byte blocks: a 5-byte message gives 16 bytes (24
            // Base64 characters), and a 16-byte message gives 32.
            byte[] encrypted = cipher.doFinal(msg.getBytes("UTF-8"));
            String encryptedMsg = Base64.encodeToString(encrypted,Base64.NO_WRAP);
            String ivB64 = Base64.encodeToString(iv,Base64.NO_WRAP);

            HashMap map = new HashMap();
            map.put("data", encryptedMsg);
            map.put("iv", ivB64);

            return map;
        } catch (UnsupportedEncodingException e) { e.printStackTrace();}
        catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
        catch (NoSuchPaddingException e) { e.printStackTrace(); }
        catch (InvalidKeyException e) { e.printStackTrace(); }
        catch (InvalidAlgorithmParameterException e) { e.printStackTrace(); }
        catch (IllegalBlockSizeException e) { e.printStackTrace(); }
        catch (BadPaddingException e) {e.printStackTrace(); }
        return null;
    }

    /**
     * Unlike the other methods, this one lets NoSuchAlgorithmException reach the caller.
     */
    public static SecretKey generateKey() throws NoSuchAlgorithmException {
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

        keyGenerator.init(128, secureRandom);

        return keyGenerator.generateKey();
    }
}
