package jp.quatenex.android.commons.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * <p>Immutable.</p>
 * <br/><br/>
 * Immutable Annotation 이 지정된 대상 class 는 생성자 초기화 이후 상태가 변하지 않는다.
 */
@Target(ElementType.TYPE)
public @interface Immutable {
}
