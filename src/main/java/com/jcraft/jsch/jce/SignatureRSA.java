/*
 * Signs or verifies data with RSA over SHA-1 through one shared JCE Signature object and an RSA
 * KeyFactory. init must run first, because every other method uses the two objects it creates.
 * setPubKey puts the Signature into verify mode, and setPrvKey puts it into sign mode; each builds
 * the key from raw modulus and exponent bytes. Callers then feed data with update and finish with
 * sign or verify. verify accepts either a bare signature or one wrapped in two length-prefixed
 * fields, and it unwraps the second field before checking.
 */
package com.jcraft.jsch.jce;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class SignatureRSA implements com.jcraft.jsch.SignatureRSA {
  /**
   * Whichever of setPubKey or setPrvKey ran last decides whether this object signs or verifies.
   */
  Signature signature;
  KeyFactory keyFactory;

  public SignatureRSA() {
    super();
  }
  public void init() throws NoSuchAlgorithmException {
    signature = Signature.getInstance("SHA1withRSA");
    keyFactory = KeyFactory.getInstance("RSA");
  }
  public void setPubKey(byte[] e, byte[] n)
      throws InvalidKeyException, InvalidKeySpecException {
    // BigInteger reads the bytes as big-endian two's complement, so a modulus whose top bit is set
    // needs a leading zero byte to stay positive.
    RSAPublicKeySpec rsaPubKeySpec =
        new RSAPublicKeySpec(new BigInteger(n), new BigInteger(e));

    PublicKey pubKey = keyFactory.generatePublic(rsaPubKeySpec);

    signature.initVerify(pubKey);
  }
  public void setPrvKey(byte[] d, byte[] n)
      throws InvalidKeyException, InvalidKeySpecException {
    RSAPrivateKeySpec rsaPrivKeySpec =
        new RSAPrivateKeySpec(new BigInteger(n), new BigInteger(d));
    PrivateKey prvKey = keyFactory.generatePrivate(rsaPrivKeySpec);

    signature.initSign(prvKey);
  }
  public byte[] sign() throws SignatureException {
    return signature.sign();
  }
  public void update(byte[] H) throws SignatureException {
    signature.update(H);
  }
  public boolean verify(byte[] sig) throws SignatureException {
    int i = 0;
    int j = 0;
    // Three leading zero bytes mean the first four bytes form a big-endian length below 256, so
    // the input is taken to be the wrapped form.
    if (sig.length > 3 && sig[0] == 0 && sig[1] == 0 && sig[2] == 0) {
      if (sig.length < 4) {
        return false;
      }
      // The masks undo sign extension of each byte. For example, bytes 00 00 00 07 give j = 7.
      j = (sig[i++] << 24) & 0xff000000 | (sig[i++] << 16) & 0x00ff0000 |
          (sig[i++] << 8) & 0x0000ff00 | (sig[i++]) & 0x000000ff;
      // The skipped field plus the next 4-byte length must fit in the array. For a 20-byte input
      // with i = 4, j may be at most 12.
      if (j < 0 || j > sig.length - i - 4) {
        return false;
      }
      // This skips the first field entirely; only its length is used.
      i += j;
      j = (sig[i++] << 24) & 0xff000000 | (sig[i++] << 16) & 0x00ff0000 |
          (sig[i++] << 8) & 0x0000ff00 | (sig[i++]) & 0x000000ff;
      // The payload length must not run past the end of the array.
      if (j < 0 || j > sig.length - i) {
        return false;
      }
      // Only the payload bytes replace sig, so the Signature object sees a bare signature.
      byte[] foo = new byte[j];
      System.arraycopy(sig, i, foo, 0, j);
      sig = foo;
    }
    return signature.verify(sig);
  }
}
