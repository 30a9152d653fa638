package sm.sync;

import java.io.Serializable;

/**
 * 모델들이 상속할 수 있는 추상 클래스
 */
public abstract class AbstractModel implements Serializable {
}
