package unnamed;

import org.bouncycastle.jce.interfaces.ElGamalKey;
import org.bouncycastle.jce.spec.ElGamalParameterSpec;

import java.math.BigInteger;
import java.security.PrivateKey;

/** 私有金鑰的介面。 */
public interface DiffieHellmanPrivateKey extends ElGamalKey, PrivateKey {

  /** 回傳此金鑰的參數。 */
  ElGamalParameterSpec getParameters();

  /** 獲取 x 值。 */
  BigInteger getX();
}
