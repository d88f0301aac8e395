package unnamed;

import java.math.BigInteger;
import java.security.PrivateKey;

/** 私有金鑰的介面。 */
public interface DiffieHellmanPrivateKey extends nz3, PrivateKey {

  /** 回傳此金鑰的參數。 */
  oz3 getParameters();

  /** 獲取 x 值。 */
  BigInteger getX();
}
