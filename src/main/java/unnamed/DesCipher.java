/*
 * DES encryption and decryption in CBC mode with PKCS5 padding, plus a hex-string decoder for
 * turning keys or IVs written as hex into bytes. All three methods are static, and the singleton
 * instance carries no state. Both cipher methods build a fresh key and Cipher on each call and
 * return null instead of throwing when anything fails.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesCipher {
    static DesCipher instance = null;

    private DesCipher() {
    }

    /**
     * Created on the first call; the instance has no fields, and every other method is static, so
     * it is needed only by callers that want an object.
     */
    public static DesCipher getInstance() {
        if (instance == null) {
            instance = new DesCipher();
        }
        return instance;
    }


    /**
     * 将16进制的字符串转换为字节数组
     *
     * @param value 需要解析的字符串
     * @return 返回解析后的数组，无法解析返回null
     */
    public static byte[] hexToBytes(String value) {
        // Each pair of characters is read as one base-16 byte: "0aff" gives {10, -1}, because 0xff
        // becomes -1 when cast to byte. A null or odd-length string gives null, while a non-hex
        // pair makes Integer.parseInt throw NumberFormatException out of this method.
        byte[] ret = null;
        if ((value != null) && (value.length() % 2 == 0)) {
            ret = new byte[value.length() / 2];
            int i = 0;
            while (i != ret.length) {
                ret[i] = (byte) Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
                i++;
            }
        } else {
            ret = null;
        }
        return ret;
    }


    /**
     * DES算法加密数据
     *
     * @param data    待加密的数据
     * @param seedKey seed密钥
     * @param iv      需要的iv
     * @return 加密后的数据，失败返回null
     */
    public static byte[] encrypt(byte[] data, byte[] seedKey, byte[] iv) {
        // DESKeySpec uses the first 8 bytes of seedKey and throws if fewer are given, and the IV
        // must be 8 bytes for CBC. PKCS5 padding rounds the output up to the next multiple of 8
        // and always adds at least one byte, so 5 input bytes give 8 and 8 give 16.
        byte[] encryptedData = null;
        try {
            // 创建一个DESKeySpec对象
            DESKeySpec desKeySpec = new DESKeySpec(seedKey);
            // 创建一个密匙工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 将DESKeySpec对象转换成SecretKey对象
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 用密匙初始化Cipher对象
            IvParameterSpec mIv = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, mIv);
            // 正式执行加密操作
            encryptedData = cipher.doFinal(data);
        } catch (Exception e) {
            System.err.println("DES算法，加密数据出错!");
            e.printStackTrace();
        }
        return encryptedData;
    }


    /**
     * DES算法解密数据
     *
     * @param data    待解密的数据也就是已经加密的数据
     * @param seedKey seed加密的seedKey
     * @param iv      需要的iv
     * @return 解密后的原始数据，失败则返回null
     */
    public static byte[] decrypt(byte[] data, byte[] seedKey, byte[] iv) {
        // Needs the same key and IV that were used to encrypt. Input whose length isn't a multiple
        // of 8, or whose padding doesn't check out after decryption (as usually happens with a
        // wrong key), makes doFinal throw, and the method returns null.
        byte[] decryptedData = null;
        try {
            // 创建一个DESKeySpec对象
            DESKeySpec desKeySpec = new DESKeySpec(seedKey);
            // 创建一个密匙工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 将DESKeySpec对象转换成SecretKey对象
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 用密匙初始化Cipher对象
            IvParameterSpec mIv = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, mIv);
            decryptedData = cipher.doFinal(data);
        } catch (Exception e) {
            System.err.println("DES算法，解密出错。");
            e.printStackTrace();
        }
        return decryptedData;
    }
}
