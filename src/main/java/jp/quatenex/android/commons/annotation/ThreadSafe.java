package jp.quatenex.android.commons.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * <p>Thread Safe Annotation.</p>
 * 
 * <br/><br/>
 * ThreadSafe Annotation 이 지정된 대상 코드는 어디서 호출하든 thread safe 다.<br/>
 * 즉, 이 Annotation 이 지정된 코드를 사용하는 클라이언트는 별도의 동기화 처리를 생략할 수 있다.
 */
@Target(ElementType.TYPE)
public @interface ThreadSafe {
}
