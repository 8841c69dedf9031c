/*
 * Computes a message digest of a string's UTF-8 bytes with a JDK MessageDigest, returning null
 * instead of throwing on any failure.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * Message Digest算法类， 封装了MD2,MD5,SHA1,SHA256,SHA384,SHA512六种算法。
 */
public final class DigestUtil {

    private static DigestUtil instance = null;

    private DigestUtil() {
    }

    public static DigestUtil getInstance() {
        if (instance == null)
            instance = new DigestUtil();
        return instance;
    }

    /**
     * 计算str 指定algorithm算法的摘要，摘要数据返回字节数组。
     *
     * @param str       需计算摘要的数据
     * @param algorithm 摘要算法类型
     * @return 摘要产生的结果 ，如果出错返回空，通过异常log来找到原因
     */
    public static byte[] digest(String str, String algorithm) {
        // A null str or algorithm throws inside the try and also yields null.
        byte[] result = null;
        try {
            String supportAlgorithm = "MD2、MD5、SHA1、SHA256、SHA384、SHA512";
            // A substring test against the list text, not an exact match. A name that passes is
            // then resolved by MessageDigest.getInstance, and one the JDK doesn't know throws
            // there and yields null.
            if (supportAlgorithm.contains(algorithm)) {
                MessageDigest mDigest = MessageDigest.getInstance(algorithm);
                mDigest.reset();
                mDigest.update(str.getBytes("UTF-8"));
                result = mDigest.digest();
            } else {
                System.out.println("not support " + algorithm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
