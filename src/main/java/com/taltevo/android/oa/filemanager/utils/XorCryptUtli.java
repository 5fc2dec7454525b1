/*
 * Encrypts and decrypts files by XORing every byte with a repeating key and putting a header in
 * front that lets decryption check or recover the key. Encryption writes the key XORed with SALT.
 * When the key was generated from a random UUID, it then writes SALT XORed with the key, and then
 * the file body XORed with the key. A caller-supplied key gives a header with no salt block, which
 * matches decrypt with a key; a generated key gives the salt block, which matches decrypt without
 * a key. When the input and output paths are the same, the result is written to a sibling ".zl"
 * file, which then replaces the input; I/O exceptions are caught and printed, never thrown, and
 * callers get a boolean.
 */
package com.taltevo.android.oa.filemanager.utils;

import com.taltevo.android.developer.ELog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class XorCryptUtli {
    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private XorCryptUtli(){

    }

    /**
     * Both header directions mask with this value, so changing it makes every existing encrypted
     * file fail the header checks in _isEncrypt and _getKeyBytes.
     */
    private static final String SALT = "SALT_PLACEHOLDER";
    private static final String CHARSET_NAME = "UTF-8";
    private static final String TAG = "XorCryptUtli";

    /*
    加密文件

    @param inputFile    原始文件
    @param key          秘钥
     */
    public static boolean encrypt(File inputFile, String key) {
        // The output goes to the input path plus ".zl"; because the key is supplied, no salt block
        // is written, so only decrypt with the same key can read the file.
        return XorCryptUtli.encrypt(inputFile, XorCryptUtli.genarateOutputFile(inputFile), key);
    }

    public static boolean encrypt(File inputFile, File outputFile, String key) {
        return XorCryptUtli.encrypt(inputFile, outputFile, key, false);
    }

    /*
    生成秘钥，加密文件

    @param inputFile    原始文件
     */
    public static boolean encrypt(File inputFile) {
        return XorCryptUtli.encrypt(inputFile, XorCryptUtli.genarateOutputFile(inputFile));
    }

    public static boolean encrypt(File inputFile, File outputFile) {
        // The generated key is never returned to the caller; it can be recovered only from the
        // file's own header by decrypt(File) or decrypt(File, File).
        String key = XorCryptUtli.genarateKey();
        return XorCryptUtli.encrypt(inputFile, outputFile, key, true);
    }

    /**
     * Encrypts into outputFile + ".tmp" and renames it to outputFile, so outputFile only ever
     * holds a whole encrypted file; on failure the temporary file is deleted.
     * @return true 加密文件成功， false 加密文件失败
     */
    public static boolean encryptAtomically(File inputFile, File outputFile) {
        File tmpFile = new File(outputFile.getPath() + ".tmp");
        // The && short-circuits, so the rename happens only after encryption succeeded.
        if (XorCryptUtli.encrypt(inputFile, tmpFile) && tmpFile.renameTo(outputFile)) {
            return true;
        }
        tmpFile.delete();
        return false;
    }

    /**
     * 加密文件
     * @param inputFile
     * @param outputFile
     * @param key
     * @return true 加密文件成功， false 加密文件失败
     */
    private static boolean encrypt(File inputFile, File outputFile, String key, boolean isGenerateKey) {
        File tempOutputFile = null; // 如果outputFile和inputFile相同，则将outputFile替换成临时文件
        try {
            // Opening a FileOutputStream on the file being read would truncate it, so the output
            // goes to the sibling ".zl" file, and tempOutputFile keeps the requested path for the
            // final rename.
            if (inputFile.getAbsolutePath().equals(outputFile.getAbsolutePath())) {  // 输入文件路径和输出文件路径相同
                tempOutputFile = outputFile;    // outputFile 为临时文件
                outputFile = XorCryptUtli.genarateOutputFile(inputFile);    // 临时文件的路径
            }
            // An existing output file is reused and truncated when opened; a missing one gets its
            // directories and the file created, and a failed create returns false before any
            // stream is opened.
            if (!outputFile.exists()) {
                //创建文件目录
                File parent = outputFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                //创建文件
                boolean isCreateFile = outputFile.createNewFile();
                if (!isCreateFile) {
                    return false;
                }
            }

            // Despite their names, outputStream reads the input file and inputStream writes the
            // output file; the helpers below keep the same naming.
            BufferedInputStream outputStream = new BufferedInputStream(new FileInputStream(inputFile));
            BufferedOutputStream inputStream = openOutput(outputFile, outputStream);
            boolean isEncrypted = XorCryptUtli.encrypt(outputStream, inputStream, key, isGenerateKey);
            // The original is deleted and replaced only after success; on failure the ".zl" file
            // stays and the input is left in place.
            if (isEncrypted && null != tempOutputFile) {
                inputFile.delete();
                outputFile.renameTo(tempOutputFile);
            }
            return isEncrypted;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 加密内容
     * @param inputStream
     * @param outputStream
     * @param key
     * @return
     */
    private static boolean encrypt(BufferedInputStream inputStream, BufferedOutputStream outputStream, String key, boolean isGenarateKey) {
        // The header comes first and the body follows it; the body is still written when the
        // header reports false, and the result is true only if both steps succeeded and the
        // streams closed.
        boolean isWritedHeader = XorCryptUtli._writeHeader(outputStream, key, isGenarateKey);
        ELog.d(2, TAG, "isWritedHeader : " + isWritedHeader);
        boolean isWritedEncrypt = XorCryptUtli._writeEncypt(inputStream, outputStream, key);
        ELog.d(2, TAG, "isWritedEncrypt : " + isWritedEncrypt);
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return isWritedHeader && isWritedEncrypt;
    }

    /**
     * 写入加密后的文件内容
     * @param inputStream
     * @param outputStream
     * @param key
     * @return
     */
    private static boolean _writeEncypt(BufferedInputStream inputStream, BufferedOutputStream outputStream, String key) {
        boolean result = false;
        byte[] keyBytes = key.getBytes();
        int keyLength = keyBytes.length;
        // With a 32-character generated key, this reads 32 bytes at a time; the buffer size
        // doesn't change the output, because keyIndex carries over from one read to the next.
        byte[] bytes = new byte[1024 / key.length()];
        int bytesLength;
        // 秘钥位置跨读取保持连续
        int keyIndex = 0;
        try {
            while (true) {
                bytesLength = inputStream.read(bytes);
                if (bytesLength == -1) {
                    break;
                }

                // Body byte n (counted from the first byte after the header) is XORed with key
                // byte n mod keyLength; for example, with a 32-byte key, body byte 40 uses key
                // byte 8.
                for (int itr = 0; itr < bytesLength; itr++) {
                    bytes[itr] = (byte) (bytes[itr] ^ keyBytes[keyIndex]);
                    keyIndex = (keyIndex + 1) % keyLength;
                }
                outputStream.write(bytes, 0, bytesLength);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 写入 key 的内容
     * @param inputStream
     * @param key
     * @return      true 写入文件头成功
     */
    private static boolean _writeHeader(BufferedOutputStream inputStream, String key, boolean isGenarateKey) {
        // The salt block is written only for generated keys, because only the keyless decrypt path
        // reads and checks it.
        boolean isWritedKey = _writeKey(inputStream, key);
        if(isWritedKey && isGenarateKey){
            return _writeSalt(inputStream, key);
        }
        return isWritedKey;
    }

    /**
     * 往文件头中再次加盐
     * @param inputStream
     * @param key
     * @return
     */
    private static boolean _writeSalt(BufferedOutputStream inputStream, String key){
        byte[] saltBytes = SALT.getBytes();
        int saltLenght = saltBytes.length;
        byte[] keyBytes = key.getBytes();
        int keyLenght = keyBytes.length;
        int end = 0;
        // Taken together, the nested loops do saltBytes[i] ^= keyBytes[i % keyLenght]: the inner
        // loop walks the key while i advances, and end stops both loops once i reaches the salt
        // length. For example, with a 32-byte key and a 40-byte salt, salt byte 35 uses key byte
        // 3.
        for (int i = 0; i < saltLenght; ) {
            for (int j = 0; j < keyLenght; j++) {
                saltBytes[i] = (byte) (saltBytes[i] ^ keyBytes[j]);
                i++;
                if(i >= saltLenght){
                    end = i;
                    break;
                }
            }
            if(end != 0){
                break;
            }
        }
        // end stays 0 only when saltLenght is 0 and the loop never ran, and in that case nothing
        // is written.
        if(end == 0){
            return false;
        }
        try {
            inputStream.write(saltBytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    private static boolean _writeKey(BufferedOutputStream inputStream, String key){
        byte[] keyBytes = key.getBytes();
        int keyLenght = keyBytes.length;
        byte[] saltBytes = SALT.getBytes();
        int saltLenght = saltBytes.length;
        int end = 0;
        // This is the same mixing in the other direction: keyBytes[i] ^= saltBytes[i %
        // saltLenght], which gives a header exactly as long as the key. _isEncrypt recomputes it
        // to compare, and _getKeyBytes applies it again to undo it, since XORing twice with the
        // same byte restores the original.
        for (int i = 0; i < keyLenght; ) {
            for (int j = 0; j < saltLenght; j++) {
                keyBytes[i] = (byte) (keyBytes[i] ^ saltBytes[j]);
                i++;
                if(i >= keyLenght){
                    end = i;
                    break;
                }
            }
            if(end != 0){
                break;
            }
        }
        // An empty key leaves end at 0, so no header is written and false is returned.
        if(end == 0){
            return false;
        }
        try {
            inputStream.write(keyBytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /*

    重载解密方法

    @param inputFile       加密文件
    @param key             秘钥
     */
    public static boolean decrypt(File inputFile, String key) {
        // The output defaults to the sibling ".zl" path; this overload pairs with encrypt(File,
        // String), whose header has no salt block.
        return XorCryptUtli.decrypt(inputFile, XorCryptUtli.genarateOutputFile(inputFile), key);
    }

    public static boolean decrypt(File inputFile, File outputFile, String key) {
        File tempOutputFile = null;
        try {
            // This uses the same write-to-".zl"-then-rename scheme as encryption, so the input is
            // never opened for writing while it is being read.
            if (inputFile.getAbsolutePath().equals(outputFile.getAbsolutePath())) {
                tempOutputFile = outputFile;
                outputFile = XorCryptUtli.genarateOutputFile(inputFile);
            }
            if (!outputFile.exists()) {
                //创建文件目录
                File parent = outputFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                //创建文件
                boolean isCreateFile = outputFile.createNewFile();
                if (!isCreateFile) {
                    return false;
                }
            }
            BufferedInputStream outputStream = new BufferedInputStream(new FileInputStream(inputFile));
            BufferedOutputStream inputStream = openOutput(outputFile, outputStream);
            boolean isDecrypt = XorCryptUtli._decrypt(outputStream, inputStream, key);
            if (isDecrypt && null != tempOutputFile) {
                inputFile.delete();
                outputFile.renameTo(tempOutputFile);
            }
            return isDecrypt;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean _decrypt(BufferedInputStream outputStream, BufferedOutputStream inputStream, String key) {
        // On success, _isEncrypt has consumed exactly the key-length header, so _writeDecrypt
        // starts at the first body byte. On a mismatch, both streams are closed and the output
        // file, already created or truncated, is left empty.
        boolean writeKey = XorCryptUtli._isEncrypt(outputStream, key);
        if (!writeKey) {
            try {
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        boolean result = XorCryptUtli._writeDecrypt(outputStream, inputStream, key);
        try {
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    public static boolean decrypt(File inputFile) {
        // This pairs with encrypt(File): the key comes from the file's header instead of the
        // caller.
        return XorCryptUtli.decrypt(inputFile, XorCryptUtli.genarateOutputFile(inputFile));
    }

    public static boolean decrypt(File inputFile, File outputFile) {
        File tempOutputFile = null;
        try {
            // 如果inputFile和outputFile路径相同，则outputFile为临时文件
            if (inputFile.getAbsolutePath().equals(outputFile.getAbsolutePath())) {
                tempOutputFile = outputFile;
                outputFile = XorCryptUtli.genarateOutputFile(inputFile);
            }
            if (!outputFile.exists()) {
                //创建文件目录
                File parent = outputFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                //创建文件
                boolean isCreateFile = outputFile.createNewFile();
                if (!isCreateFile) {
                    return false;
                }
            }
            BufferedInputStream outputStream = new BufferedInputStream(new FileInputStream(inputFile));
            BufferedOutputStream inputStream = openOutput(outputFile, outputStream);
            // The two-stream overload of _decrypt takes its key from the header through
            // _getKeyBytes.
            boolean isDecrypt = XorCryptUtli._decrypt(outputStream, inputStream);
            // 如果解密成功，并且tempOutputFile存在
            if (isDecrypt && null != tempOutputFile) {
                inputFile.delete();
                outputFile.renameTo(tempOutputFile);
            }
            return isDecrypt;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean _decrypt(BufferedInputStream outputStream, BufferedOutputStream inputStream) {
        boolean result = false;
        // A null result means the header was short or its salt block didn't unmask to SALT; in
        // that case no body bytes are written.
        byte[] keyBytes = XorCryptUtli._getKeyBytes(outputStream);
        if(null == keyBytes || keyBytes.length <= 0){
            try {
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        result = XorCryptUtli._writeDecrypt(outputStream, inputStream, new String(keyBytes));
        try {
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    private static boolean _writeDecrypt(BufferedInputStream outputStream, BufferedOutputStream inputStream, String key) {
        boolean result = false;
        byte[] keyBytes = key.getBytes();
        int keyLength = keyBytes.length;
        // The buffer size here is 1024 times the key length (32768 bytes for a generated key); as
        // in _writeEncypt, the continuing keyIndex keeps the output independent of it.
        byte[] bytes = new byte[1024 * key.length()];
        int bytesLength;
        // 秘钥位置跨读取保持连续
        int keyIndex = 0;
        try {
            while (true) {
                bytesLength = outputStream.read(bytes);
                if (bytesLength == -1) {
                    break;
                }

                // XOR is its own inverse, so running the encryption loop again with the same key
                // and the same starting position restores the plaintext.
                for (int itr = 0; itr < bytesLength; itr++) {
                    bytes[itr] = (byte) (bytes[itr] ^ keyBytes[keyIndex]);
                    keyIndex = (keyIndex + 1) % keyLength;
                }
                inputStream.write(bytes, 0, bytesLength);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] _getKeyBytes(BufferedInputStream outputStream){
        // This is fixed at 32 because genarateKey returns a UUID string with its four dashes
        // removed, which leaves 32 hex characters.
        int keyLenght = 32;
        byte[] keyBytes = new byte[keyLenght];
        byte[] saltBytes = SALT.getBytes();
        int saltLenght = saltBytes.length;
        try {
            int bytesLength = outputStream.read(keyBytes);
            if (bytesLength != keyLenght){
                return null;
            }
            int end = 0;
            // Applying the _writeKey mixing to the masked header undoes it and yields the raw key
            // bytes.
            for (int i = 0; i < keyLenght; ) {
                for (int j = 0; j < saltLenght; j++) {
                    keyBytes[i] = (byte) (keyBytes[i] ^ saltBytes[j]);
                    i++;
                    if(i >= keyLenght){
                        end = i;
                        break;
                    }
                }
                if(end != 0){
                    break;
                }
            }
            // The salt block that follows is unmasked with the recovered key and must match SALT
            // byte for byte. A file written with a supplied key, or a wrong format, fails either
            // here or at the length check.
            byte[] saltBytes1 = new byte[saltLenght];
            int bytesLength1 = outputStream.read(saltBytes1);
            if(bytesLength1 != saltLenght){
                return null;
            }
            end = 0;
            for (int i = 0; i < saltLenght; ) {
                for (int j = 0; j < keyLenght; j++) {
                    saltBytes1[i] = (byte) (saltBytes1[i] ^ keyBytes[j]);
                    i++;
                    if(i >= saltLenght){
                        end = i;
                        break;
                    }
                }
                if(end != 0){
                    break;
                }
            }
            for (int i = 0; i < saltLenght; i++) {
                if (saltBytes[i] != saltBytes1[i]) {
                    return null;
                }
            }
            return keyBytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return      true   已加密
     */
    private static boolean _isEncrypt(BufferedInputStream outputStream, String key) {
        // The supplied key is masked exactly as _writeKey does it, so a correct key reproduces the
        // first keyLenght header bytes.
        byte[] keyBytes = key.getBytes();
        int keyLenght = keyBytes.length;
        byte[] saltBytes = SALT.getBytes();
        int saltLenght = saltBytes.length;
        int end = 0;
        for (int i = 0; i < keyLenght; ) {
            for (int j = 0; j < saltLenght; j++) {
                keyBytes[i] = (byte) (keyBytes[i] ^ saltBytes[j]);
                i++;
                if (i >= keyLenght) {
                    end = i;
                    break;
                }
            }
            if (end != 0) {
                break;
            }
        }
        if (end == 0) {
            return false;
        }
        // Only keyLenght bytes are read; a short read or any differing byte reports the file as
        // not encrypted with this key.
        byte[] bytes = new byte[keyLenght];
        try {
            int bytesLength = outputStream.read(bytes);
            if (bytesLength == keyLenght) {
                for (int i = 0; i < bytesLength; i++) {
                    if (keyBytes[i] != bytes[i]) {
                        return false;
                    }
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Opens the output file; the input stream, already open, is closed when it can't be. */
    private static BufferedOutputStream openOutput(File outputFile, BufferedInputStream opened) throws IOException {
        try {
            return new BufferedOutputStream(new FileOutputStream(outputFile));
        } catch (FileNotFoundException e) {
            // The callers' catch blocks don't close the already-open input stream, so it is closed
            // here before the exception is rethrown.
            opened.close();
            throw e;
        }
    }

    /**
     * 获取输出文件
     *
     * @param outputFile    加密或者解密的原始文件
     * @return
     */
    private static File genarateOutputFile(File outputFile) {
        // For example, /data/a.pdf becomes /data/a.pdf.zl in the same directory.
        String outputFileName = outputFile.getParent() + "/" + outputFile.getName() + ".zl";
        File result = new File(outputFileName);
        return result;
    }

    /**
     *
     * @return      秘钥
     */
    private static String genarateKey(){
        // Removing the four dashes from the 36-character UUID string leaves 32 characters, which
        // is the length _getKeyBytes reads back.
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        return uuid;
    }
}
