package jp.quatenex.android.commons.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * <p>Not Thread Safe Annotation.</p>
 * <br/><br/>
 * NotThreadSafe Annotation 이 지정된 대상 코드는 일반적으로 thread safe 가 아니다.
 */
@Target(ElementType.TYPE)
public @interface NotThreadSafe {
}
