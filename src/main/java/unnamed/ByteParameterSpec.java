/*
 * Holds a byte array as algorithm parameters; getBytes returns a fresh copy, so changing the
 * result leaves the field unchanged.
 */
package unnamed;

import org.bouncycastle.util.Arrays;

import java.security.spec.AlgorithmParameterSpec;

/** 透過原始位元陣列陣列實現的 AlgorithmParameterSpec。 */
public class ByteParameterSpec implements AlgorithmParameterSpec {

  public byte[] bytes;

  /**
   * 回傳參數規格中的位元組陣列。
   *
   * @return 參數規格中的位元組陣列
   */
  public byte[] getBytes() {
    return Arrays.clone(bytes);
  }
}
